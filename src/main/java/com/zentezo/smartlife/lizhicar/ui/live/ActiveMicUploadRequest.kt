/*
 * Sends notifyAnchorJoin for the live id through the view model's repository, returning the raw
 * response.
 */
package com.zentezo.smartlife.lizhicar.ui.live

import com.zentezo.smartlife.lizhicar.base.network.IBaseResponse

internal suspend fun activeMicUploadRequest(
    model: LiveViewModel,
    liveId: Long
): IBaseResponse<String> {
    return model.mRepository.notifyAnchorJoin(liveId)
}
