/*
 * Suspend request block that fetches a page of comments for one voice through a new ListRepository
 * and returns the response wrapper unchanged for the caller's handlers to unpack.
 */
package com.zentezo.smartlife.lizhicar.ui.main2

import com.zentezo.smartlife.lizhicar.base.network.IBaseResponse
import com.zentezo.smartlife.lizhicar.bean.v2.Comment
import com.zentezo.smartlife.lizhicar.bean.v2.PageInfo
import com.zentezo.smartlife.lizhicar.network.api2.ListRepository
import kotlinx.coroutines.CoroutineScope

class ProgramCommentsRequest(private val voiceId: String) : suspend CoroutineScope.() -> IBaseResponse<PageInfo<List<Comment>>?> {
    override suspend fun invoke(scope: CoroutineScope): IBaseResponse<PageInfo<List<Comment>>?> =
            ListRepository().getComments2(voiceId, "")
}
