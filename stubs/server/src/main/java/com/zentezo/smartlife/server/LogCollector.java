// The log-collection part of the replacement server: the log upload of lzlogan (log_upload, check_log_cmd,
// log_sync_report, log_third_upload), the RDS event upload (/rds/upload) and the UMS analytics posts
// (/v1/postclientdata, /v1/postevent). It keeps what arrives so that a test can read it.
package com.zentezo.smartlife.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Requests are recorded into the public lists for a test to read. Log commands follow a cycle: a
 * test queues one with queueLogCommand, GET /check_log_cmd hands it to the matching deviceId on
 * every poll, and POST /log_sync_report naming its syncId removes it.
 */
public final class LogCollector {
    /** One file that arrived: its query parameters and its bytes. */
    public static final class Upload {
        public final Map<String, String> query;
        public final byte[] body;

        Upload(Map<String, String> query, byte[] body) {
            this.query = query;
            this.body = body;
        }

        /**
         * Decodes the stored bytes as UTF-8; byte runs that are not valid UTF-8 become replacement
         * characters rather than an error.
         */
        public String text() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    /**
     * Each add is synchronized on its list, but a test that iterates one of these lists must hold
     * that list's lock itself.
     */
    public final List<Upload> logUploads = Collections.synchronizedList(new ArrayList<>());
    public final List<Upload> thirdUploads = Collections.synchronizedList(new ArrayList<>());
    /** Each {"syncId","syncStatus"} reported. */
    public final List<JsonObject> syncReports = Collections.synchronizedList(new ArrayList<>());
    public final List<String> rdsLines = Collections.synchronizedList(new ArrayList<>());
    public final List<JsonElement> umsClientData = Collections.synchronizedList(new ArrayList<>());
    public final List<JsonElement> umsEvents = Collections.synchronizedList(new ArrayList<>());
    /** Log commands not yet reported on, each {syncId, time, startTime, endTime, force, deviceId}. */
    private final List<JsonObject> commands = new ArrayList<>();
    /**
     * Incremented before use, so the first command gets "sync-1", the next "sync-2", and so on.
     */
    private final AtomicLong syncIds = new AtomicLong();

    /** Queues a command asking the device to send its logs of [startTime, endTime] (in seconds); returns its syncId. */
    public synchronized String queueLogCommand(String deviceId, long startTime, long endTime, boolean force) {
        JsonObject cmd = new JsonObject();
        String syncId = "sync-" + syncIds.incrementAndGet();
        cmd.addProperty("syncId", syncId);
        // The time is in milliseconds, while startTime and endTime are in seconds as the caller
        // gives them.
        cmd.addProperty("time", System.currentTimeMillis());
        cmd.addProperty("startTime", startTime);
        cmd.addProperty("endTime", endTime);
        cmd.addProperty("force", force);
        cmd.addProperty("deviceId", deviceId);
        commands.add(cmd);
        return syncId;
    }

    /**
     * The reply starts as {"code":0}, and a case that breaks adds its own fields to it; any case
     * that returns has already sent its own non-JSON reply.
     */
    void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = Replies.query(exchange);
        // The whole body is read before dispatch, even for a GET, so the md5 check covers exactly
        // the bytes stored.
        byte[] body = exchange.getRequestBody().readAllBytes();
        String text = new String(body, StandardCharsets.UTF_8);
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        try {
            // The key joins method and path, for example "POST /log_upload"; a GET to that path
            // falls to the 404 default.
            switch (exchange.getRequestMethod() + " " + path) {
                case "POST /log_upload":
                case "POST /log_third_upload":
                    String md5 = query.get("md5");
                    // deviceId is required, but md5 is checked only when present and non-empty,
                    // compared case-insensitively with the lowercase hex digest.
                    if (query.get("deviceId") == null || md5 != null && !md5.isEmpty() && !md5.equalsIgnoreCase(md5(body))) {
                        Replies.bytes(exchange, 400, "text/plain", "deviceId missing or md5 mismatch".getBytes(StandardCharsets.UTF_8));
                        return;
                    }
                    (path.equals("/log_upload") ? logUploads : thirdUploads).add(new Upload(query, body));
                    break;
                case "GET /check_log_cmd":
                    // With no deviceId, nothing matches and the array is empty; unreported
                    // commands come back on every poll.
                    reply.add("cmds", commandsFor(query.get("deviceId")));
                    break;
                case "POST /log_sync_report":
                    // Each element must be an object with a syncId; a bad element throws into the
                    // 400 reply below, but elements before it are already recorded and removed.
                    for (JsonElement state : JsonParser.parseString(text).getAsJsonArray()) {
                        syncReports.add(state.getAsJsonObject());
                        // A syncId that matches no queued command removes nothing.
                        reported(state.getAsJsonObject().get("syncId").getAsString());
                    }
                    break;
                case "POST /rds/upload":
                    // Lines split on "\n" alone keep any trailing "\r"; blank lines, including a
                    // lone "\r", are dropped.
                    for (String line : text.split("\n")) {
                        if (!line.isBlank()) rdsLines.add(line);
                    }
                    break;
                case "POST /v1/postclientdata":
                    // Text that is not JSON throws and becomes a 400 reply; parsed bodies get
                    // "flag":1 in the reply.
                    umsClientData.add(JsonParser.parseString(text));
                    reply.addProperty("flag", 1);
                    break;
                case "POST /v1/postevent":
                    umsEvents.add(JsonParser.parseString(text));
                    reply.addProperty("flag", 1);
                    break;
                default:
                    Replies.bytes(exchange, 404, "text/plain", ("no such endpoint: " + path).getBytes(StandardCharsets.UTF_8));
                    return;
            }
        } catch (RuntimeException e) {
            // The 400 body is the exception's toString, naming its class and message.
            Replies.bytes(exchange, 400, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            return;
        }
        Replies.json(exchange, 200, reply);
    }

    private synchronized JsonArray commandsFor(String deviceId) {
        JsonArray cmds = new JsonArray();
        // The stored command objects themselves go into the array, not copies.
        for (JsonObject cmd : commands) {
            if (cmd.get("deviceId").getAsString().equals(deviceId)) cmds.add(cmd);
        }
        return cmds;
    }

    /** A reported command is done: it is not handed out again. */
    private synchronized void reported(String syncId) {
        // The iterator's remove lets every command with this syncId go without a
        // ConcurrentModificationException.
        for (Iterator<JsonObject> it = commands.iterator(); it.hasNext(); ) {
            if (it.next().get("syncId").getAsString().equals(syncId)) it.remove();
        }
    }

    static String md5(byte[] bytes) {
        try {
            // Signum 1 reads the digest as unsigned, and %032x puts back leading zeros, so a
            // digest starting with 0x0a gives "0a…" and always 32 characters.
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
