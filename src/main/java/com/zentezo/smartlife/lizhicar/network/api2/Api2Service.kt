/*
 * Declares the suspend Retrofit calls of the /v3 server API, each answering a BaseResponse that
 * Gson fills with typed data. Every path starts with "/", so it replaces any path part of the base
 * URL and keeps only its host. @JvmSuppressWildcards stops Kotlin from turning Map parameters into
 * wildcard types, which Retrofit rejects. A non-2xx reply throws HttpException from the suspend
 * call instead of returning a BaseResponse, and a 2xx reply still needs isSuccess checked before
 * its data is used.
 */
package com.zentezo.smartlife.lizhicar.network.api2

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
import com.zentezo.smartlife.lizhicar.bean.v2.AppConfig
import com.zentezo.smartlife.lizhicar.bean.v2.BannerData
import com.zentezo.smartlife.lizhicar.bean.v2.Comment
import com.zentezo.smartlife.lizhicar.bean.v2.HistoryItem
import com.zentezo.smartlife.lizhicar.bean.v2.ListenTimeVo
import com.zentezo.smartlife.lizhicar.bean.v2.LzConfig
import com.zentezo.smartlife.lizhicar.bean.v2.NewVoiceCount
import com.zentezo.smartlife.lizhicar.bean.v2.OperationEvent
import com.zentezo.smartlife.lizhicar.bean.v2.PageInfo
import com.zentezo.smartlife.lizhicar.bean.v2.PodCastLiveStatus
import com.zentezo.smartlife.lizhicar.bean.v2.PodcastInfoPojo
import com.zentezo.smartlife.lizhicar.bean.v2.RecommandTag
import com.zentezo.smartlife.lizhicar.bean.v2.RegisterBody
import com.zentezo.smartlife.lizhicar.bean.v2.RegisterDone
import com.zentezo.smartlife.lizhicar.bean.v2.UserInfo
import com.zentezo.smartlife.lizhicar.bean.v2.UserInfoRespData
import com.zentezo.smartlife.lizhicar.bean.v2.Version
import com.zentezo.smartlife.lizhicar.bean.v2.VoiceInfoPojo
import okhttp3.RequestBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.HTTP
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap

/**
 * Many /v3 paths here repeat paths in ApiService. Where a path repeats, the result type can
 * differ, as with lz_app_config: String there, LzConfig here.
 */
@JvmSuppressWildcards
interface Api2Service {

    /**
     * data is the token string itself, with no wrapping object.
     */
    @GET("/v3/radio/yi_tu_auth_token")
    suspend fun getYituToken(): BaseResponse<String>


    @HTTP(method = "DELETE", path = "/v3/radio/lz/history", hasBody = true)
    suspend fun clearHistories(@Body body: RequestBody): BaseResponse<String>

    /*** 查询收藏作品列表!*/
    @GET("/v3/radio/query_collect")
    suspend fun getMyCollections(
        @Query("pageNo") page: Int,
        @Query("pageSize") pageSize: Int,
        @Query("performance") performance: String
    ): BaseResponse<PageInfo<List<VoiceInfoPojo>>>

    /**
     * Paging uses pageNo and pageSize, and performance is passed through as given.
     */
    @GET("/v3/radio/query_attention")
    suspend fun getMySubscribers(
        @Query("pageNo") page: Int,
        @Query("pageSize") pageSize: Int,
        @Query("performance") performance: String
    ): BaseResponse<PageInfo<List<PodcastInfoPojo>>>

    /**
     * This call changes state over GET. The operator value selects the action and goes out as a
     * decimal query value.
     */
    @GET("/v3/radio/collect")
    suspend fun collectProgram(
        @Query("voiceId") voiceId: String,
        @Query("podcastId") podcastId: String,
        @Query("operator") operator: Int
    ): BaseResponse<String>

    /*** 用户信息查询!*/
    @GET("/v3/radio/user/info")
    suspend fun userInfo(@Query("userId") userId: String): BaseResponse<UserInfoRespData>

    /*** 用户登录!*/
    @POST("/v3/radio/user/login")
    suspend fun login(@Body body: RequestBody): BaseResponse<UserInfo>

    /*** 用户退出!*/
    @POST("/v3/radio/user/logout")
    suspend fun logout(@Body body: RequestBody): BaseResponse<String>

    /*** 获取vcode!*/
    @POST("/v3/radio/common/send_verify_code")
    suspend fun sendVerifyCode(@Body body: RequestBody): BaseResponse<String>

    /**
     * This has the same path as query_specify_voice, but here the caller supplies every query key,
     * and each entry of params becomes one query parameter.
     */
    @GET("/v3/radio/query_specify_voice")
    suspend fun getPodCastPrograms(
        @QueryMap params: Map<String, String>
    ): BaseResponse<PageInfo<List<VoiceInfoPojo>>>

    /*** 注册!*/
    @POST("/v3/radio/operate/event_register")
    suspend fun registerEvent(@Body body: RegisterBody): BaseResponse<RegisterDone>

