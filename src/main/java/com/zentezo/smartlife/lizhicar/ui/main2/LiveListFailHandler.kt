/*
 * Failure callback for the live-list request. It logs the error against the Execute it was built
 * with and reports (false, null) to the optional result listener, so no list data is ever passed
 * on failure.
 */
package com.zentezo.smartlife.lizhicar.ui.main2

import com.zentezo.smartlife.lizhicar.base.BaseViewModel
import com.zentezo.smartlife.lizhicar.bean.live.LiveInfo
import com.zentezo.smartlife.lizhicar.bean.v2.PageInfo
import com.zentezo.smartlife.lizhicar.ext.Logger2
import com.zentezo.smartlife.lizhicar.network.api.LizhiRepository

class LiveListFailHandler(
    private val execute: BaseViewModel<LizhiRepository>.Execute<PageInfo<List<LiveInfo>>>,
    private val result: ((Boolean, List<LiveInfo>?) -> Unit)?
) : (String) -> Unit {

    override fun invoke(error: String) {
        Logger2.errorSelf(execute, "requestLiveList,e=$error")
        result?.invoke(false, null)
    }

}
