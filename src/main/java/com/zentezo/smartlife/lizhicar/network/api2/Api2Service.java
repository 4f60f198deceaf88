package com.zentezo.smartlife.lizhicar.network.api2;

import com.zentezo.smartlife.lizhicar.bean.BaseResponse;
import com.zentezo.smartlife.lizhicar.bean.live.AnchorItem;
import com.zentezo.smartlife.lizhicar.bean.live.KeepAliveInfo;
import com.zentezo.smartlife.lizhicar.bean.live.LiveAudience;
import com.zentezo.smartlife.lizhicar.bean.live.LiveData;
import com.zentezo.smartlife.lizhicar.bean.live.LiveInfo;
import com.zentezo.smartlife.lizhicar.bean.live.LiveKeepAliveLoopConfig;
import com.zentezo.smartlife.lizhicar.bean.live.ReservationParams;
import com.zentezo.smartlife.lizhicar.bean.live.ReservationResponse;
import com.zentezo.smartlife.lizhicar.bean.live.UserChannel;
import com.zentezo.smartlife.lizhicar.bean.v2.AppConfig;
import com.zentezo.smartlife.lizhicar.bean.v2.BannerData;
import com.zentezo.smartlife.lizhicar.bean.v2.Comment;
import com.zentezo.smartlife.lizhicar.bean.v2.HistoryItem;
import com.zentezo.smartlife.lizhicar.bean.v2.ListenTimeVo;
import com.zentezo.smartlife.lizhicar.bean.v2.LzConfig;
import com.zentezo.smartlife.lizhicar.bean.v2.NewVoiceCount;
import com.zentezo.smartlife.lizhicar.bean.v2.OperationEvent;
import com.zentezo.smartlife.lizhicar.bean.v2.PageInfo;
import com.zentezo.smartlife.lizhicar.bean.v2.PodCastLiveStatus;
import com.zentezo.smartlife.lizhicar.bean.v2.PodcastInfoPojo;
import com.zentezo.smartlife.lizhicar.bean.v2.RecommandTag;
import com.zentezo.smartlife.lizhicar.bean.v2.RegisterBody;
import com.zentezo.smartlife.lizhicar.bean.v2.RegisterDone;
import com.zentezo.smartlife.lizhicar.bean.v2.UserInfo;
import com.zentezo.smartlife.lizhicar.bean.v2.UserInfoRespData;
import com.zentezo.smartlife.lizhicar.bean.v2.Version;
import com.zentezo.smartlife.lizhicar.bean.v2.VoiceInfoPojo;

import java.util.List;
import java.util.Map;

import kotlin.coroutines.Continuation;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HTTP;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

/**
 * Many /v3 paths here repeat paths in ApiService. Where a path repeats, the result type can
 * differ, as with lz_app_config: String there, LzConfig here.
 */
public interface Api2Service {

    @GET("/v3/radio/yi_tu_auth_token")
    Object getYituToken(Continuation<? super BaseResponse<String>> data);


    @HTTP(method = "DELETE", path = "/v3/radio/lz/history", hasBody = true)
    Object clearHistories(@Body RequestBody body,
                          Continuation<? super BaseResponse<String>> data);

    /*** 查询收藏作品列表!*/
    @GET("/v3/radio/query_collect")
    Object getMyCollections(@Query("pageNo") int page,
                            @Query("pageSize") int pageSize,
                            @Query("performance") String performance,
                            Continuation<? super BaseResponse<PageInfo<List<VoiceInfoPojo>>>> data);

    /**
     * Paging uses pageNo and pageSize, and performance is passed through as given.
     */
    @GET("/v3/radio/query_attention")
    Object getMySubscribers(@Query("pageNo") int page,
                            @Query("pageSize") int pageSize,
                            @Query("performance") String performance,
                            Continuation<? super BaseResponse<PageInfo<List<PodcastInfoPojo>>>> data);

    /**
     * This call changes state over GET. The operator value selects the action and goes out as a
     * decimal query value.
     */
    @GET("/v3/radio/collect")
    Object collectProgram(@Query("voiceId") String voiceId,
                          @Query("podcastId") String podcastId,
                          @Query("operator") int operator,
                          Continuation<? super BaseResponse<String>> data);

    /*** 用户信息查询!*/
    @GET("/v3/radio/user/info")
    Object userInfo(@Query("userId") String userId, Continuation<? super BaseResponse<UserInfoRespData>> data);

    /*** 用户登录!*/
    @POST("/v3/radio/user/login")
    Object login(@Body RequestBody body,
                 Continuation<? super BaseResponse<UserInfo>> data);

    /*** 用户退出!*/
    @POST("/v3/radio/user/logout")
    Object logout(@Body RequestBody body,
                  Continuation<? super BaseResponse<String>> data);