    /**
     * data is the list itself, with no PageInfo around it. getData() can still be null, as for any
     * call here, so callers check it before using the list.
     */
    @GET("/v3/radio/get_banner")
    suspend fun getBanner(): BaseResponse<List<BannerData>>

    @GET("/v3/radio/recommend_tags")
    suspend fun getRecommendTags(): BaseResponse<List<RecommandTag>>

    /**
     * tagName is URL-encoded as a query value, so callers need not escape spaces or non-ASCII tag
     * names.
     */
    @GET("/v3/radio/tag_info")
    suspend fun getRecommendTagsDetail(
        @Query("tagName") tagName: String,
        @Query("performance") performance: String
    ): BaseResponse<PageInfo<RecommandTag>>

    /**
     * Both ids are required query values, and data is a single VoiceInfoPojo rather than a page.
     */
    @GET("/v3/radio/voice_info")
    suspend fun getVoiceDetail(
        @Query("podcastId") podcastId: String,
        @Query("voiceId") voiceId: String
    ): BaseResponse<VoiceInfoPojo>

    /*** 查询指定作品! */
    @GET("/v3/radio/query_specify_voice")
    suspend fun query_specify_voice(
        @Query("performance") performance: String,
        @Query("podcastId") podcastId: String,
        @Query("voiceId") voiceId: String
    ): BaseResponse<PageInfo<List<VoiceInfoPojo>>>

    /**
     * 上报收听时长
     */
    @POST("/v3/radio/report_listen_time")
    suspend fun postListenTime(@Body requestBody: RequestBody): BaseResponse<String>

    /*** 获取总收听时长 !*/
    @GET("/v3/radio/lz_total_listen_time")
    suspend fun getListenTime(): BaseResponse<ListenTimeVo>

    /**
     * Takes no parameters, and data is one Version object rather than a list.
     */
    @GET("/v3/radio/app_version")
    suspend fun getVersionInfo(): BaseResponse<Version>

    /*** 获取app配置项 !*/
    @GET("/v3/radio/lz_app_config")
    suspend fun lzAppConfig(): BaseResponse<LzConfig>

    /**
     * This uses the same podcastId as getPodCastLiveStatus, but sends it as a query value instead
     * of in the path.
     */
    @GET("/v3/radio/anchor_base_info")
    suspend fun getPodCastInfo(@Query("podcastId") podcastId: String): BaseResponse<PodcastInfoPojo>

    /**
     * podcastId is percent-encoded into the path, so a "/" inside it stays within the one segment.
     */
    @GET("/v3/radio/live/channel/get_by_podcast/{podcastId}")
    suspend fun getPodCastLiveStatus(@Path("podcastId") podcastId: String): BaseResponse<PodCastLiveStatus>

    //语音
    @GET("/v3/radio/anchor_voice_list")
    suspend fun getPodCastPrograms2(
        @QueryMap params: Map<String, String>
    ): BaseResponse<PageInfo<List<VoiceInfoPojo>>>


    /**
     * The channel id is a long in the path here. getLiveAudiences takes the same id as a String.
     */
    @POST("/v3/radio/live/anchor_join/notice/{channelId}")
    suspend fun anchorJoinNotice(@Path("channelId") channelId: Long): BaseResponse<String>

    /**
     * Posts no body, so the notice is carried entirely by the path and the HTTP method.
     */
    @POST("/v3/radio/live/anchor_leave/notice/{channelId}")
    suspend fun anchorLeaveNotice(@Path("channelId") channelId: Long): BaseResponse<String>

    /**
     * The query key is "type" even though the parameter is named name.
     */
    @GET("/v3/radio/get_normal_conf")
    suspend fun getNormalConf(@Query("type") name: String): BaseResponse<String>

    /**
     * The query key is "id" even though the parameter is named name.
     */
    @GET("/v3/radio/operate/operational_event")
    suspend fun getOperationalEvent(@Query("id") name: String): BaseResponse<OperationEvent>

    /**
     * No paging parameters are sent. The result is still wrapped in PageInfo.
     */
    @GET("/v3/radio/live/list")
    suspend fun getLiveList(): BaseResponse<PageInfo<List<LiveInfo>>>

    /**
     * joinLive and exitLive are POSTs with no body; only the path carries data.
     */
    @POST("/v3/radio/live/join_live/{channelId}")
    suspend fun joinLive(@Path("channelId") channelId: Long): BaseResponse<LiveInfo>

    /**
     * Returns a plain string in data, whereas joinLive returns a LiveInfo for the same channel id.
     */
    @POST("/v3/radio/live/cancel/{channelId}")
    suspend fun exitLive(@Path("channelId") channelId: Long): BaseResponse<String>

    /**
     * Reads the room with a GET, unlike joinLive and exitLive, which POST to the same channel id.
     */
    @GET("/v3/radio/live/info/{channelId}")
    suspend fun liveInfo(@Path("channelId") channelId: Long): BaseResponse<LiveInfo>

    /**
     * The keep-alive report is a GET keyed only by the channel in the path.
     */
    @GET("/v3/radio/live/keepalive_report/{channelId}")
    suspend fun keepAlive(@Path("channelId") channelId: Long): BaseResponse<KeepAliveInfo>

