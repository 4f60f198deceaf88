/*
 * Publishes the latest speaker state list to the view model's micUsersData as received.
 */
package com.zentezo.smartlife.lizhicar.ui.live

import com.dorvinia.lizhifm.liveinteractive.utils.SpeakerState

internal class MicUsersUpdate(
    private val viewModel: LiveViewModel
): (List<SpeakerState>) -> Unit {
    override fun invoke(it: List<SpeakerState>) {
        viewModel.micUsersData.value = it
    }
}