    /*** 获取vcode!*/
    @POST("/v3/radio/common/send_verify_code")
    Object sendVerifyCode(@Body RequestBody body,
                          Continuation<? super BaseResponse<String>> data);

    @GET("/v3/radio/query_specify_voice")
    Object getPodCastPrograms(@QueryMap Map<String, String> params,
                              Continuation<? super BaseResponse<PageInfo<List<VoiceInfoPojo>>>> data);

    /*** 注册!*/
    @POST("/v3/radio/operate/event_register")
    Object registerEvent(@Body RegisterBody body,
                         Continuation<? super BaseResponse<RegisterDone>> data);

    @GET("/v3/radio/get_banner")
    Object getBanner(Continuation<? super BaseResponse<List<BannerData>>> data);

    @GET("/v3/radio/recommend_tags")
    Object getRecommendTags(Continuation<? super BaseResponse<List<RecommandTag>>> data);

    @GET("/v3/radio/tag_info")
    Object getRecommendTagsDetail(@Query("tagName") String tagName,
                                  @Query("performance") String performance,
                                  Continuation<? super BaseResponse<PageInfo<RecommandTag>>> data);

    @GET("/v3/radio/voice_info")
    Object getVoiceDetail(@Query("podcastId") String podcastId,
                          @Query("voiceId") String voiceId,
                          Continuation<? super BaseResponse<VoiceInfoPojo>> data);

    /*** 查询指定作品! */
    @GET("/v3/radio/query_specify_voice")
    Object query_specify_voice(@Query("performance") String performance,
                               @Query("podcastId") String podcastId,
                               @Query("voiceId") String voiceId,
                               Continuation<? super BaseResponse<PageInfo<List<VoiceInfoPojo>>>> data);

    /**
     * 上报收听时长
     */
    @POST("/v3/radio/report_listen_time")
    Object postListenTime(@Body RequestBody requestBody, Continuation<? super BaseResponse<String>> data);

    /*** 获取总收听时长 !*/
    @GET("/v3/radio/lz_total_listen_time")
    Object getListenTime(Continuation<? super BaseResponse<ListenTimeVo>> data);

    @GET("/v3/radio/app_version")
    Object getVersionInfo(Continuation<? super BaseResponse<Version>> data);

    /*** 获取app配置项 !*/
    @GET("/v3/radio/lz_app_config")
    Object lzAppConfig(Continuation<? super BaseResponse<LzConfig>> data);

    @GET("/v3/radio/anchor_base_info")
    Object getPodCastInfo(@Query("podcastId") String podcastId, Continuation<? super BaseResponse<PodcastInfoPojo>> data);

    @GET("/v3/radio/live/channel/get_by_podcast/{podcastId}")
    Object getPodCastLiveStatus(@Path("podcastId") String podcastId,
                                Continuation<? super BaseResponse<PodCastLiveStatus>> data);

    //语音
    @GET("/v3/radio/anchor_voice_list")
    Object getPodCastPrograms2(@QueryMap Map<String, String> params,
                               Continuation<? super BaseResponse<PageInfo<List<VoiceInfoPojo>>>> data);


    /**
     * The channel id is a long in the path here. getLiveAudiences takes the same id as a String.
     */
    @POST("/v3/radio/live/anchor_join/notice/{channelId}")
    Object anchorJoinNotice(@Path("channelId") long channelId,
                            Continuation<? super BaseResponse<String>> data);

    @POST("/v3/radio/live/anchor_leave/notice/{channelId}")
    Object anchorLeaveNotice(@Path("channelId") long channelId,
                             Continuation<? super BaseResponse<String>> data);

    /**
     * The query key is "type" even though the parameter is named name.
     */
    @GET("/v3/radio/get_normal_conf")
    Object getNormalConf(@Query("type") String name, Continuation<? super BaseResponse<String>> data);

    /**
     * The query key is "id" even though the parameter is named name.
     */
    @GET("/v3/radio/operate/operational_event")
    Object getOperationalEvent(@Query("id") String name,
                               Continuation<? super BaseResponse<OperationEvent>> data);

    /**
     * No paging parameters are sent. The result is still wrapped in PageInfo.
     */
    @GET("/v3/radio/live/list")
    Object getLiveList(Continuation<? super BaseResponse<PageInfo<List<LiveInfo>>>> data);

    /**
     * joinLive and exitLive are POSTs with no body; only the path carries data.
     */
    @POST("/v3/radio/live/join_live/{channelId}")
    Object joinLive(@Path("channelId") long channelId,
                    Continuation<? super BaseResponse<LiveInfo>> data);

    @POST("/v3/radio/live/cancel/{channelId}")
    Object exitLive(@Path("channelId") long channelId,
                    Continuation<? super BaseResponse<String>> data);

    @GET("/v3/radio/live/info/{channelId}")
    Object liveInfo(@Path("channelId") long channelId,
                    Continuation<? super BaseResponse<LiveInfo>> data);

