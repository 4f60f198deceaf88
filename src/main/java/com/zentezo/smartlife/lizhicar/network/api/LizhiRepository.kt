/*
 * Wraps a single Api2Service behind suspend functions that return each call's BaseResponse to the
 * caller as is. The service is built lazily from BaseRetrofit and kept in the companion, so every
 * LizhiRepository instance shares it. Most methods pass their arguments straight through. A few
 * shape the request first, either as a plain map or as a JSON body serialized with the shared Gson
 * and sent with a UTF-8 JSON media type. Nothing here catches errors, so exceptions from the
 * service calls reach the caller's coroutine.
 */
package com.zentezo.smartlife.lizhicar.network.api

import com.google.gson.Gson
import com.zentezo.smartlife.lizhicar.base.network.BaseRetrofit
import com.zentezo.smartlife.lizhicar.bean.BaseResponse
import com.zentezo.smartlife.lizhicar.bean.live.AnchorItem
import com.zentezo.smartlife.lizhicar.bean.live.KeepAliveInfo
import com.zentezo.smartlife.lizhicar.bean.live.LiveAudience
import com.zentezo.smartlife.lizhicar.bean.live.LiveData
import com.zentezo.smartlife.lizhicar.bean.live.LiveInfo
import com.zentezo.smartlife.lizhicar.bean.live.LiveKeepAliveLoopConfig
import com.zentezo.smartlife.lizhicar.bean.live.ReservationParams
import com.zentezo.smartlife.lizhicar.bean.live.ReservationResponse
import com.zentezo.smartlife.lizhicar.bean.live.UserChannel
import com.zentezo.smartlife.lizhicar.bean.v2.BannerData
import com.zentezo.smartlife.lizhicar.bean.v2.HistoryItem
import com.zentezo.smartlife.lizhicar.bean.v2.ListenTimeVo
import com.zentezo.smartlife.lizhicar.bean.v2.LzConfig
import com.zentezo.smartlife.lizhicar.bean.v2.NewVoiceCount
import com.zentezo.smartlife.lizhicar.bean.v2.OperationEvent
import com.zentezo.smartlife.lizhicar.bean.v2.PageInfo
import com.zentezo.smartlife.lizhicar.bean.v2.PodcastInfoPojo
import com.zentezo.smartlife.lizhicar.bean.v2.RecommandTag
import com.zentezo.smartlife.lizhicar.bean.v2.RegisterBody
import com.zentezo.smartlife.lizhicar.bean.v2.RegisterDone
import com.zentezo.smartlife.lizhicar.bean.v2.ReportListenTimeItemVo
import com.zentezo.smartlife.lizhicar.bean.v2.UserInfoRespData
import com.zentezo.smartlife.lizhicar.bean.v2.VoiceInfoPojo
import com.zentezo.smartlife.lizhicar.network.api2.Api2Service
import okhttp3.MediaType
import okhttp3.RequestBody

class LizhiRepository {

    companion object {
        /**
         * Created on first access rather than when the class loads. Kotlin's default synchronized
         * lazy mode gives concurrent first callers one instance.
         */
        private val apiService by lazy {
            BaseRetrofit.get().create(Api2Service::class.java)
        }

        /**
         * Public, so code outside the class can also reach it as LizhiRepository.gson.
         */
        val gson by lazy { Gson() }
    }

    suspend fun getUserInfo(uid: String): BaseResponse<UserInfoRespData> {
        return apiService.userInfo(uid)
    }

    suspend fun getVoiceDetail(podcastId: String, voiceId: String): BaseResponse<VoiceInfoPojo> {
        return apiService.getVoiceDetail(podcastId, voiceId)
    }

    suspend fun joinLive(liveId: Long): BaseResponse<LiveInfo> {
        return apiService.joinLive(liveId)
    }

    suspend fun keepAlive(liveId: Long): BaseResponse<KeepAliveInfo> {
        return apiService.keepAlive(liveId)
    }

    /***
     * 直播预约功能
     */
    suspend fun reserveLive(
        liveId: String,
        sessionId: String
    ): BaseResponse<ReservationResponse> {
        // Both arguments are Strings passed by position, so reordering them still compiles but
        // swaps the values sent.
        val request = ReservationParams(
            liveId,
            sessionId
        )
        return apiService.liveReservationOrNot(request)
    }

    suspend fun getLzConfig(): BaseResponse<LzConfig> {
        return apiService.lzAppConfig()
    }

