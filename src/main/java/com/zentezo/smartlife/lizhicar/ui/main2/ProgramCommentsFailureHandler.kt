/*
 * Failure callback for a program comments request. It only logs the error with the voice id and
 * leaves commentsLiveData unchanged.
 */
package com.zentezo.smartlife.lizhicar.ui.main2

import com.zentezo.smartlife.lizhicar.base.BaseViewModel
import com.zentezo.smartlife.lizhicar.bean.v2.Comment
import com.zentezo.smartlife.lizhicar.bean.v2.PageInfo
import com.zentezo.smartlife.lizhicar.ext.Logger2
import com.zentezo.smartlife.lizhicar.network.api.LizhiRepository

private class ProgramCommentsFailureHandler(
    private val execute: BaseViewModel<LizhiRepository>.Execute<PageInfo<List<Comment>>>,
    private val voiceId: String
) : (String) -> Unit {
    override fun invoke(it: String) {
        Logger2.errorSelf(execute, "getProgramComments Failed$it ，voiceId=$voiceId")
    }
}
