/*
 * Success callback for a program comments request. It publishes the page to commentsLiveData and
 * logs how many comments the page holds.
 */
package com.zentezo.smartlife.lizhicar.ui.main2

import com.zentezo.smartlife.lizhicar.base.BaseViewModel
import com.zentezo.smartlife.lizhicar.bean.v2.Comment
import com.zentezo.smartlife.lizhicar.bean.v2.PageInfo
import com.zentezo.smartlife.lizhicar.ext.Logger2
import com.zentezo.smartlife.lizhicar.network.api.LizhiRepository

private class ProgramCommentsSuccessHandler(
    private val model: MainViewModel2,
    private val execute: BaseViewModel<LizhiRepository>.Execute<PageInfo<List<Comment>>>
) : (PageInfo<List<Comment>>?) -> Unit {
    override fun invoke(it: PageInfo<List<Comment>>?) {
        // A null page is published as null, and the log then shows size=null.
        model.commentsLiveData.value = it
        Logger2.debugSelf(execute, "getProgramComments size=${it?.data?.size}")
    }
}
