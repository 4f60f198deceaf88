/*
 * Resolves a stream host to edge IPs through an HTTP DNS endpoint and turns each IP into a request
 * URL for a listener. requestIpUrl stores a fresh DnsUrlInfo built from the base URL's host and a
 * fixed template, then sends an asynchronous OkHttp GET to the endpoint given as cdnFirm. The
 * callback collects the IPv4 lines of the body into ipList, and parseUrlList expands the template
 * once per IP. The engine is a process-wide singleton, so urlInfo, activeCall, stopped and baseUrl
 * are shared by all callers, and every outcome posts an EVENT_AUDIO_INTERACTIVE_DNS event.
 */
package com.dorvinia.lizhifm.liveinteractive.utils;

import android.text.TextUtils;

import com.dorvinia.lizhifm.sdk.platformtools.AppLogger;
import com.dorvinia.lizhifm.liveutilities.RdsAgentUtils;

import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpDnsEngine {

    /**
     * Receives the original base URL with the built URLs; an empty list comes back on every
     * failure path and also when the endpoint returned no usable IP.
     */
    public interface IHttpDnsListen {
        void onHttpDnsResult(String baseUrlInfo, ArrayList<String> urlList);
    }

    /**
     * State of the most recent requestIpUrl, replaced on each call and later read by
     * buildUrlWithIp and incrementIndex, so neither is usable before a first request.
     */
    private DnsUrlInfo urlInfo;
    private ConcurrentHashMap<String, ArrayList<String>> urlList = new ConcurrentHashMap<>();
    private Call activeCall;

    /**
     * Set by stopHttpDns and cleared at the start of requestIpUrl; each callback checks it before
     * notifying the listener.
     */
    private boolean stopped = false;

    private String baseUrl = "";

    /**
     * Holder idiom: the class initializer creates the single instance on the first getInstance
     * call.
     */
    private static class InstanceHolder {
        private static final HttpDnsEngine instance = new HttpDnsEngine();
    }

    public static HttpDnsEngine getInstance() {
        return InstanceHolder.instance;
    }

    private HttpDnsEngine() {
    }

    /**
     * index is the position in ipList that buildRealUrl substitutes next; parseUrlList advances it
     * once per IP through incrementIndex.
     */
    private class DnsUrlInfo {
        int index = 0;
        List<String> ipList;
        Map<String, String> headers;
        String host;
        String cdnFirm;
        String urlTemplate;
    }

    /**
     * Expands the template for the IP at dnsUrlInfo.index, so the incoming ip argument is replaced
     * from ipList. It returns null when ipList is empty, when either @[ip] or @[host] was not
     * filled, or when URI parsing or the list lookup throws, since the catch swallows it. An empty
     * or null template is returned as is.
     */
    private String buildRealUrl(DnsUrlInfo dnsUrlInfo, String urlInfo, String ip) {
        String urlTemplate = dnsUrlInfo.urlTemplate;
        if (TextUtils.isEmpty(urlTemplate)) {
            return urlTemplate;
        }
        int index = 0;
        try {
            if (dnsUrlInfo.ipList.size() == 0) {
                return null;
            }

            ip = dnsUrlInfo.ipList.get(dnsUrlInfo.index);
            URI uri = new URI(urlInfo);
            if (urlTemplate.contains("@[scheme]")) {
                urlTemplate = urlTemplate.replace("@[scheme]", uri.getScheme() == null ? "" : uri.getScheme());
            }
            if (urlTemplate.contains("@[ip]") && !TextUtils.isEmpty(ip)) {
                urlTemplate = urlTemplate.replace("@[ip]", ip);
                index++;
            }
            if (urlTemplate.contains("@[host]")) {
                urlTemplate = urlTemplate.replace("@[host]", dnsUrlInfo.host);
                index++;
            }
            if (urlTemplate.contains("@[path]")) {
                urlTemplate = urlTemplate.replace("@[path]", uri.getPath() == null ? "" : uri.getPath());
            }
            if (urlTemplate.contains("@[query]")) {
                urlTemplate = urlTemplate.replace("@[query]", uri.getQuery() == null ? "" : uri.getQuery());
            }
            // The IP and the host must both have been substituted; a template lacking either
            // placeholder yields null.
            if(index >= 2){
                return urlTemplate;
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Builds one URL per IP in order: each buildRealUrl call reads ipList at the current index,
     * then incrementIndex advances this.urlInfo's index. This lines up because the caller passes
     * urlInfo and a fresh DnsUrlInfo starts at 0. Where building fails, the base URL is used
     * unchanged, so the result has exactly ipList.size() entries.
     */
    private ArrayList<String> parseUrlList(DnsUrlInfo dnsUrlInfo, String baseUrl) {
        ArrayList<String> urlList = new ArrayList<>();
        for (int i = 0; i < dnsUrlInfo.ipList.size(); i++) {
            String realUrlInfo = buildRealUrl(dnsUrlInfo, baseUrl, null);
            if (TextUtils.isEmpty(realUrlInfo)) {
                realUrlInfo = baseUrl;
            }
            urlList.add(realUrlInfo);
            this.incrementIndex();
            AppLogger.error("InteractiveHttpDnsEngine parseUrlList realUrlInfo" + realUrlInfo);
        }
        return urlList;
    }

    /**
     * Returns the URL's host, or an empty string for an empty URL or a parse error; URI.getHost
     * can also return null, which callers test with TextUtils.isEmpty.
     */
    public String getUrlHost(String url) {
        if (!TextUtils.isEmpty(url)){
            try {
                URI uri = new URI(url);
                return uri.getHost();
            } catch (Exception e) {
                AppLogger.error("InteractiveHttpDnsEngine getUrlHost exception = " + e.toString());
            }
        }
        return "";
    }

    /**
     * Performs the same expansion as buildRealUrl but with the caller's ip and the host from the
     * last requestIpUrl; a null ip, a missing placeholder or a parse error gives null.
     */
    public String buildUrlWithIp(String ip,String baseUrl) {
        String urlTemplate = urlInfo.urlTemplate;
        if (TextUtils.isEmpty(urlTemplate)) {
            return urlTemplate;
        }
        int index = 0;
        if(ip == null){
            return null;
        }

        try {
            URI uri = new URI(baseUrl);
            if (urlTemplate.contains("@[scheme]")) {
                urlTemplate = urlTemplate.replace("@[scheme]", uri.getScheme() == null ? "" : uri.getScheme());
            }
            if (urlTemplate.contains("@[ip]") && !TextUtils.isEmpty(ip)) {
                urlTemplate = urlTemplate.replace("@[ip]", ip);
                index++;
            }
            if (urlTemplate.contains("@[host]")) {
                urlTemplate = urlTemplate.replace("@[host]", urlInfo.host);
                index++;
            }
            if (urlTemplate.contains("@[path]")) {
                urlTemplate = urlTemplate.replace("@[path]", uri.getPath() == null ? "" : uri.getPath());
            }
            if (urlTemplate.contains("@[query]")) {
                urlTemplate = urlTemplate.replace("@[query]", uri.getQuery() == null ? "" : uri.getQuery());
            }
            if(index >= 2){
                return urlTemplate;
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * When the endpoint or the base URL's host is empty, the listener gets the base URL with an
     * empty list at once. Otherwise it is called later on an OkHttp callback thread.
     */
    public void requestIpUrl( String cdnFirm, String baseUrLInfo, IHttpDnsListen listener) {
        AppLogger.info("HttpDnsEgnine requestIpUrl");

        if(TextUtils.isEmpty(cdnFirm)) {
            if(null != listener) {
                listener.onHttpDnsResult(baseUrLInfo, new ArrayList<>());
            }
            return;
        }

        String host = getUrlHost(baseUrLInfo);
        if(TextUtils.isEmpty(host)){
            if(null != listener) {
                listener.onHttpDnsResult(baseUrLInfo, new ArrayList<>());
            }
            return;
        }

        // Cleared here so a stop issued for an earlier request does not silence this one.
        stopped = false;
        // A fresh DnsUrlInfo resets index to 0 and starts ipList empty, which parseUrlList relies
        // on.
        urlInfo = new DnsUrlInfo();
        urlInfo.index = 0;
        urlInfo.ipList = new ArrayList<>();
        urlInfo.headers = new HashMap<>();

        urlInfo.headers.put("WS_URL_TYPE","1");
        urlInfo.headers.put("WS_RETIP_NUM","3");
        urlInfo.urlTemplate = "@[scheme]://@[ip]@[path]?wsHost=@[host]&wsiphost=ipdbm";
        urlInfo.cdnFirm = cdnFirm;
        urlInfo.host = host;
        urlInfo.headers.put("WS_URL","rtmp://" + urlInfo.host + "/");

        baseUrl = baseUrLInfo;

        try {
            JSONObject object = new JSONObject();
            object.put("firstJoinEvent",1);
            object.put("cdnFirm",cdnFirm);
            object.put("baseUrlInfo",baseUrl);
            RdsAgentUtils.getInstance().postRdsEvent("EVENT_AUDIO_INTERACTIVE_DNS",object);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Captured by the callbacks to report elapsed milliseconds in each event.
        long startTime = System.currentTimeMillis();

        Request.Builder builder = new Request.Builder();
        // cdnFirm must be a valid http or https URL, because Request.Builder.url throws
        // IllegalArgumentException otherwise, and this line is outside the try below.
        builder.url(cdnFirm);
        builder.get();

        if (urlInfo.headers != null && urlInfo.headers.size() > 0) {
            for (String headerKey : urlInfo.headers.keySet()) {
                builder.addHeader(headerKey, urlInfo.headers.get(headerKey));
            }
        }

        Request request = builder.build();

        // Only one lookup is kept in flight. OkHttp usually reports a cancelled call through
        // onFailure, and because stopped was just cleared, the earlier listener then receives an
        // empty list.
        if(activeCall != null){
            activeCall.cancel();
            activeCall = null;
        }

        activeCall = InteractiveHttpClient.getInstance().getHttpClient().newCall(request);
        try {
            activeCall.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    AppLogger.error("HttpDnsEgnine requestBestIp response null");

                    try {
                        JSONObject object = new JSONObject();
                        object.put("timeoutMs",System.currentTimeMillis() - startTime);
                        object.put("result",0);
                        object.put("errMsg","response null");
                        RdsAgentUtils.getInstance().postRdsEvent("EVENT_AUDIO_INTERACTIVE_DNS",object);
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }

                    if (null != listener && !stopped) {
                        listener.onHttpDnsResult(baseUrLInfo, new ArrayList<>());
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // A non-2xx status or a missing body takes the same empty-list path as a
                    // network failure.
                    if (response != null && response.isSuccessful() && response.body() != null) {
                        String vip = response.body().string();
                        // The body is read as one entry per line; a line is kept only if its
                        // trimmed text matches a dotted IPv4 address, and it is added as read,
                        // without trimming.
                        String[] vipStrs = vip.split("\n");
                        for (String ipStr : vipStrs) {
                            if (ipStr.trim().matches("((?<=[^\\.0-9])|^)(?:(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)\\.){3}(?:25[0-5]|2[0-4][0-9]|[01]?[0-9][0-9]?)((?=[^\\.0-9])|$)")) {
                                AppLogger.info("HttpDnsEgnine onHttpDnsResult ip = %s", ipStr);
                                AppLogger.info("HttpDnsEgnine onHttpDnsResult mHttpDns = " + urlInfo);
                                urlInfo.ipList.add(ipStr);
                            }
                        }

                        try {
                            JSONObject object = new JSONObject();
                            object.put("timeoutMs",System.currentTimeMillis() - startTime);
                            object.put("totalTimeoutMs",System.currentTimeMillis() - startTime);
                            object.put("result",1);
                            object.put("info",vip);
                            RdsAgentUtils.getInstance().postRdsEvent("EVENT_AUDIO_INTERACTIVE_DNS",object);
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }

                        // ipList is complete by this point; if no line matched, the listener
                        // receives an empty list just as on failure.
                        ArrayList<String> urls = parseUrlList(urlInfo, baseUrLInfo);
                        if (null != listener && !stopped) {
                            listener.onHttpDnsResult(baseUrLInfo, urls);
                        }

                        AppLogger.error("HttpDnsEgnine requestBestIp response success");
                    } else {
                        AppLogger.error("HttpDnsEgnine requestBestIp response null");

                        try {
                            JSONObject object = new JSONObject();
                            object.put("timeoutMs",System.currentTimeMillis() - startTime);
                            object.put("result",0);
                            object.put("errMsg","response null");
                            RdsAgentUtils.getInstance().postRdsEvent("EVENT_AUDIO_INTERACTIVE_DNS",object);
                        } catch (JSONException ex) {
                            ex.printStackTrace();
                        }

                        if (null != listener && !stopped) {
                            listener.onHttpDnsResult(baseUrLInfo, new ArrayList<>());
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Anything enqueue throws synchronously is reported like a failed response, with the
            // exception text in errMsg.
            e.printStackTrace();
            AppLogger.error("HttpDnsEgnine requestBestIp exception");

            try {
                JSONObject object = new JSONObject();
                object.put("timeoutMs",System.currentTimeMillis() - startTime);
                object.put("result",0);
                object.put("errMsg","exception: " + e.toString());
                RdsAgentUtils.getInstance().postRdsEvent("EVENT_AUDIO_INTERACTIVE_DNS",object);
            } catch (JSONException ex) {
                ex.printStackTrace();
            }

            if (null != listener && !stopped) {
                listener.onHttpDnsResult(baseUrLInfo, new ArrayList<>());
            }
        }
    }

    /**
     * Cancels the current lookup and sets stopped, so a callback that still arrives posts its
     * event but does not call the listener; urlInfo is left in place for buildUrlWithIp.
     */
    public void stopHttpDns() {
        AppLogger.info("HttpDnsEngine stopHttpDns");

        if (activeCall != null) {
            activeCall.cancel();
        }

        baseUrl = "";
        stopped = true;
    }

    /**
     * Advances the shared urlInfo cursor, and does nothing before the first requestIpUrl.
     */
    public void incrementIndex() {
        if (urlInfo != null) {
            urlInfo.index++;
        }
    }



}
