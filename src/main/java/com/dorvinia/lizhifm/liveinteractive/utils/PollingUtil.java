/*
 * Sends a periodic heartbeat to one of several server URLs and tells an observer when the server
 * reports a different sdkType. startPollingService copies the channel fields from info and
 * schedules doRequest on a single-thread executor every mPollingInterval seconds. Each heartbeat
 * appends a heartbeat path segment and query parameters, and the async callback compares the
 * returned sdkType with the stored one. A failed request moves urlIndex to the next URL, which
 * wraps to the first past the end. stopPollingService shuts the executor down and drops the
 * observer.
 */
package com.dorvinia.lizhifm.liveinteractive.utils;

import android.text.TextUtils;

import com.dorvinia.lizhifm.sdk.platformtools.AppLogger;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class PollingUtil {

    public interface PollingStatusObserver {
        void onSdkTypeChanged(int sdkType);
    }

    private PollingStatusObserver observer;

    private String appId;
    private String rid; private int liveMode;
    private int sdkType;

    private int urlIndex = 0;
    private ArrayList<String> urls;
    /**
     * Single-thread scheduler; once stopPollingService has shut it down, it rejects any new
     * schedule.
     */
    private ScheduledThreadPoolExecutor executor = new ScheduledThreadPoolExecutor(1);

    private void doRequest() {
        AppLogger.info("PollingUtil doRquest");
        // Wraps the index that onFailure advances: with 2 URLs, failures take it from 0 to 1 to 2,
        // and here 2 resets to 0.
        if (urlIndex >= urls.size()) {
            urlIndex = 0;
        }
        String reqUrl = urls.get(this.urlIndex);
        if(TextUtils.isEmpty(reqUrl)){
            return;
        }
        // Each URL must parse as http or https, because HttpUrl.parse returns null otherwise, and
        // an exception thrown from run suppresses every later run of the periodic task.
        HttpUrl.Builder httpBuidler = HttpUrl.parse(reqUrl).newBuilder();
        httpBuidler.addPathSegment("heartbeat");

        httpBuidler.addQueryParameter("appid", this.appId);
        httpBuidler.addQueryParameter("sdkType", String.valueOf(this.sdkType));
        httpBuidler.addQueryParameter("rid", this.rid);
        httpBuidler.addQueryParameter("liveMode", String.valueOf(this.liveMode));

        String requestUrl = httpBuidler.build().toString();

        Request.Builder builder = new Request.Builder();
        builder.url(requestUrl);
        Request request = builder.build();
        Call call = InteractiveHttpClient.getInstance().getHttpClient().newCall(request);
        call.enqueue(heartbeatCallback);
    }

    private Callback heartbeatCallback = new Callback() {
        @Override
        public void onFailure(Call call, IOException e) {
            AppLogger.error("PollingUtil onFailure");
            // Only transport failures rotate the URL; a non-200 response keeps the same one.
            PollingUtil.this.urlIndex++;
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            if (null != response && response.code() == HttpURLConnection.HTTP_OK && response.body() != null) {
                AppLogger.error("PollingUtil onResponse");
                String liveJsonStr = response.body().string();
                try {
                    // A body without sdkType, or with the current value, changes nothing; a new
                    // value is stored as the baseline before the observer hears of it.
                    int type = new JSONObject(liveJsonStr).optInt("sdkType", PollingUtil.this.sdkType);
                    if (type == PollingUtil.this.sdkType) {
                        return;
                    }
                    PollingUtil.this.sdkType = type;
                    if (null != observer) {
                        observer.onSdkTypeChanged(type);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    /**
     * Returns without scheduling for empty urls, null info or a non-positive interval; the first
     * heartbeat fires after one full interval.
     */
    public void startPollingService(ArrayList<String> urls, InteractiveInfo info, PollingStatusObserver observer) {
        if (urls == null || urls.size() <= 0) {
            return;
        }
        if (info == null) {
            return;
        }
        if (info.mPollingInterval <= 0) {
            return;
        }
        this.appId = info.mAppKey;
        this.sdkType = info.mSdkType;
        this.rid = info.mChannelId;
        this.liveMode = info.mLiveMode;
        this.urls = urls;
        this.observer = observer;

        AppLogger.info("PollingUtil startPollingService");
        executor.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                doRequest();
            }
        }, info.mPollingInterval, info.mPollingInterval, TimeUnit.SECONDS);
    }

    /**
     * The observer is cleared so a heartbeat still in flight cannot report, though its callback
     * may still update sdkType.
     */
    public void stopPollingService() {
        AppLogger.info("PollingUtil stopPollingService");
        executor.shutdown();
        this.observer = null;
    }

}
