// The RTM part of the replacement server: the messages a live room gets (Agora RTM, not served, is stood in by
// stubs/java/io/agora/rtm, which signs in (GET /rtm/login?uid=) and fetches them here). Each RTM user has a queue; GET /rtm/poll?uid=
// waits up to 10 s for what is queued and answers a JSON array of {kind: channel|peer|tokenExpired, channel,
// from, text}.
package com.zentezo.smartlife.server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public final class RtmRelay {
    private final Map<String, BlockingQueue<Map<String, String>>> queues = new ConcurrentHashMap<>();
    private final Gson gson = new Gson();

    private BlockingQueue<Map<String, String>> queue(String uid) {
        return queues.computeIfAbsent(uid, k -> new LinkedBlockingQueue<>());
    }

    void send(String uid, String kind, String channel, String from, String text) {
        Map<String, String> message = new LinkedHashMap<>();
        message.put("kind", kind);
        message.put("channel", channel);
        message.put("from", from);
        message.put("text", text);
        queue(uid).add(message);
    }

    void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String uid = query == null ? "" : query.replaceFirst("^.*uid=([^&]*).*$", "$1");
        List<Map<String, String>> out = new ArrayList<>();
        // GET /rtm/login?uid= answers at once: the sign-in round trip the client waits for
        if (!exchange.getRequestURI().getPath().endsWith("/login")) try {
            Map<String, String> first = queue(uid).poll(10, TimeUnit.SECONDS);
            if (first != null) {
                out.add(first);
                queue(uid).drainTo(out);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        byte[] body = gson.toJson(out).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(body);
        }
    }
}
