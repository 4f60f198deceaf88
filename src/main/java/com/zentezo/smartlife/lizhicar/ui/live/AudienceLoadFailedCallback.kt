/*
 * Logs a failed audience fetch and reschedules the view model's audience refresh task for three
 * seconds later, so polling keeps going after errors.
 */
package com.zentezo.smartlife.lizhicar.ui.live

import com.zentezo.smartlife.lizhicar.base.BaseViewModel
import com.zentezo.smartlife.lizhicar.bean.live.LiveAudience
import com.zentezo.smartlife.lizhicar.bean.v2.PageInfo
import com.zentezo.smartlife.lizhicar.ext.Logger2
import com.zentezo.smartlife.lizhicar.network.api.LizhiRepository

internal class AudienceLoadFailedCallback(
    private val quickLaunch: BaseViewModel<LizhiRepository>.Execute<PageInfo<LiveAudience>>,
    private val viewModel: LiveViewModel
) : Function1<String, Unit> {

    override fun invoke(it: String) {
        Logger2.infoSelf(quickLaunch, "getLiveAudience failed${it}")

        // Removing any pending post first leaves at most one queued refresh, so repeated failures
        // don't stack up runs.
        viewModel.mainHandler.removeCallbacks(viewModel.audienceRefreshTask)
        viewModel.mainHandler.postDelayed(viewModel.audienceRefreshTask, 3 * 1000)
    }
}
