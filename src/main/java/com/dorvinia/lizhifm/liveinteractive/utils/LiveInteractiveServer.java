/*
 * Fetches live-interactive info by querying several candidate server URLs in parallel and reports
 * one outcome to a listener. requestLiveInfo resets the counters, records the timing bases, and
 * enqueues one GET per URL through requestLiveInfoInternal, all sharing one callback. The first
 * 200 response delivers its body, while failure is reported once failureCount reaches the number
 * of URLs. cancelRequestLiveInfo clears the listener and cancels the calls, and each response or
 * failure posts an EVENT_AUDIO_INTERACTIVE_SERVER event.
 */
package com.dorvinia.lizhifm.liveinteractive.utils;

import android.os.Build;
import android.util.Log;

import com.dorvinia.lizhifm.sdk.platformtools.AppLogger;
import com.dorvinia.lizhifm.sdk.platformtools.StringUtils;
import com.dorvinia.lizhifm.liveutilities.RdsAgentUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LiveInteractiveServer {

    public interface ILiveRequestListener {
        void onRequestSuccess(String data);

        void onRequestFailure(int errType, String errMsg);
    }

    /**
     * Cleared by cancelRequestLiveInfo; callbacks check it so a cancelled round stops notifying,
     * and onFailure records result 2 when it is null.
     */
    private ILiveRequestListener listener;
    private List<Call> calls = new ArrayList<>();

    /**
     * Number of URLs in the current round; the listener hears of failure when failureCount reaches
     * it, meaning every counted request has failed.
     */
    private int totalCount = 0;
    /**
     * Atomic because callbacks arrive on OkHttp threads while requestLiveInfo resets them.
     */
    private AtomicInteger failureCount = new AtomicInteger(0);
    private AtomicInteger successCount = new AtomicInteger(0);

    /**
     * requestStartTime times failures; responseBaseTime, copied from the caller's info, times
     * successes.
     */
    long requestStartTime;
    long responseBaseTime;

    /**
     * Shared by every call of a round; its methods synchronize on this callback object, so
     * counting and notifying happen one response at a time.
     */
    private Callback responseCallback = new Callback() {
        @Override
        public synchronized void onFailure(Call call, IOException e) {
            AppLogger.error("LiveInteractiveServer onFailure e = " + e);

            try{
                String reqUrl = call.request().url().toString();
                String host = InteractiveHttpClient.getUrlHost(reqUrl);

                JSONObject object = new JSONObject();
                object.put("interactiveAddr","https://" + host);
                object.put("timeoutMs",System.currentTimeMillis() - requestStartTime);
                object.put("errMsg",e.toString());

                if (null != listener) {
                    object.put("result",0);
                } else {
                    object.put("result",2);
                }

                RdsAgentUtils.getInstance().postRdsEvent("EVENT_AUDIO_INTERACTIVE_SERVER",object);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            try {
                if (null != listener) {
                    int failCount = failureCount.incrementAndGet();
                    // Example: with 3 URLs the listener gets 404 only on the third failure; the
                    // first two only post events.
                    if (failCount >= totalCount) {
                        listener.onRequestFailure(404, e.toString());
                    }
                }
            } catch (Exception ex) {
                AppLogger.error("LiveInteractiveServer onFailure exception = " + ex.toString());
            }
        }

        @Override
        public synchronized void onResponse(Call call, Response response) {
            try {
                // Any status other than 200 counts as a failure; the body is read as the error
                // message only for the failure that completes the round, otherwise errMsg stays
                // "none".
                if(response != null && response.code() != 200) {
                    String errMsg = "none";
                    if (null != listener) {
                        int failCount = failureCount.incrementAndGet();
                        if (failCount >= totalCount) {
                            if (response.body() != null) {
                                errMsg = response.body().string();
                            }
                            listener.onRequestFailure(response.code(), errMsg);
                        }
                    }

                    try{
                        String reqUrl = call.request().url().toString();
                        String host = InteractiveHttpClient.getUrlHost(reqUrl);

                        JSONObject object = new JSONObject();
                        object.put("interactiveAddr","https://" + host);
                        object.put("timeoutMs",System.currentTimeMillis() - requestStartTime);
                        object.put("errMsg",errMsg);
                        object.put("result",0);
                        RdsAgentUtils.getInstance().postRdsEvent("EVENT_AUDIO_INTERACTIVE_SERVER",object);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    return;
                }

                try{
                    String reqUrl = call.request().url().toString();
                    String host = InteractiveHttpClient.getUrlHost(reqUrl);

                    JSONObject object = new JSONObject();
                    object.put("interactiveAddr","https://" + host);
                    // Success time is measured from info.mBaseTime, not from when the requests were
                    // sent.
                    object.put("timeoutMs",System.currentTimeMillis() - responseBaseTime);
                    object.put("result",1);
                    RdsAgentUtils.getInstance().postRdsEvent("EVENT_AUDIO_INTERACTIVE_SERVER",object);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // getAndIncrement returns 0 only for the first 200 response, so later successes
                // post their event but are not delivered.
                if (successCount.getAndIncrement() > 0) {
                    return;
                }

                // A 200 response with no body delivers null to the listener.
                String liveJsonStr = null;
                if (response.body() != null) {
                    liveJsonStr = response.body().string();
                }

                if (null != listener) {
                    listener.onRequestSuccess(liveJsonStr);
                }

                Log.i("LiveInteractiveServer", " onResponse end");

            } catch (Exception e) {
                AppLogger.error("LiveInteractiveServer onResponse exception = " + e.toString());
            }
        }
    };

    /**
     * Adds the query parameters from info to one URL and enqueues it with the shared callback. A
     * null or empty URL returns without touching failureCount, so in that round the failure total
     * cannot reach totalCount.
     */
    private void requestLiveInfoInternal(String requestUrl, InteractiveInfo info) {
        if (StringUtils.isNullOrEmpty(requestUrl) || info == null) {
            AppLogger.info("LiveInteractiveServer requestLiveInfoInternal parameter is null");
            return;
        }
        try {
            // HttpUrl.parse returns null for a URL it cannot read, so newBuilder throws the
            // NullPointerException caught below, which counts as one failure with errType 1.
            HttpUrl.Builder urlBuilder = HttpUrl.parse(requestUrl).newBuilder();
            urlBuilder.addQueryParameter("appid", info.mAppKey);
            urlBuilder.addQueryParameter("rid", info.mChannelId);
            urlBuilder.addQueryParameter("liveMode", String.valueOf(info.mLiveMode));
            urlBuilder.addQueryParameter("version", info.mVersion);
            urlBuilder.addQueryParameter("uid", String.valueOf(info.mUid));
            urlBuilder.addQueryParameter("brand", Build.BRAND);
            requestUrl = urlBuilder.build().toString();
        }catch (NullPointerException e) {
            e.printStackTrace();
            AppLogger.info("LiveInteractiveServer newBuilder exception = %s", e.toString());
            if (null != listener) {
                int errCount = failureCount.addAndGet(1);
                if(errCount >= this.totalCount){
                    listener.onRequestFailure(1, e.toString());
                }
            }
            return;
        }

        Request.Builder builder = new Request.Builder();
        builder.url(requestUrl);
        Request request = builder.build();
        Call call = InteractiveHttpClient.getInstance().getHttpClient().newCall(request);

        call.enqueue(responseCallback);
        // Kept so cancelRequestLiveInfo can cancel it; only cancelRequestLiveInfo clears this
        // list, not a new round.
        this.calls.add(call);
    }

    /**
     * The listener is nulled first so callbacks racing with the cancellation skip notification;
     * cancelled calls still reach onFailure and post an event with result 2.
     */
    public void cancelRequestLiveInfo() {
        AppLogger.info("LiveInteractiveServer cancelRequestLiveInfo");
        listener = null;
        for (Call call : calls) {
            if (call != null) {
                call.cancel();
            }
        }
        calls.clear();
    }


    /**
     * requestUrls and info must be non-null, since their size and mBaseTime are read unchecked; an
     * empty list sends nothing and the listener never hears back. The counters are reset before
     * enqueueing so this round counts from zero.
     */
    public void requestLiveInfo(ArrayList<String> requestUrls, InteractiveInfo info, ILiveRequestListener listener) {
        AppLogger.info("LiveInteractiveServer requestLiveInfo");
        this.listener = listener;
        this.totalCount = requestUrls.size();
        failureCount.getAndSet(0);
        successCount.getAndSet(0);

        requestStartTime = System.currentTimeMillis();
        responseBaseTime = info.mBaseTime;
        for (int i = 0; i < totalCount; i++) {
            requestLiveInfoInternal(requestUrls.get(i), info);
        }
    }

}
