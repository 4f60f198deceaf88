// The cloud-config part of the replacement server: POST /config/fetch (the cloudconfig component's
// ConfigurationDataSourceImpl). Each namespace of data.json's "configs" has a version; a set() bumps it.
package com.zentezo.smartlife.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public final class CloudConfigService {
    private final JsonObject namespaces;

    CloudConfigService(JsonObject namespaces) {
        this.namespaces = namespaces;
    }

    /** Sets one value of a namespace (creating it) and raises that namespace's version. */
    public synchronized void set(String namespace, String key, JsonElement value) {
        JsonObject entry = namespaces.getAsJsonObject(namespace);
        if (entry == null) {
            entry = new JsonObject();
            entry.addProperty("version", 0);
            entry.add("configs", new JsonObject());
            namespaces.add(namespace, entry);
        }
        entry.getAsJsonObject("configs").add(key, value);
        entry.addProperty("version", entry.get("version").getAsInt() + 1);
    }

    /**
     * The body {"configKeys":{namespace: version held}} is answered with every namespace the server
     * holds (the client hands each listener its namespace's configs on every fetch): code 0 and the
     * configs, and "changed" telling whether the held version was older. A namespace asked for that
     * the server does not hold gets code 404.
     */
    void handle(HttpExchange exchange) throws IOException {
        JsonObject reply = new JsonObject();
        if (!"POST".equals(exchange.getRequestMethod())) {
            reply.addProperty("rcode", 405);
            reply.addProperty("msg", "POST only");
            Replies.json(exchange, 405, reply);
            return;
        }
        String query = exchange.getRequestURI().getRawQuery();
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonObject held;
        try {
            JsonElement parsed = JsonParser.parseString(text);
            held = parsed.isJsonObject() && parsed.getAsJsonObject().has("configKeys")
                    ? parsed.getAsJsonObject().getAsJsonObject("configKeys") : null;
        } catch (RuntimeException e) {
            held = null;
        }
        if (held == null || query == null || !query.contains("appId=")) {
            reply.addProperty("rcode", 400);
            reply.addProperty("msg", "appId and a configKeys body are needed");
            Replies.json(exchange, 200, reply);
            return;
        }
        JsonObject data = new JsonObject();
        synchronized (this) {
            for (Map.Entry<String, JsonElement> e : namespaces.entrySet()) {
                JsonObject entry = e.getValue().getAsJsonObject();
                int version = entry.get("version").getAsInt();
                JsonObject out = new JsonObject();
                out.addProperty("code", 0);
                out.addProperty("version", version);
                out.addProperty("changed", !held.has(e.getKey()) || held.get(e.getKey()).getAsInt() < version);
                out.add("configs", entry.getAsJsonObject("configs").deepCopy());
                data.add(e.getKey(), out);
            }
        }
        for (String asked : held.keySet()) {
            if (!data.has(asked)) {
                JsonObject out = new JsonObject();
                out.addProperty("code", 404);
                out.addProperty("version", 0);
                data.add(asked, out);
            }
        }
        reply.addProperty("rcode", 0);
        reply.addProperty("msg", "");
        reply.add("data", data);
        Replies.json(exchange, 200, reply);
    }
}