    suspend fun reportListenTime(
        list: List<ReportListenTimeItemVo>
    ): BaseResponse<String> {
        // The list goes under the key "list", so the body is a JSON object such as {"list":[...]}
        // rather than a bare array.
        val map = HashMap<String, Any>()
        map["list"] = list
        val json = gson.toJson(map)
        // The media type is given as a literal here rather than coming from Retrofit converters,
        // so the request carries a JSON content type with UTF-8.
        val request = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)
        return apiService.postListenTime(request)
    }

    suspend fun getListenTime(): BaseResponse<ListenTimeVo> {
        return apiService.getListenTime()
    }

    // 刷新 anchor token
    suspend fun refreshAgoraToken(type: Int, channelId: Long): BaseResponse<AnchorItem> {
        return apiService.refreshAgoraToken(type, channelId)
    }

    suspend fun registerEvent(eventId: String): BaseResponse<RegisterDone> {
        return apiService.registerEvent(RegisterBody(eventId))
    }

    // 麦克风状态上报
    suspend fun reportMicState(channelId: Long, speakState: Int): BaseResponse<String> {
        // Unlike the JSON bodies built in reportListenTime and uploadHistory, this map goes to the
        // service without being serialized here.
        val map = mapOf(
            "channelId" to channelId,
            "speakState" to speakState
        )
        return apiService.reportMicState(map)
    }



    suspend fun uploadHistory(podcastId: String, voiceId: String): BaseResponse<String> {
        // Same JSON-body path as reportListenTime. For example, podcastId "p1" and voiceId "v2"
        // become {"podcastId":"p1","voiceId":"v2"}, though key order may differ because HashMap is
        // unordered.
        val map = HashMap<String, Any>()
        map["podcastId"] = podcastId
        map["voiceId"] = voiceId
        val json = gson.toJson(map)
        val request = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json)
        return apiService.uploadHistory(request)
    }
    // 申请直播间权限
    suspend fun applyLivePermission(liveId: Long, permissionType: Int, targetUid: String): BaseResponse<String> {
        // liveId is passed to the service separately, and only permissionType and targetUid go in
        // the map. The explicit <String, Any> lets an Int and a String share one map.
        val map = mapOf<String, Any>(
            "permissionType" to permissionType,
            "targetUid" to targetUid
        )
        return apiService.liveApply(liveId, map)
    }

    // 通知后台主播进入直播间
    suspend fun notifyAnchorJoin(liveId: Long): BaseResponse<String> {
        return apiService.anchorJoinNotice(liveId)
    }

    // 主播离开直播间
    suspend fun notifyAnchorLeave(liveId: Long): BaseResponse<String> {
        return apiService.anchorLeaveNotice(liveId)
    }

    /**
     * joinLive, keepAlive and exitLive all key on a Long liveId. This class keeps no state between
     * them, so callers must remember which live they joined.
     */
    suspend fun exitLive(liveId: Long): BaseResponse<String> {
        return apiService.exitLive(liveId)
    }

    // 获取主播列表
    suspend fun getAnchorList(liveId: Long): BaseResponse<List<AnchorItem>> {
        return apiService.getAnchorList(liveId)
    }

    // 获取直播 feed
    suspend fun getLiveFeed(feedType: String, pageSize: Int?): BaseResponse<PageInfo<List<LiveData>>> {
        // pageSize is nullable and forwarded unchanged, so a null reaches the service as null.
        return apiService.getLiveFeed(feedType, pageSize)
    }

    suspend fun getNormalConf(key: String): BaseResponse<String> {
        return apiService.getNormalConf(key)
    }

    suspend fun getUserBelongChannel(): BaseResponse<UserChannel> {
        return apiService.getUserBelongChannel()
    }

    suspend fun getBanner(): BaseResponse<List<BannerData>> {
        return apiService.getBanner()
    }

    suspend fun getRecommandList(userId: String): BaseResponse<PageInfo<List<PodcastInfoPojo>>> {
        return apiService.getRecommandList(userId)
    }

    suspend fun getNewVoiceCount(): BaseResponse<NewVoiceCount> {
        return apiService.getNewVoiceCount()
    }

    suspend fun getPodCastPrograms(
        podcastId: String,
        performance: String
    ): BaseResponse<PageInfo<List<VoiceInfoPojo>>> {
        // Both values are Strings and are sent as a map through getPodCastPrograms2.
        val map = mapOf(
            "podcastId" to podcastId,
            "performance" to performance
        )
        return apiService.getPodCastPrograms2(map)
    }

    suspend fun getRecommendTags(): BaseResponse<List<RecommandTag>> {
        return apiService.getRecommendTags()
    }

    suspend fun getRecommendTagsDetail(
        tagId: String,
        pageToken: String
    ): BaseResponse<PageInfo<RecommandTag>> {
        return apiService.getRecommendTagsDetail(tagId, pageToken)
    }

    suspend fun getMySubscribers(
        page: Int,
        pageSize: Int,
        userId: String
    ): BaseResponse<PageInfo<List<PodcastInfoPojo>>> {
        return apiService.getMySubscribers(page, pageSize, userId)
    }

    suspend fun getMyCollections(
        page: Int,
        pageSize: Int,
        userId: String
    ): BaseResponse<PageInfo<List<VoiceInfoPojo>>> {
        return apiService.getMyCollections(page, pageSize, userId)
    }

    /**
     * Unlike getMySubscribers and getMyCollections, which use Int page numbers, this paging takes
     * a String pageSize and a pageToken.
     */
    suspend fun getHistories(
        pageSize: String,
        pageToken: String
    ): BaseResponse<PageInfo<List<HistoryItem>>> {
        return apiService.getHistories(pageSize, pageToken)
    }

    suspend fun getLiveReservations(userId: String): BaseResponse<PageInfo<List<LiveData>>> {
        return apiService.getLiveReservations(userId)
    }

    suspend fun getOperationalEvent(eventKey: String): BaseResponse<OperationEvent> {
        return apiService.getOperationalEvent(eventKey)
    }

    /**
     * With the defaults, callers can pass only liveId. The null pageSize and empty pageToken are
     * then forwarded as given.
     */
    suspend fun getLiveAudiences(
        liveId: String,
        pageSize: Int? = null,
        pageToken: String = ""
    ): BaseResponse<PageInfo<LiveAudience>> {
        return apiService.getLiveAudiences(liveId, pageSize, pageToken)
    }

    suspend fun getLiveList(): BaseResponse<PageInfo<List<LiveInfo>>> {
        return apiService.getLiveList()
    }

    suspend fun getLiveInfo(liveId: Long): BaseResponse<LiveInfo> {
        return apiService.liveInfo(liveId)
    }

    /**
     * Takes a Long liveId like getLiveInfo, whereas getLiveAudiences and reserveLive take the live
     * id as a String.
     */
    suspend fun getLoopingConfig(liveId: Long): BaseResponse<LiveKeepAliveLoopConfig> {
        return apiService.getLoopingConfig(liveId)
    }
}
