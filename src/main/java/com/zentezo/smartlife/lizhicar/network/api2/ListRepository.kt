/*
 * Wraps Api2Service calls for app config, comments, podcast info and programs, version info,
 * collecting, subscribing, live reservations and playback history, and returns each BaseResponse
 * unchanged. Each suspend method either passes its arguments straight through or first packs them
 * into a query map, an integer flag or a JSON body. All instances share one service proxy held in
 * the companion object, so no setup or call order is needed.
 */
package com.zentezo.smartlife.lizhicar.network.api2

import com.zentezo.smartlife.lizhicar.base.network.BaseRetrofit
import com.zentezo.smartlife.lizhicar.bean.BaseResponse
import com.zentezo.smartlife.lizhicar.bean.live.ReservationParams
import com.zentezo.smartlife.lizhicar.bean.live.ReservationResponse
import com.zentezo.smartlife.lizhicar.bean.v2.AppConfig
import com.zentezo.smartlife.lizhicar.bean.v2.Comment
import com.zentezo.smartlife.lizhicar.bean.v2.HistoryItem
import com.zentezo.smartlife.lizhicar.bean.v2.PageInfo
import com.zentezo.smartlife.lizhicar.bean.v2.PodCastLiveStatus
import com.zentezo.smartlife.lizhicar.bean.v2.PodcastInfoPojo
import com.zentezo.smartlife.lizhicar.bean.v2.Version
import com.zentezo.smartlife.lizhicar.bean.v2.VoiceInfoPojo
import com.zentezo.smartlife.lizhicar.network.api.LizhiRepository
import okhttp3.MediaType
import okhttp3.RequestBody

class ListRepository {
    companion object {
        /**
         * BaseRetrofit builds this on the first read of apiService, and every ListRepository
         * instance then reuses it. Kotlin's default lazy synchronizes that first creation across
         * threads.
         */
        private val sApiService = lazy {
            BaseRetrofit.get().create(Api2Service::class.java)
        }

        private val apiService
            get() = sApiService.value
    }

    suspend fun getAppConfig2(): BaseResponse<AppConfig> = apiService.getAppConfig()

    suspend fun getComments2(
        voiceId: String, performance: String
    ): BaseResponse<PageInfo<List<Comment>>> {
        // Both values go in as string pairs under the keys the service method receives, with no
        // check for blank input.
        val map = mapOf("voiceId" to voiceId, "performance" to performance)
        return apiService.getComments(map)
    }

    suspend fun getPodCastInfo2(podcastId: String): BaseResponse<PodcastInfoPojo> =
        apiService.getPodCastInfo(podcastId)

    suspend fun getPodCastProgramsByPodcast(
        podcastId: String,
        performance: String
    ): BaseResponse<PageInfo<List<VoiceInfoPojo>>> {
        // Same map shape as getComments2, but keyed by podcastId and with no voiceId. It goes to
        // the service's getPodCastPrograms2, while getPodCastPrograms2 here goes to
        // getPodCastPrograms.
        val map = mapOf("podcastId" to podcastId, "performance" to performance)
        return apiService.getPodCastPrograms2(map)
    }

    suspend fun getPodCastPrograms2(
        podcastId: String,
        voiceId: String,
        performance: String
    ): BaseResponse<PageInfo<List<VoiceInfoPojo>>> {
        val map =
            mapOf("performance" to performance, "podcastId" to podcastId, "voiceId" to voiceId)
        return apiService.getPodCastPrograms(map)
    }

    suspend fun getVersionInfo2(): BaseResponse<Version> = apiService.getVersionInfo()

    suspend fun collectProgram2(
        voiceId: String, performance: String, collect: Boolean
    ): BaseResponse<String> {
        // The Boolean is inverted into an integer: collect = true sends 0 and false sends 1.
        return apiService.collectProgram(voiceId, performance, if (collect) 0 else 1)
    }

    suspend fun subscribeAnchor2(
        anchorId: String, subscribe: Boolean
    ): BaseResponse<String> {
        // Same inversion as collectProgram2: subscribe = true sends 0 and false sends 1.
        return apiService.subscribeAnchor(anchorId, if (subscribe) 0 else 1)
    }

    suspend fun liveReservationOrNot2(
        liveId: String,
        anchorId: String
    ): BaseResponse<ReservationResponse> {
        return apiService.liveReservationOrNot(
            ReservationParams(
                channelId = liveId,
                status = anchorId
            )
        )
    }

    suspend fun getHistories3(
        type: String,
        id: String
    ): BaseResponse<PageInfo<List<HistoryItem>>> {
        return apiService.getHistories(type, id)
    }

    suspend fun clearHistories2(): BaseResponse<String> {
        // The body is always {"voiceIds":[]}, serialized with the shared Gson from LizhiRepository
        // and sent as UTF-8 JSON.
        val bMap = HashMap<String, Any>()
        bMap["voiceIds"] = listOf<String>()
        val bodyStr = LizhiRepository.gson.toJson(bMap)
        val requestBody =
            RequestBody.create(MediaType.parse("application/json; charset=utf-8"), bodyStr)
        return apiService.clearHistories(requestBody)
    }

    suspend fun getPodCastLiveStatus2(
        podcastId: String
    ): BaseResponse<PodCastLiveStatus> {
        return apiService.getPodCastLiveStatus(podcastId)
    }
}
