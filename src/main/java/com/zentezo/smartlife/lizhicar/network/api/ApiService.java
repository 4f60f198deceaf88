/*
 * Declares the app's HTTP endpoints for Retrofit as Kotlin suspend functions. Each method takes a
 * Continuation as its last parameter, so a coroutine caller gets the decoded BaseResponse payload,
 * while Java sees an Object return. Query parameters, form fields, query maps and raw RequestBody
 * bodies are mapped by the annotations. The type inside BaseResponse tells the converter how to
 * parse each body. The endpoints cover v1 user calls, v2 radio playback calls and v3 content,
 * reporting and configuration calls.
 */
package com.zentezo.smartlife.lizhicar.network.api;

import com.zentezo.smartlife.lizhicar.bean.BaseResponse;
import com.zentezo.smartlife.lizhicar.bean.HasNotPlayResponseData;
import com.zentezo.smartlife.lizhicar.bean.LoginResp;
import com.zentezo.smartlife.lizhicar.bean.ProgramResponse;
import com.zentezo.smartlife.lizhicar.bean.RadioResponse;
import com.zentezo.smartlife.lizhicar.bean.UserProtocolBean;
import com.zentezo.smartlife.lizhicar.bean.v2.ListenTimeVo;
import com.zentezo.smartlife.lizhicar.bean.v2.PageInfo;
import com.zentezo.smartlife.lizhicar.bean.v2.PodcastInfoPojo;
import com.zentezo.smartlife.lizhicar.bean.v2.RecommandTag;
import com.zentezo.smartlife.lizhicar.bean.v2.UserInfoRespData;
import com.zentezo.smartlife.lizhicar.bean.v2.VoiceInfoPojo;

import java.util.List;
import java.util.Map;

import kotlin.coroutines.Continuation;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

public interface ApiService {

    /**
     * The path begins with "/", so Retrofit keeps only the host of the base URL and drops any path
     * it has; the same holds for every endpoint here.
     */
    @GET("/article/listproject/0/json")
    Object getArticle(final Continuation<? super BaseResponse<LoginResp>> data);

    /**
     * No argument besides the continuation, so this is a plain GET whose list result arrives
     * wrapped in BaseResponse.
     */
    @GET("/v2/radio/playlist")
    Object getBKList(Continuation<? super BaseResponse<List<RadioResponse>>> data);


    /**
     * 根据电台ID 查询未播作品
     */
    @GET("/v2/radio/has_not_play_program")
    Object hasNotPlayProgram(@Query("radioIds") List<Long> radioIds,
                             Continuation<? super BaseResponse<List<HasNotPlayResponseData>>> data);


    @GET("/v2/radio/switch")
    Object radioSwitch(@Query("radioId") long radioId,
                       @Query("programId") long programId,
                       @Query("startTime") long startTime,
                       @Query("startFromNew") boolean startFromNew,
                       Continuation<? super BaseResponse<ProgramResponse>> data);

    @FormUrlEncoded
    @POST("/v1/car/user/follow")
    Object follow(@Field("radioId") long radioId, @Field("type") int type, Continuation<? super BaseResponse<String>> data);

    @GET("/v3/radio/recommend_tags")
    Object getRecommendTags(Continuation<? super BaseResponse<List<RecommandTag>>> data);

    @GET("/v3/radio/tag_info")
    Object getRecommendTagsDetail(@Query("tagName") String tagName,
                                  @Query("performance") String performance,
                                  Continuation<? super BaseResponse<PageInfo<RecommandTag>>> data);

    /**
     * Both IDs are Strings here, unlike the long radioId of the v2 calls, and Retrofit URL-encodes
     * them into the query.
     */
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

    /*** 用户信息查询!*/
    @GET("/v3/radio/user/info")
    Object userInfo(@Query("userId") String userId, Continuation<? super BaseResponse<UserInfoRespData>> data);

    /*** 获取app配置项 !*/
    @GET("/v3/radio/lz_app_config")
    Object lzAppConfig(Continuation<? super BaseResponse<String>> data);


    /**历史播放  接口*/
    @GET("/v1/car/user/history_list")
    Object getHistory(@QueryMap Map<String, Integer> params, Continuation<? super BaseResponse<UserProtocolBean>> data);

    /*** 关注电台列表 - 我的关注   */
    @GET("/v1/car/user/follow_list")
    Object getMyFollowers(@QueryMap Map<String, Integer> params, Continuation<? super BaseResponse<UserProtocolBean>> data);

    /*** 获取关注电台数限制!*/
    @GET("/v1/car/user/radio_limit")
    Object radioLimit(Continuation<? super BaseResponse<Integer>> data);

    /*** RCMD! */
    @GET("/v3/radio/rcmd_podcast")
    Object getRecommandList(@Query("performance") String performance,
                            Continuation<? super BaseResponse<PageInfo<List<PodcastInfoPojo>>>> data);

    /*** 上报历史播放!*/
    @POST("/v3/radio/lz/report_history")
    Object uploadHistory(@Body RequestBody requestBody, Continuation<? super BaseResponse<String>> data);


}