    /**
     * The keep-alive report is a GET keyed only by the channel in the path.
     */
    @GET("/v3/radio/live/keepalive_report/{channelId}")
    Object keepAlive(@Path("channelId") long channelId,
                     Continuation<? super BaseResponse<KeepAliveInfo>> data);

    @GET("/v3/radio/live/get_user_belong_channel")
    Object getUserBelongChannel(Continuation<? super BaseResponse<UserChannel>> data);

    /**
     * Both values go in the query, not the path.
     */
    @GET("/v3/radio/live/get_token")
    Object refreshAgoraToken(@Query("type") int type,
                             @Query("channelId") long channelId,
                             Continuation<? super BaseResponse<AnchorItem>> data);

    /**
     * The channel goes in the path and the other values go in the query. Each map value is sent
     * using its toString() form.
     */
    @POST("/v3/radio/live/apply/{channelId}")
    Object liveApply(@Path("channelId") long channelId,
                     @QueryMap Map<String, Object> params,
                     Continuation<? super BaseResponse<String>> data);

    @GET("/v3/radio/live/anchor_list/{channelId}")
    Object getAnchorList(@Path("channelId") long channelId,
                         Continuation<? super BaseResponse<List<AnchorItem>>> data);

    @GET("/v3/radio/live/loop_config/{channelId}")
    Object getLoopingConfig(@Path("channelId") long channelId,
                            Continuation<? super BaseResponse<LiveKeepAliveLoopConfig>> data);

    @GET("/v3/radio/live/appointment/list")
    Object getLiveReservations(@Query("performance") String performance,
                               Continuation<? super BaseResponse<PageInfo<List<LiveData>>>> data);

    @GET("/v3/radio/live/feed/list")
    Object getLiveFeed(@Query("performance") String performance,
                       @Query("status") Integer status,
                       Continuation<? super BaseResponse<PageInfo<List<LiveData>>>> data);

    /**
     * ReservationParams is turned into the body by the configured converter, not by form encoding.
     */
    @POST("/v3/radio/live/appointment/operate")
    Object liveReservationOrNot(@Body ReservationParams body,
                                Continuation<? super BaseResponse<ReservationResponse>> data);

    /**
     * The comment text travels in the URL as an encoded query value, not in a request body.
     */
    @GET("/v3/radio/send_comment")
    Object sendComment(@Query("voiceId") String voiceId, @Query("content") String content,
                       Continuation<? super BaseResponse<String>> data);

    @GET("/v3/radio/get_comment")
    Object getComments(@QueryMap Map<String, String> params,
                       Continuation<? super BaseResponse<PageInfo<List<Comment>>>> data);

    @GET("/v3/radio/lz/history_list")
    Object getHistories(@Query("userId") String userId, @Query("performance") String performance,
                        Continuation<? super BaseResponse<PageInfo<List<HistoryItem>>>> data);

    /**
     * A null count is left out of the query. The channel id here is a String path value.
     */
    @GET("/v3/radio/live/audience_list/{channelId}")
    Object getLiveAudiences(@Path("channelId") String channelId, @Query("count") Integer count,
                            @Query("performance") String performance,
                            Continuation<? super BaseResponse<PageInfo<LiveAudience>>> data);

    /**
     * Every value must be a non-null Long. A null value in the map is rejected before the request
     * is sent.
     */
    @GET("/v3/radio/live/get_user_detail")
    Object getRoomRole(@QueryMap Map<String, Long> params,
                       Continuation<? super BaseResponse<AnchorItem>> data);

    /**
     * Values of any type are sent using their toString() form, and null values are rejected.
     */
    @GET("/v3/radio/live/micro_status_report")
    Object reportMicState(@QueryMap Map<String, Object> params,
                          Continuation<? super BaseResponse<String>> data);

    @GET("/v3/radio/subscription/getNewVoiceCount")
    Object getNewVoiceCount(Continuation<? super BaseResponse<NewVoiceCount>> data);

    @GET("/v3/radio/app_config")
    Object getAppConfig(Continuation<? super BaseResponse<AppConfig>> data);

    /**
     * This call changes state over GET, like collectProgram. The operator value selects the
     * action.
     */
    @GET("/v3/radio/attention")
    Object subscribeAnchor(@Query("podcastId") String podcastId, @Query("operator") int operator,
                           Continuation<? super BaseResponse<String>> data);

    /**
     * This has the same path and signature as ApiService.getRecommandList.
     */
    @GET("/v3/radio/rcmd_podcast")
    Object getRecommandList(@Query("performance") String performance,
                            Continuation<? super BaseResponse<PageInfo<List<PodcastInfoPojo>>>> data);


    /*** 上报历史播放!*/
    @POST("/v3/radio/lz/report_history")
    Object uploadHistory(@Body RequestBody requestBody, Continuation<? super BaseResponse<String>> data);


}