    /**
     * Takes no parameters, and data is a single UserChannel.
     */
    @GET("/v3/radio/live/get_user_belong_channel")
    suspend fun getUserBelongChannel(): BaseResponse<UserChannel>

    /**
     * Both values go in the query, not the path.
     */
    @GET("/v3/radio/live/get_token")
    suspend fun refreshAgoraToken(
        @Query("type") type: Int,
        @Query("channelId") channelId: Long
    ): BaseResponse<AnchorItem>

    /**
     * The channel goes in the path and the other values go in the query. Each map value is sent
     * using its toString() form.
     */
    @POST("/v3/radio/live/apply/{channelId}")
    suspend fun liveApply(
        @Path("channelId") channelId: Long,
        @QueryMap params: Map<String, Any>
    ): BaseResponse<String>

    /**
     * data is a plain list rather than a PageInfo, unlike most of the list calls here.
     */
    @GET("/v3/radio/live/anchor_list/{channelId}")
    suspend fun getAnchorList(@Path("channelId") channelId: Long): BaseResponse<List<AnchorItem>>

    /**
     * As in the other live calls, the channel id is a Long placed in the path.
     */
    @GET("/v3/radio/live/loop_config/{channelId}")
    suspend fun getLoopingConfig(@Path("channelId") channelId: Long): BaseResponse<LiveKeepAliveLoopConfig>

    /**
     * Only performance is sent, with no page number or size.
     */
    @GET("/v3/radio/live/appointment/list")
    suspend fun getLiveReservations(
        @Query("performance") performance: String
    ): BaseResponse<PageInfo<List<LiveData>>>

    /**
     * A null status is left out of the query entirely, while performance is always sent.
     */
    @GET("/v3/radio/live/feed/list")
    suspend fun getLiveFeed(
        @Query("performance") performance: String,
        @Query("status") status: Int?
    ): BaseResponse<PageInfo<List<LiveData>>>

    /**
     * ReservationParams is turned into the body by the configured converter, not by form encoding.
     */
    @POST("/v3/radio/live/appointment/operate")
    suspend fun liveReservationOrNot(@Body body: ReservationParams): BaseResponse<ReservationResponse>

    /**
     * The comment text travels in the URL as an encoded query value, not in a request body.
     */
    @GET("/v3/radio/send_comment")
    suspend fun sendComment(
        @Query("voiceId") voiceId: String,
        @Query("content") content: String
    ): BaseResponse<String>

    /**
     * Every map entry becomes a query parameter, and Retrofit rejects a null key or value before
     * the request goes out.
     */
    @GET("/v3/radio/get_comment")
    suspend fun getComments(@QueryMap params: Map<String, String>): BaseResponse<PageInfo<List<Comment>>>

    /**
     * userId goes in the query alongside performance, and both are required strings.
     */
    @GET("/v3/radio/lz/history_list")
    suspend fun getHistories(
        @Query("userId") userId: String,
        @Query("performance") performance: String
    ): BaseResponse<PageInfo<List<HistoryItem>>>

    /**
     * A null count is left out of the query. The channel id here is a String path value.
     */
    @GET("/v3/radio/live/audience_list/{channelId}")
    suspend fun getLiveAudiences(
        @Path("channelId") channelId: String,
        @Query("count") count: Int?,
        @Query("performance") performance: String
    ): BaseResponse<PageInfo<LiveAudience>>

    /**
     * Every value must be a non-null Long. A null value in the map is rejected before the request
     * is sent.
     */
    @GET("/v3/radio/live/get_user_detail")
    suspend fun getRoomRole(@QueryMap params: Map<String, Long>): BaseResponse<AnchorItem>

    /**
     * Values of any type are sent using their toString() form, and null values are rejected.
     */
    @GET("/v3/radio/live/micro_status_report")
    suspend fun reportMicState(@QueryMap params: Map<String, Any>): BaseResponse<String>

    /**
     * Takes no parameters, and the count comes back inside a NewVoiceCount object rather than as a
     * bare number.
     */
    @GET("/v3/radio/subscription/getNewVoiceCount")
    suspend fun getNewVoiceCount(): BaseResponse<NewVoiceCount>

    /**
     * This is a different endpoint from lzAppConfig: the path has no lz_ prefix and the reply is
     * an AppConfig.
     */
    @GET("/v3/radio/app_config")
    suspend fun getAppConfig(): BaseResponse<AppConfig>

    /**
     * This call changes state over GET, like collectProgram. The operator value selects the
     * action.
     */
    @GET("/v3/radio/attention")
    suspend fun subscribeAnchor(
        @Query("podcastId") podcastId: String,
        @Query("operator") operator: Int
    ): BaseResponse<String>

    /**
     * This has the same path and signature as ApiService.getRecommandList.
     */
    @GET("/v3/radio/rcmd_podcast")
    suspend fun getRecommandList(
        @Query("performance") performance: String
    ): BaseResponse<PageInfo<List<PodcastInfoPojo>>>


    /*** 上报历史播放!*/
    @POST("/v3/radio/lz/report_history")
    suspend fun uploadHistory(@Body requestBody: RequestBody): BaseResponse<String>


}
