// Stand-in for the app's REST backend (the /v3/radio/... endpoints of Api2Service), which cannot be had: a small
// JDK HTTP server that serves them from data.json and keeps subscriptions, collections, history, listen time, live
// reservations and sign-in in memory. Sign-in is a plain stand-in: any 6-digit code signs in a well-formed phone.
// Nothing on it grants a purchase: paid programs stay unpaid.
package com.zentezo.smartlife.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public final class RadioServer {
    /** Response codes of the envelope {"rcode":..,"msg":..,"data":..}; 0 is success. */
    public static final int OK = 0;
    public static final int NOT_LOGGED_IN = 401;
    public static final int BAD_REQUEST = 400;
    public static final int NOT_FOUND = 404;

    private static final int PAGE_SIZE = 10;
    private static final Pattern PHONE = Pattern.compile("86-1\\d{10}");
    private static final Pattern CODE = Pattern.compile("\\d{6}");

    private final Gson gson = new GsonBuilder().serializeNulls().create();
    private final JsonObject store;
    private final HttpServer http;
    /** The added parts: cloud config, live streams, log collection, rtc dispatch and signalling. */
    public final CloudConfigService cloudConfig;
    public final LiveStreams liveStreams = new LiveStreams();
    public final LogCollector logs = new LogCollector();
    public final RtcSignalServer rtc = new RtcSignalServer();
    public final RtmRelay rtm = new RtmRelay();

    /** What one signed-in user has done. */
    private static final class User {
        final String userId;
        final String phone;
        String sessionKey;
        String loginTimeStamp;
        final Map<String, Long> subscriptions = new LinkedHashMap<>();
        final Set<String> collections = new LinkedHashSet<>();
        final LinkedHashMap<String, Long> history = new LinkedHashMap<>();
        final Set<String> reservations = new LinkedHashSet<>();
        final Set<String> joinedEvents = new LinkedHashSet<>();
        long totalListenSeconds;
        long channelId;
        int speakState = 2;

        User(String userId, String phone) {
            this.userId = userId;
            this.phone = phone;
        }
    }

    private final Map<String, User> usersByPhone = new ConcurrentHashMap<>();
    private final Map<String, User> usersById = new ConcurrentHashMap<>();
    private final List<JsonObject> comments = Collections.synchronizedList(new ArrayList<>());
    private final Map<Long, Set<String>> audiences = new ConcurrentHashMap<>();
    private final Map<Long, Set<String>> applicants = new ConcurrentHashMap<>();
    private final Map<Long, Set<String>> anchorsOnStage = new ConcurrentHashMap<>();
    /** Paths whose next request is refused (rcode 503), e.g. "/v3/radio/live/join_live/3001": a room that takes no one in, a keep-alive that fails. */
    public final Set<String> refuseNext = ConcurrentHashMap.newKeySet();

    private RadioServer(int port) throws IOException {
        try (InputStreamReader in = new InputStreamReader(
                RadioServer.class.getResourceAsStream("data.json"), StandardCharsets.UTF_8)) {
            store = JsonParser.parseReader(in).getAsJsonObject();
        }
        long commentId = 1;
        for (JsonElement c : store.getAsJsonArray("comments")) {
            JsonObject comment = c.getAsJsonObject().deepCopy();
            comment.addProperty("commentId", String.valueOf(commentId++));
            comment.addProperty("createTime", day(1765000000000L));
            comments.add(comment);
        }
        for (JsonElement l : store.getAsJsonArray("lives")) {
            // the host of a live room publishes its stream in the room
            JsonObject live = l.getAsJsonObject();
            if (live.get("status").getAsInt() == 0) rtc.hostPublishes(live.get("channelId").getAsString(), live.get("hostUid").getAsLong());
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        cloudConfig = new CloudConfigService(store.getAsJsonObject("configs"));
        http.createContext("/config/fetch", cloudConfig::handle);
        http.createContext("/live/", liveStreams::handle);
        for (String path : new String[] {"/log_upload", "/check_log_cmd", "/log_sync_report", "/log_third_upload",
                "/rds/upload", "/v1/postclientdata", "/v1/postevent"}) http.createContext(path, logs::handle);
        http.createContext("/dispatch", rtc::dispatch);
        http.createContext("/rtm/", rtm::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "radio-server");
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    /** Starts a server on 127.0.0.1 at the given port (0 = any free port). */
    public static RadioServer start(int port) throws IOException {
        return new RadioServer(port);
    }

    public void stop() {
        http.stop(0);
        rtc.stop();
    }

    /** Publishes a release: the version record's latest version and its notes, as the app's update check reads them. */
    public synchronized void publishVersion(String latestVersion, String updDescription) {
        JsonObject v = store.getAsJsonObject("version");
        v.addProperty("latestVersion", latestVersion);
        v.addProperty("updDescription", updDescription);
    }

    /** The base URL, e.g. http://127.0.0.1:8866 */
    public String getUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        RadioServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println(server.getUrl());
    }

    // ---------------------------------------------------------------- request plumbing

    /** One request: its query, body, user and the base URL media links are given under. */
    private final class Call {
        final HttpExchange exchange;
        final Map<String, String> query = new LinkedHashMap<>();
        final JsonObject body;
        final User user;
        final String base;

        Call(HttpExchange exchange) throws IOException {
            this.exchange = exchange;
            String raw = exchange.getRequestURI().getRawQuery();
            if (raw != null) {
                for (String pair : raw.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq < 0) continue;
                    query.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
                }
            }
            String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonElement parsed = text.isEmpty() ? null : JsonParser.parseString(text);
            body = parsed != null && parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
            User candidate = usersById.get(header("X-LZUSERID"));
            user = candidate != null && candidate.sessionKey != null
                    && candidate.sessionKey.equals(header("X-LZTOKEN")) ? candidate : null;
            String host = exchange.getRequestHeaders().getFirst("Host");
            base = "http://" + (host != null ? host : "127.0.0.1:" + http.getAddress().getPort());
        }

        String header(String name) {
            String value = exchange.getRequestHeaders().getFirst(name);
            return value == null ? "" : value;
        }

        String param(String name) {
            String value = query.get(name);
            if (value == null && body.has(name) && !body.get(name).isJsonNull()) value = body.get(name).getAsString();
            if (value == null) throw new Failure(BAD_REQUEST, "missing parameter " + name);
            return value;
        }

        String param(String name, String fallback) {
            String value = query.get(name);
            return value == null ? fallback : value;
        }

        User needUser() {
            if (user == null) throw new Failure(NOT_LOGGED_IN, "not logged in");
            return user;
        }
    }

    private static final class Failure extends RuntimeException {
        final int rcode;

        Failure(int rcode, String msg) {
            super(msg);
            this.rcode = rcode;
        }
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            if (path.startsWith("/media/")) {
                JsonObject voice = voice(path.substring(7).replace(".wav", ""));
                // a paid voice is never bought here: its audio is not handed out
                if (voice.get("type").getAsInt() != 0) throw new Failure(403, "not bought");
                send(exchange, 200, "audio/wav", wav(voice));
                return;
            }
            if (path.startsWith("/cover/")) {
                send(exchange, 200, "image/png", png(path.substring(7)));
                return;
            }
            if (refuseNext.remove(path)) throw new Failure(503, "unavailable");
            Object data;
            Call call = new Call(exchange);
            synchronized (this) {
                data = route(exchange.getRequestMethod(), path, call);
            }
            reply(exchange, 200, OK, "", data);
        } catch (Failure f) {
            reply(exchange, 200, f.rcode, f.getMessage(), null);
        } catch (RuntimeException e) {
            reply(exchange, 500, 500, String.valueOf(e), null);
        }
    }

    private void reply(HttpExchange exchange, int status, int rcode, String msg, Object data) throws IOException {
        Map<String, Object> envelope = new LinkedHashMap<>();
        envelope.put("rcode", rcode);
        envelope.put("msg", msg);
        envelope.put("data", data);
        send(exchange, status, "application/json; charset=utf-8", gson.toJson(envelope).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---------------------------------------------------------------- routes

    private Object route(String method, String path, Call c) {
        Matcher m = Pattern.compile("/v3/radio/live/[a-z_/]+?/(\\d+)").matcher(path);
        String id = null;
        if (m.matches()) {
            id = m.group(1);
            path = path.substring(0, path.length() - id.length() - 1);
        }
        switch (method + " " + path) {
            // account
            case "GET /v3/radio/yi_tu_auth_token": return "yt-" + c.needUser().sessionKey;
            case "POST /v3/radio/common/send_verify_code": phone(c); return "";
            case "POST /v3/radio/user/login": return login(c);
            case "POST /v3/radio/user/logout": return logout(c);
            case "GET /v3/radio/user/info": return userInfo(c.param("userId"));
            // podcasts and voices
            case "GET /v3/radio/rcmd_podcast": return page(c, withVoices(podcastsOf(allPodcastIds(), c), c), null);
            case "GET /v3/radio/anchor_base_info": return podcast(podcastJson(c.param("podcastId")), c);
            case "GET /v3/radio/anchor_voice_list": return page(c, voicesOf(c.param("podcastId"), c), null);
            case "GET /v3/radio/query_specify_voice": return specifyVoice(c);
            case "GET /v3/radio/voice_info": return voiceInfo(voice(c.param("voiceId")), c);
            case "GET /v3/radio/recommend_tags": return tags(c);
            case "GET /v3/radio/tag_info": return tagInfo(c);
            case "GET /v3/radio/get_banner": return banners(c);
            // subscriptions, collections, history, listen time
            case "GET /v3/radio/attention": return subscribe(c);
            case "GET /v3/radio/query_attention": return page(c, podcastsOf(subscribedIds(c.needUser()), c), null);
            case "GET /v3/radio/collect": return collect(c);
            case "GET /v3/radio/query_collect": return queryCollect(c);
            case "POST /v3/radio/lz/report_history": return reportHistory(c);
            case "GET /v3/radio/lz/history_list": return historyList(c);
            case "DELETE /v3/radio/lz/history": return clearHistory(c);
            case "GET /v3/radio/subscription/getNewVoiceCount": return newVoiceCount(c.needUser());
            case "POST /v3/radio/report_listen_time": return reportListenTime(c);
            case "GET /v3/radio/lz_total_listen_time": return listenTime(c.needUser());
            // comments
            case "GET /v3/radio/get_comment": return commentPage(c);
            case "GET /v3/radio/send_comment": return sendComment(c);
            // configuration
            case "GET /v3/radio/app_version": return version(c);
            case "GET /v3/radio/lz_app_config": return store.get("lzConfig");
            case "GET /v3/radio/app_config": return store.get("appConfig");
            case "GET /v3/radio/get_normal_conf": return normalConf(c.param("type"));
            case "GET /v3/radio/operate/operational_event": return event(c.param("id"), c);
            case "POST /v3/radio/operate/event_register": return registerEvent(c);
            // live rooms
            case "GET /v3/radio/live/list": return page(c, liveInfos(c), null);
            case "GET /v3/radio/live/feed/list": return liveFeed(c);
            case "GET /v3/radio/live/appointment/list": return page(c, reservedLives(c), null);
            case "POST /v3/radio/live/appointment/operate": return reserve(c);
            case "GET /v3/radio/live/channel/get_by_podcast": return liveStatusOfPodcast(id);
            case "GET /v3/radio/live/info": return liveInfo(live(id), c);
            case "POST /v3/radio/live/join_live": return joinLive(c, id);
            case "POST /v3/radio/live/cancel": return exitLive(c, id);
            case "GET /v3/radio/live/keepalive_report": return keepAlive(c, id);
            case "GET /v3/radio/live/get_user_belong_channel": return belongChannel(c);
            case "GET /v3/radio/live/get_token": return token(c);
            case "POST /v3/radio/live/apply": return apply(c, id);
            case "GET /v3/radio/live/anchor_list": return anchorList(live(id), c.base);
            case "GET /v3/radio/live/loop_config": return loopConfig(live(id));
            case "GET /v3/radio/live/audience_list": return audienceList(c, live(id));
            case "GET /v3/radio/live/get_user_detail": return userDetail(c);
            case "GET /v3/radio/live/micro_status_report": return micState(c);
            case "POST /v3/radio/live/anchor_join/notice": return stage(c, id, true);
            case "POST /v3/radio/live/anchor_leave/notice": return stage(c, id, false);
            default: throw new Failure(NOT_FOUND, "no such endpoint: " + method + " " + path);
        }
    }

    // ---------------------------------------------------------------- paging

    /**
     * One page of items. The cursor ("performance") is {"offset":N}; the client starts with "" or {"offset":0}.
     * The next page's cursor is "" on the last page. When start is given it is the offset used for an empty cursor.
     */
    private Map<String, Object> page(Call c, List<?> items, Integer start) {
        int offset = offset(c.param("performance", ""), start == null ? 0 : start);
        int size = Integer.parseInt(c.param("pageSize", "0"));
        if (size <= 0) size = PAGE_SIZE;
        int end = Math.min(items.size(), offset + size);
        Map<String, Object> page = new LinkedHashMap<>();
        page.put("data", new ArrayList<>(items.subList(Math.min(offset, end), end)));
        page.put("pageNo", offset / size + 1);
        page.put("pageSize", size);
        page.put("currentPageNum", end - Math.min(offset, end));
        page.put("totalNum", items.size());
        page.put("isLastPage", end >= items.size());
        page.put("performance", end >= items.size() ? "" : cursor(end));
        page.put("upPerformance", offset > 0 ? cursor(Math.max(0, offset - size)) : "");
        page.put("downPerformance", end >= items.size() ? "" : cursor(end));
        return page;
    }

    private static String cursor(int offset) {
        return "{\"offset\":" + offset + "}";
    }

    private static int offset(String performance, int fallback) {
        try {
            JsonElement e = JsonParser.parseString(performance);
            if (e.isJsonObject() && e.getAsJsonObject().has("offset")) return Math.max(0, e.getAsJsonObject().get("offset").getAsInt());
        } catch (RuntimeException ignored) {
            // not a cursor of this server (e.g. "" or a user id): start at the beginning
        }
        return fallback;
    }

    // ---------------------------------------------------------------- account

    private String phone(Call c) {
        String phone = c.param("phone");
        if (!PHONE.matcher(phone).matches()) throw new Failure(BAD_REQUEST, "invalid phone number");
        return phone;
    }

    private Object login(Call c) {
        String phone = phone(c);
        if (!CODE.matcher(c.param("code")).matches()) throw new Failure(BAD_REQUEST, "invalid verify code");
        User user = usersByPhone.computeIfAbsent(phone, p -> {
            User u = new User(String.valueOf(7000000 + usersByPhone.size() + 1), p);
            usersById.put(u.userId, u);
            return u;
        });
        user.sessionKey = UUID.randomUUID().toString();
        user.loginTimeStamp = String.valueOf(System.currentTimeMillis());
        Map<String, Object> info = new LinkedHashMap<>();
        info.put("userId", user.userId);
        info.put("sessionKey", user.sessionKey);
        info.put("loginTimeStamp", user.loginTimeStamp);
        return info;
    }

    private Object logout(Call c) {
        User user = c.needUser();
        if (!user.loginTimeStamp.equals(c.param("loginTimeStamp"))) throw new Failure(BAD_REQUEST, "unknown login");
        user.sessionKey = null;
        return "";
    }

    private Object userInfo(String userId) {
        User user = usersById.get(userId);
        if (user == null) throw new Failure(NOT_FOUND, "no such user");
        Map<String, Object> detail = new LinkedHashMap<>();
        detail.put("id", user.userId);
        detail.put("name", "用户" + user.phone.substring(user.phone.length() - 4));
        detail.put("gender", 0);
        detail.put("band", user.phone.substring(3, 6) + "****" + user.phone.substring(user.phone.length() - 4));
        detail.put("portrait", "");
        detail.put("birthday", "");
        detail.put("createTime", user.loginTimeStamp);
        Map<String, Object> stat = new LinkedHashMap<>();
        stat.put("fansCount", 0);
        stat.put("followCount", user.subscriptions.size());
        stat.put("totalListenSeconds", user.totalListenSeconds);
        stat.put("weekListenSeconds", user.totalListenSeconds);
        stat.put("totalShowHours", String.valueOf(user.totalListenSeconds / 3600));
        stat.put("totalShowMinutes", String.valueOf(user.totalListenSeconds % 3600 / 60));
        stat.put("weekShowHours", String.valueOf(user.totalListenSeconds / 3600));
        stat.put("weekShowMinutes", String.valueOf(user.totalListenSeconds % 3600 / 60));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("userInfo", detail);
        data.put("userStat", stat);
        return data;
    }

    // ---------------------------------------------------------------- podcasts and voices

    private List<String> allPodcastIds() {
        List<String> ids = new ArrayList<>();
        for (JsonElement p : store.getAsJsonArray("podcasts")) ids.add(p.getAsJsonObject().get("podcastId").getAsString());
        return ids;
    }

    private JsonObject podcastJson(String podcastId) {
        for (JsonElement p : store.getAsJsonArray("podcasts")) {
            if (p.getAsJsonObject().get("podcastId").getAsString().equals(podcastId)) return p.getAsJsonObject();
        }
        throw new Failure(NOT_FOUND, "no such podcast: " + podcastId);
    }

    /** The voice with its podcast as "podcastId". */
    private JsonObject voice(String voiceId) {
        for (JsonElement p : store.getAsJsonArray("podcasts")) {
            for (JsonElement v : p.getAsJsonObject().getAsJsonArray("voices")) {
                if (v.getAsJsonObject().get("voiceId").getAsString().equals(voiceId)) {
                    JsonObject copy = v.getAsJsonObject().deepCopy();
                    copy.addProperty("podcastId", p.getAsJsonObject().get("podcastId").getAsString());
                    return copy;
                }
            }
        }
        throw new Failure(NOT_FOUND, "no such voice: " + voiceId);
    }

    private Map<String, Object> podcast(JsonObject p, Call c) {
        String podcastId = p.get("podcastId").getAsString();
        Map<String, Object> out = new LinkedHashMap<>();
        for (String key : new String[]{"podcastId", "name", "shortIntro", "intro", "subscriptionType", "finished"}) {
            out.put(key, p.get(key));
        }
        out.put("status", 0);
        out.put("coverFile", c.base + "/cover/" + podcastId + ".png");
        int followers = 0;
        for (User u : usersById.values()) if (u.subscriptions.containsKey(podcastId)) followers++;
        out.put("totalFollowNum", followers);
        Long since = c.user == null ? null : c.user.subscriptions.get(podcastId);
        out.put("followTimestamp", since == null ? 0 : since);
        out.put("isFollow", since != null);
        out.put("authors", p.get("authors"));
        out.put("voices", new ArrayList<>());
        return out;
    }

    private List<Object> podcastsOf(List<String> ids, Call c) {
        List<Object> out = new ArrayList<>();
        for (String id : ids) out.add(podcast(podcastJson(id), c));
        return out;
    }

    /** The podcasts each with its voices (the feed plays them one by one). */
    @SuppressWarnings("unchecked")
    private List<Object> withVoices(List<Object> podcasts, Call c) {
        for (Object o : podcasts) {
            Map<String, Object> p = (Map<String, Object>) o;
            p.put("voices", voicesOf(((JsonElement) p.get("podcastId")).getAsString(), c));
        }
        return podcasts;
    }

    /** A VoiceInfoPojo, with the caller's marks and absolute media and cover links. */
    private Map<String, Object> voiceInfo(JsonObject v, Call c) {
        User user = c.user;
        String voiceId = v.get("voiceId").getAsString();
        String podcastId = v.get("podcastId").getAsString();
        String prefix = c.base;
        boolean paid = v.get("type").getAsInt() != 0;
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("voiceId", voiceId);
        out.put("status", 0);
        out.put("isMark", user != null && user.collections.contains(voiceId));
        out.put("isFollow", user != null && user.subscriptions.containsKey(podcastId));
        out.put("playNum", v.get("playNum").getAsInt());
        out.put("type", v.get("type").getAsInt());
        out.put("name", v.get("name").getAsString());
        out.put("coverFile", prefix + "/cover/" + podcastId + ".png");
        out.put("duration", v.get("duration").getAsString());
        out.put("createTime", v.get("createTime").getAsString());
        out.put("createTimeStr", v.get("createTime").getAsString());
        JsonObject p = podcastJson(podcastId);
        out.put("authors", p.get("authors"));
        Map<String, Object> stat = new LinkedHashMap<>();
        List<JsonObject> voiceComments = commentsOf(voiceId);
        stat.put("playCount", v.get("playNum").getAsInt());
        stat.put("commentCount", voiceComments.size());
        int likes = 0;
        for (User u : usersById.values()) if (u.collections.contains(voiceId)) likes++;
        stat.put("likeCount", likes);
        out.put("voiceStat", stat);
        Map<String, Object> track = new LinkedHashMap<>();
        track.put("trackId", voiceId);
        track.put("size", 44 + 16000 * v.get("duration").getAsInt());
        track.put("type", 0);
        // a paid voice is never bought here, so its audio is not handed out
        track.put("mediaFile", paid ? "" : prefix + "/media/" + voiceId + ".wav");
        out.put("voiceTrack", track);
        List<Object> pojoComments = new ArrayList<>();
        for (JsonObject comment : voiceComments) {
            Map<String, Object> cp = new LinkedHashMap<>();
            cp.put("content", comment.get("content").getAsString());
            cp.put("userId", comment.get("userId").getAsString());
            pojoComments.add(cp);
        }
        out.put("comments", pojoComments);
        out.put("showNotes", new ArrayList<>());
        Map<String, Object> brief = new LinkedHashMap<>();
        brief.put("podcastId", podcastId);
        brief.put("name", p.get("name").getAsString());
        brief.put("coverFile", prefix + "/cover/" + podcastId + ".png");
        brief.put("isFollow", user != null && user.subscriptions.containsKey(podcastId));
        out.put("podcastInfo", brief);
        Map<String, Object> relation = new LinkedHashMap<>();
        relation.put("hadBuy", false);
        out.put("userVoiceRelation", relation);
        return out;
    }

    private List<Object> voicesOf(String podcastId, Call c) {
        List<Object> out = new ArrayList<>();
        for (JsonElement v : podcastJson(podcastId).getAsJsonArray("voices")) {
            out.add(voiceInfo(voice(v.getAsJsonObject().get("voiceId").getAsString()), c));
        }
        return out;
    }

    /** The podcast's voices, from the given voice on when the cursor is empty. */
    private Object specifyVoice(Call c) {
        String podcastId = c.param("podcastId");
        String voiceId = c.param("voiceId", "");
        List<Object> voices = voicesOf(podcastId, c);
        int start = 0;
        for (int i = 0; i < voices.size(); i++) {
            if (((Map<?, ?>) voices.get(i)).get("voiceId").equals(voiceId)) start = i;
        }
        return page(c, voices, start);
    }

    private List<Object> tags(Call c) {
        List<Object> out = new ArrayList<>();
        for (JsonElement t : store.getAsJsonArray("tags")) {
            JsonObject tag = t.getAsJsonObject();
            if (tag.has("listed") && !tag.get("listed").getAsBoolean()) continue; // the config's recommend tag: a list of its own
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("name", tag.get("name").getAsString());
            item.put("cover", c.base + "/cover/" + tag.getAsJsonArray("podcasts").get(0).getAsString() + ".png");
            item.put("subName", tag.get("subName").getAsString());
            item.put("podcasts", null);
            out.add(item);
        }
        return out;
    }

    /** PageInfo whose data is the tag with one page of its podcasts, each with its voices. */
    private Object tagInfo(Call c) {
        String name = c.param("tagName");
        for (JsonElement t : store.getAsJsonArray("tags")) {
            JsonObject tag = t.getAsJsonObject();
            if (!tag.get("name").getAsString().equals(name)) continue;
            List<String> ids = new ArrayList<>();
            for (JsonElement id : tag.getAsJsonArray("podcasts")) ids.add(id.getAsString());
            List<Object> podcasts = new ArrayList<>();
            for (String id : ids) {
                Map<String, Object> p = podcast(podcastJson(id), c);
                p.put("voices", voicesOf(id, c));
                podcasts.add(p);
            }
            Map<String, Object> page = page(c, podcasts, null);
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("name", name);
            item.put("cover", c.base + "/cover/" + ids.get(0) + ".png");
            item.put("subName", tag.get("subName").getAsString());
            item.put("podcasts", page.get("data"));
            page.put("data", item);
            return page;
        }
        throw new Failure(NOT_FOUND, "no such tag: " + name);
    }

    private List<Object> banners(Call c) {
        List<Object> out = new ArrayList<>();
        int i = 0;
        for (JsonElement b : store.getAsJsonArray("banners")) {
            JsonObject action = b.getAsJsonObject().deepCopy();
            JsonObject extra = action.getAsJsonObject("extraData");
            for (String key : new String[]{"voiceId", "podcastId", "channelId", "activityId", "batch", "btnDesc", "btnDescLogged", "title"}) {
                if (!extra.has(key)) extra.addProperty(key, "");
            }
            extra.addProperty("hasJoined", c.user != null && c.user.joinedEvents.contains(extra.get("activityId").getAsString()));
            Map<String, Object> banner = new LinkedHashMap<>();
            banner.put("cover", c.base + "/cover/banner" + (i++) + ".png");
            banner.put("action", gson.toJson(action));
            out.add(banner);
        }
        return out;
    }

    // ---------------------------------------------------------------- subscriptions, collections, history

    private Object subscribe(Call c) {
        User user = c.needUser();
        String podcastId = podcastJson(c.param("podcastId")).get("podcastId").getAsString();
        if ("0".equals(c.param("operator"))) {
            user.subscriptions.putIfAbsent(podcastId, System.currentTimeMillis());
        } else {
            user.subscriptions.remove(podcastId);
        }
        return "";
    }

    private List<String> subscribedIds(User user) {
        List<String> ids = new ArrayList<>(user.subscriptions.keySet());
        Collections.reverse(ids);
        return ids;
    }

    private Object collect(Call c) {
        User user = c.needUser();
        String voiceId = voice(c.param("voiceId")).get("voiceId").getAsString();
        if ("0".equals(c.param("operator"))) {
            user.collections.add(voiceId);
        } else {
            user.collections.remove(voiceId);
        }
        return "";
    }

    private Object queryCollect(Call c) {
        List<String> ids = new ArrayList<>(c.needUser().collections);
        Collections.reverse(ids);
        List<Object> voices = new ArrayList<>();
        for (String id : ids) voices.add(voiceInfo(voice(id), c));
        return page(c, voices, null);
    }

    private Object reportHistory(Call c) {
        User user = c.needUser();
        JsonObject v = voice(c.param("voiceId"));
        user.history.remove(v.get("voiceId").getAsString());
        user.history.put(v.get("voiceId").getAsString(), System.currentTimeMillis());
        return "";
    }

    private Object historyList(Call c) {
        User user = c.needUser();
        List<String> ids = new ArrayList<>(user.history.keySet());
        Collections.reverse(ids);
        List<Object> items = new ArrayList<>();
        for (String id : ids) {
            JsonObject v = voice(id);
            Map<String, Object> info = voiceInfo(v, c);
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", String.valueOf(user.history.get(id)));
            item.put("voiceId", id);
            item.put("podcastId", v.get("podcastId").getAsString());
            item.put("voiceName", v.get("name").getAsString());
            item.put("podcastName", podcastJson(v.get("podcastId").getAsString()).get("name").getAsString());
            item.put("voiceCover", info.get("coverFile"));
            item.put("voiceStreamUrl", ((Map<?, ?>) info.get("voiceTrack")).get("mediaFile"));
            item.put("isMark", info.get("isMark"));
            item.put("hadBuy", false);
            item.put("type", info.get("type"));
            item.put("duration", info.get("duration"));
            items.add(item);
        }
        return page(c, items, null);
    }

    /** An empty voiceIds list clears the whole history; otherwise only the given voices. */
    private Object clearHistory(Call c) {
        User user = c.needUser();
        JsonArray ids = c.body.has("voiceIds") ? c.body.getAsJsonArray("voiceIds") : new JsonArray();
        if (ids.isEmpty()) {
            user.history.clear();
        } else {
            for (JsonElement id : ids) user.history.remove(id.getAsString());
        }
        return "";
    }

    /** Voices of the subscribed podcasts not yet listened to. */
    private Object newVoiceCount(User user) {
        int count = 0;
        for (String podcastId : user.subscriptions.keySet()) {
            for (JsonElement v : podcastJson(podcastId).getAsJsonArray("voices")) {
                if (!user.history.containsKey(v.getAsJsonObject().get("voiceId").getAsString())) count++;
            }
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("newVoiceCount", count);
        return out;
    }

    private Object reportListenTime(Call c) {
        User user = c.needUser();
        JsonArray list = c.body.has("list") ? c.body.getAsJsonArray("list") : new JsonArray();
        for (JsonElement item : list) {
            int seconds = item.getAsJsonObject().get("listenSeconds").getAsInt();
            if (seconds > 0) user.totalListenSeconds += seconds;
        }
        return "";
    }

    private Object listenTime(User user) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("totalShowHours", user.totalListenSeconds / 3600);
        out.put("totalShowMinutes", user.totalListenSeconds % 3600 / 60);
        out.put("totalSeconds", user.totalListenSeconds);
        return out;
    }

    // ---------------------------------------------------------------- comments

    private List<JsonObject> commentsOf(String voiceId) {
        List<JsonObject> out = new ArrayList<>();
        synchronized (comments) {
            for (int i = comments.size() - 1; i >= 0; i--) {
                JsonObject comment = comments.get(i);
                if (comment.get("voiceId").getAsString().equals(voiceId)) {
                    JsonObject copy = comment.deepCopy();
                    copy.addProperty("targetId", voiceId);
                    copy.addProperty("userPortrait", "");
                    out.add(copy);
                }
            }
        }
        return out;
    }

    /**
     * A page of a voice's comments. The app sends back whatever cursor it gets, and "" asks for the first page again:
     * the last page's cursor points past the end, where the page is empty.
     */
    private Object commentPage(Call c) {
        List<JsonObject> all = commentsOf(c.param("voiceId"));
        Map<String, Object> page = page(c, all, null);
        if ("".equals(page.get("performance"))) page.put("performance", cursor(all.size()));
        return page;
    }

    /** A comment's date as the app shows it (it shows the text as given). */
    private static String day(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(millis));
    }

    private Object sendComment(Call c) {
        User user = c.needUser();
        String voiceId = voice(c.param("voiceId")).get("voiceId").getAsString();
        String content = c.param("content").trim();
        if (content.isEmpty()) throw new Failure(BAD_REQUEST, "empty comment");
        JsonObject comment = new JsonObject();
        comment.addProperty("voiceId", voiceId);
        comment.addProperty("userId", user.userId);
        comment.addProperty("userName", "用户" + user.phone.substring(user.phone.length() - 4));
        comment.addProperty("content", content);
        comment.addProperty("laudCount", 0);
        comment.addProperty("commentId", String.valueOf(comments.size() + 1));
        comment.addProperty("createTime", day(System.currentTimeMillis()));
        comments.add(comment);
        return "";
    }

    // ---------------------------------------------------------------- configuration

    private Object version(Call c) {
        JsonObject v = store.getAsJsonObject("version");
        String latest = v.get("latestVersion").getAsString();
        String current = c.header("X-LZVERSION");
        boolean isLatest = compareVersions(current, latest) >= 0;
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("version", current);
        out.put("isNeedUpd", !isLatest);
        out.put("updDescription", v.get("updDescription").getAsString());
        out.put("channelId", v.get("channelId").getAsString());
        out.put("isLatestVersion", isLatest);
        out.put("latestVersion", latest);
        return out;
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\D+");
        String[] y = b.split("\\D+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length && !x[i].isEmpty() ? Integer.parseInt(x[i]) : 0;
            int q = i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0;
            if (p != q) return Integer.compare(p, q);
        }
        return 0;
    }

    /** The config of that type, as a JSON string. */
    private Object normalConf(String type) {
        JsonElement conf = store.getAsJsonObject("normalConf").get(type);
        if (conf == null) throw new Failure(NOT_FOUND, "no config of type " + type);
        return gson.toJson(conf);
    }

    private Object event(String id, Call c) {
        User user = c.user;
        for (JsonElement e : store.getAsJsonArray("events")) {
            JsonObject event = e.getAsJsonObject().deepCopy();
            // an empty id asks for the current event: the first of events
            if (!id.isEmpty() && !event.get("id").getAsString().equals(id)) continue;
            id = event.get("id").getAsString();
            event.addProperty("image", c.base + "/cover/" + id + ".png");
            event.addProperty("hasJoined", user != null && user.joinedEvents.contains(id));
            return event;
        }
        Map<String, Object> offline = new LinkedHashMap<>();
        offline.put("id", "0");
        offline.put("batch", "");
        offline.put("btnDesc", "");
        offline.put("btnDescLogged", "");
        offline.put("title", "");
        offline.put("hasJoined", false);
        return offline;
    }

    private Object registerEvent(Call c) {
        User user = c.needUser();
        JsonObject event = (JsonObject) gson.toJsonTree(event(c.param("id"), c));
        if ("0".equals(event.get("id").getAsString())) throw new Failure(NOT_FOUND, "event is offline");
        user.joinedEvents.add(event.get("id").getAsString());
        Map<String, Object> done = new LinkedHashMap<>();
        done.put("registerDoneTitle", event.get("joinedTitle").getAsString());
        done.put("registerDoneContent", event.get("joinedContent").getAsString());
        return done;
    }

    // ---------------------------------------------------------------- live rooms

    private JsonObject live(String channelId) {
        for (JsonElement l : store.getAsJsonArray("lives")) {
            if (l.getAsJsonObject().get("channelId").getAsString().equals(channelId)) return l.getAsJsonObject();
        }
        throw new Failure(NOT_FOUND, "no such live room: " + channelId);
    }

    private long startTime(JsonObject live) {
        long hour = System.currentTimeMillis() / 3600000L * 3600000L;
        return hour + live.get("startOffsetMinutes").getAsLong() * 60000L;
    }

    private long endTime(JsonObject live) {
        return startTime(live) + live.get("lengthMinutes").getAsLong() * 60000L;
    }

    private Set<String> audience(long channelId) {
        return audiences.computeIfAbsent(channelId, k -> new CopyOnWriteArraySet<>());
    }

    /** Who is in a room, counted as the app counts it: the audience and the anchors (the host and the guests on the mic). */
    private int inRoom(long channelId) {
        return audience(channelId).size() + 1 + anchorsOn(channelId).size();
    }

    private Map<String, Object> liveInfo(JsonObject live, Call c) {
        long channelId = live.get("channelId").getAsLong();
        JsonObject p = podcastJson(live.get("podcastId").getAsString());
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("id", channelId);
        out.put("podcastName", p.get("name").getAsString());
        out.put("cover", c.base + "/cover/" + p.get("podcastId").getAsString() + ".png");
        out.put("status", live.get("status").getAsInt());
        out.put("title", live.get("title").getAsString());
        out.put("type", 0);
        out.put("linkId", Long.parseLong(p.get("podcastId").getAsString()));
        out.put("linkType", 1);
        out.put("linkName", p.get("name").getAsString());
        out.put("linkCover", c.base + "/cover/" + p.get("podcastId").getAsString() + ".png");
        out.put("creatorId", live.get("hostUid").getAsLong());
        out.put("startTime", startTime(live));
        out.put("endTime", endTime(live));
        boolean joined = c.user != null && c.user.channelId == channelId;
        out.put("rtmToken", joined ? "rtm-" + channelId + "-" + c.user.sessionKey : "");
        out.put("rtcToken", joined ? "rtc-" + channelId + "-" + c.user.sessionKey : "");
        out.put("doreUid", c.user == null ? 0 : Long.parseLong(c.user.userId));
        out.put("permission", c.user == null ? 0 : 1);
        out.put("doreAppId", store.getAsJsonObject("lzConfig").get("agoraAppId").getAsString());
        out.put("userCount", inRoom(channelId));
        return out;
    }

    private List<Object> liveInfos(Call c) {
        List<Object> out = new ArrayList<>();
        for (JsonElement l : store.getAsJsonArray("lives")) {
            if (l.getAsJsonObject().get("status").getAsInt() == 0) out.add(liveInfo(l.getAsJsonObject(), c));
        }
        return out;
    }

    private Map<String, Object> liveData(JsonObject live, Call c) {
        User user = c.user;
        long channelId = live.get("channelId").getAsLong();
        JsonObject p = podcastJson(live.get("podcastId").getAsString());
        String key = String.valueOf(channelId);
        int reservations = 0;
        for (User u : usersById.values()) if (u.reservations.contains(key)) reservations++;
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("channelId", key);
        out.put("title", live.get("title").getAsString());
        out.put("startTime", startTime(live));
        out.put("endTime", endTime(live));
        out.put("timeStr", "");
        out.put("status", live.get("status").getAsInt());
        out.put("anchorCount", 1 + anchorsOn(channelId).size());
        out.put("userCount", inRoom(channelId));
        out.put("anchorList", anchors(p, c.base));
        out.put("appointmentCount", reservations);
        out.put("appointmentStatus", user != null && user.reservations.contains(key) ? 1 : 0);
        out.put("isCreator", 1);
        Map<String, Object> podcast = new LinkedHashMap<>();
        podcast.put("id", p.get("podcastId").getAsString());
        podcast.put("name", p.get("name").getAsString());
        out.put("podcastInfo", podcast);
        out.put("extraData", null);
        return out;
    }

    private Object liveFeed(Call c) {
        String status = c.param("status", null);
        List<Object> out = new ArrayList<>();
        for (JsonElement l : store.getAsJsonArray("lives")) {
            JsonObject live = l.getAsJsonObject();
            if (live.get("status").getAsInt() == 2) continue; // an ended room is no longer listed
            if (status == null || live.get("status").getAsString().equals(status)) out.add(liveData(live, c));
        }
        return page(c, out, null);
    }

    private List<Object> reservedLives(Call c) {
        List<Object> out = new ArrayList<>();
        for (String id : c.needUser().reservations) out.add(liveData(live(id), c));
        return out;
    }

    /** The podcast's authors with their portraits as links to images this server serves. */
    private static JsonArray anchors(JsonObject p, String base) {
        JsonArray out = new JsonArray();
        for (JsonElement a : p.getAsJsonArray("authors")) {
            JsonObject author = a.getAsJsonObject().deepCopy();
            author.addProperty("portrait", base + "/cover/" + author.get("portrait").getAsString() + ".png");
            out.add(author);
        }
        return out;
    }

    /** status "0" reserves, "1" cancels; the answer is the reservation state now (0 reserved, 1 not). */
    private Object reserve(Call c) {
        User user = c.needUser();
        String channelId = live(c.param("channelId")).get("channelId").getAsString();
        if ("0".equals(c.param("status"))) {
            user.reservations.add(channelId);
        } else {
            user.reservations.remove(channelId);
        }
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("status", user.reservations.contains(channelId) ? 0 : 1);
        return out;
    }

    private Object liveStatusOfPodcast(String podcastId) {
        podcastJson(podcastId);
        for (JsonElement l : store.getAsJsonArray("lives")) {
            JsonObject live = l.getAsJsonObject();
            if (!live.get("podcastId").getAsString().equals(podcastId)) continue;
            long channelId = live.get("channelId").getAsLong();
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("channelId", String.valueOf(channelId));
            out.put("title", live.get("title").getAsString());
            out.put("status", live.get("status").getAsInt());
            out.put("liveTime", String.valueOf(startTime(live)));
            int reservations = 0;
            for (User u : usersById.values()) if (u.reservations.contains(String.valueOf(channelId))) reservations++;
            out.put("appointmentCount", reservations);
            out.put("onlineCount", audience(channelId).size());
            out.put("chatCount", 0);
            out.put("startTime", startTime(live));
            out.put("endTime", endTime(live));
            return out;
        }
        return null;
    }

    private Object joinLive(Call c, String id) {
        User user = c.needUser();
        JsonObject live = live(id);
        if (live.get("status").getAsInt() != 0) throw new Failure(BAD_REQUEST, "the live has not started");
        long channelId = live.get("channelId").getAsLong();
        if (user.channelId != 0 && user.channelId != channelId) audience(user.channelId).remove(user.userId);
        user.channelId = channelId;
        user.speakState = 2;
        audience(channelId).add(user.userId);
        return liveInfo(live, c);
    }

    private Object exitLive(Call c, String id) {
        User user = c.needUser();
        long channelId = live(id).get("channelId").getAsLong();
        audience(channelId).remove(user.userId);
        applicantsOf(channelId).remove(user.userId);
        anchorsOn(channelId).remove(user.userId);
        if (user.channelId == channelId) user.channelId = 0;
        return "";
    }

    private Object keepAlive(Call c, String id) {
        long channelId = live(id).get("channelId").getAsLong();
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("status", live(id).get("status").getAsInt());
        out.put("kickOff", c.user != null && !audience(channelId).contains(c.user.userId));
        return out;
    }

    private Object belongChannel(Call c) {
        User user = c.needUser();
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("channelId", user.channelId);
        out.put("speakState", user.speakState);
        return out;
    }

    private Set<String> applicantsOf(long channelId) {
        return applicants.computeIfAbsent(channelId, k -> new CopyOnWriteArraySet<>());
    }

    private Set<String> anchorsOn(long channelId) {
        return anchorsOnStage.computeIfAbsent(channelId, k -> new CopyOnWriteArraySet<>());
    }

    private Map<String, Object> anchorItem(User user, int role, int speakState, String token) {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("doreUid", Long.parseLong(user.userId));
        out.put("lizhiUid", user.userId);
        out.put("portrait", "");
        out.put("name", "用户" + user.phone.substring(user.phone.length() - 4));
        out.put("userRole", role);
        out.put("speakState", speakState);
        out.put("token", token);
        return out;
    }

    /** How many RTC/RTM tokens the app has asked for again (get_token). */
    public final java.util.concurrent.atomic.AtomicInteger tokenRenewals = new java.util.concurrent.atomic.AtomicInteger();

    private Object token(Call c) {
        User user = c.needUser();
        tokenRenewals.incrementAndGet();
        long channelId = live(c.param("channelId")).get("channelId").getAsLong();
        return anchorItem(user, 2, user.speakState, "rtc-" + channelId + "-" + c.param("type") + "-" + user.sessionKey);
    }

    /** permissionType 0 applies for the mic (as the app sends it), anything else withdraws the application. */
    private Object apply(Call c, String id) {
        User user = c.needUser();
        long channelId = live(id).get("channelId").getAsLong();
        if ("0".equals(c.param("permissionType"))) {
            applicantsOf(channelId).add(user.userId);
            user.speakState = 1;
        } else {
            applicantsOf(channelId).remove(user.userId);
            user.speakState = 2;
        }
        return "";
    }

    private Object anchorList(JsonObject live, String base) {
        long channelId = live.get("channelId").getAsLong();
        JsonObject host = anchors(podcastJson(live.get("podcastId").getAsString()), base).get(0).getAsJsonObject();
        List<Object> out = new ArrayList<>();
        Map<String, Object> hostItem = new LinkedHashMap<>();
        hostItem.put("doreUid", live.get("hostUid").getAsLong());
        hostItem.put("lizhiUid", host.get("id").getAsString());
        hostItem.put("portrait", host.get("portrait").getAsString());
        hostItem.put("name", host.get("name").getAsString());
        hostItem.put("userRole", 1);
        hostItem.put("speakState", 0);
        hostItem.put("token", "");
        out.add(hostItem);
        for (String uid : anchorsOn(channelId)) out.add(anchorItem(usersById.get(uid), 2, usersById.get(uid).speakState, ""));
        return out;
    }

    private Object loopConfig(JsonObject live) {
        Map<String, Object> loop = new LinkedHashMap<>();
        loop.put("refreshInterval", 30);
        loop.put("enable", live.get("status").getAsInt() == 0);
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("keepAliveLoopConfig", loop);
        return out;
    }

    private Object audienceList(Call c, JsonObject live) {
        long channelId = live.get("channelId").getAsLong();
        List<Object> people = new ArrayList<>();
        for (String uid : audience(channelId)) {
            User u = usersById.get(uid);
            Map<String, Object> person = new LinkedHashMap<>();
            person.put("lizhiUid", u.userId);
            person.put("portrait", "");
            person.put("name", "用户" + u.phone.substring(u.phone.length() - 4));
            people.add(person);
        }
        String count = c.param("count", null);
        if (count != null) people = people.subList(0, Math.min(people.size(), Integer.parseInt(count)));
        Map<String, Object> page = page(c, people, null);
        Map<String, Object> audienceData = new LinkedHashMap<>();
        audienceData.put("audienceList", page.get("data"));
        audienceData.put("totalAudienceCount", audience(channelId).size());
        page.put("data", audienceData);
        return page;
    }

    private Object userDetail(Call c) {
        for (String value : c.query.values()) {
            User u = usersById.get(value);
            if (u != null) return anchorItem(u, anchorsOn(u.channelId).contains(u.userId) ? 2 : 3, u.speakState, "");
        }
        throw new Failure(NOT_FOUND, "no such user");
    }

    private Object micState(Call c) {
        User user = c.needUser();
        live(c.param("channelId"));
        user.speakState = Integer.parseInt(c.param("speakState"));
        return "";
    }

    private Object stage(Call c, String id, boolean join) {
        User user = c.needUser();
        long channelId = live(id).get("channelId").getAsLong();
        if (join) {
            applicantsOf(channelId).remove(user.userId);
            anchorsOn(channelId).add(user.userId);
        } else {
            anchorsOn(channelId).remove(user.userId);
        }
        return "";
    }

    // ---------------------------------------------------------------- the host's side of a room
    // The host (not this app) runs a live room; tests and the start command act for the host through these.

    /** A room's RTM message to every listener in it: the envelope the app reads, its kind told by bizType. */
    private void roomMessage(long channelId, int bizType, Object data) {
        Map<String, Object> message = new LinkedHashMap<>();
        message.put("reqId", UUID.randomUUID().toString());
        message.put("reqTime", String.valueOf(System.currentTimeMillis()));
        message.put("msgType", 1);
        message.put("bizType", bizType);
        message.put("channelId", String.valueOf(channelId));
        message.put("data", data);
        String text = gson.toJson(message);
        String from = live(String.valueOf(channelId)).get("hostUid").getAsString();
        for (String uid : new ArrayList<>(audience(channelId))) rtm.send(uid, "channel", String.valueOf(channelId), from, text);
    }

    /** A user's new role in the room (MessageType1): 3 a guest on the mic, 0 back in the audience. */
    private void roleMessage(long channelId, String userId, int role) {
        User u = usersById.get(userId);
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("userRole", role);
        user.put("lizhiUid", Long.parseLong(u.userId));
        user.put("name", "用户" + u.phone.substring(u.phone.length() - 4));
        user.put("portrait", "");
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("needRefreshToken", false);
        data.put("simpleUser", user);
        roomMessage(channelId, 1, data);
    }

    /** The host takes a raised hand onto the mic. */
    public void acceptHand(long channelId, String userId) {
        applicantsOf(channelId).remove(userId);
        anchorsOn(channelId).add(userId);
        roleMessage(channelId, userId, 3);
    }

    /** The host takes a guest off the mic. */
    public void dropFromMic(long channelId, String userId) {
        anchorsOn(channelId).remove(userId);
        roleMessage(channelId, userId, 0);
    }

    /** A line of the host's on the room's public screen (MessageType15). */
    public void say(long channelId, String text) {
        JsonObject p = podcastJson(live(String.valueOf(channelId)).get("podcastId").getAsString());
        JsonObject author = p.getAsJsonArray("authors").get(0).getAsJsonObject();
        Map<String, Object> host = new LinkedHashMap<>();
        host.put("userId", author.get("id").getAsLong());
        host.put("name", author.get("name").getAsString());
        host.put("podcastId", p.get("podcastId").getAsString());
        host.put("podcastName", p.get("name").getAsString());
        host.put("podcastPortrait", getUrl() + "/cover/" + p.get("podcastId").getAsString() + ".png");
        Map<String, Object> line = new LinkedHashMap<>();
        line.put("rollingMsgType", 1);
        line.put("targetUser", host);
        line.put("rollingMsgContent", text);
        roomMessage(channelId, 15, List.of(line));
    }

    /** A manager mutes a guest (MessageType12). */
    public void muteByManager(long channelId, String userId) {
        usersById.get(userId).speakState = 2;
        roomMessage(channelId, 12, userId);
    }

    /** The host puts a listener out: the next keep-alive answers kickOff. */
    public void kick(long channelId, String userId) {
        audience(channelId).remove(userId);
        anchorsOn(channelId).remove(userId);
    }

    /** The host ends the live (status 2, MessageType18 to the room), or starts it again (status 0). */
    public void endLive(long channelId) {
        live(String.valueOf(channelId)).addProperty("status", 2);
        rtc.hostLeaves(String.valueOf(channelId));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("channelId", channelId);
        data.put("closeType", 1);
        data.put("closeReason", "");
        data.put("closeTitle", "直播已结束");
        roomMessage(channelId, 18, data);
    }

    public void startLive(long channelId) {
        JsonObject live = live(String.valueOf(channelId));
        live.addProperty("status", 0);
        rtc.hostPublishes(String.valueOf(channelId), live.get("hostUid").getAsLong());
    }

    /** The RTM token a user signed in with runs out. */
    public void expireRtmToken(String userId) {
        rtm.send(userId, "tokenExpired", "", "", "");
    }

    // ---------------------------------------------------------------- media

    /** A tone of the voice's length: 8 kHz, 16-bit mono PCM in a WAV container, pitch from the voice id. */
    private static byte[] wav(JsonObject voice) {
        int rate = 8000;
        int samples = rate * voice.get("duration").getAsInt();
        double pitch = 220 + Math.abs(voice.get("voiceId").getAsString().hashCode() % 440);
        ByteBuffer b = ByteBuffer.allocate(44 + samples * 2).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + samples * 2);
        b.put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1);
        b.putInt(rate).putInt(rate * 2).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(samples * 2);
        for (int i = 0; i < samples; i++) {
            b.putShort((short) (Math.sin(2 * Math.PI * pitch * i / rate) * 8000));
        }
        return b.array();
    }

    /** A plain cover: one solid square, its colour taken from the name. */
    private static byte[] png(String name) {
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.5f, 0.8f);
        for (int x = 0; x < 64; x++) for (int y = 0; y < 64; y++) image.setRGB(x, y, color.getRGB());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
