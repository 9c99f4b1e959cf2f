/*
 * Calls lobby-list functions on a Supabase REST RPC endpoint by POSTing JSON. host registers a
 * lobby and returns a Hosted id and token, which heartbeat and close must be given back. list
 * fetches all lobbies as Lobby records on the IO thread. Every call goes through rpc, which
 * rereads OnlineConfig each time and throws IOException when online is not ready or the reply
 * status is 300 or more. host, heartbeat and close block their caller.
 */
package com.selvinia.client.online;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Client for the online lobby list, served through Supabase RPC functions.
 */
public final class Supabase {
    private Supabase() {}

    /** Lobby protocol version sent with hosting and listing. */
    public static final String VERSION = "2";

    /** One lobby as the browser shows it. */
    public record Lobby(String id, String hostUuid, String hostName, String address,
                        int port, String privacy, int partySize, int players,
                        List<String> friendUuids) {}

    /** A lobby we are hosting, and the token that lets us update or close it. */
    public record Hosted(String id, String token) {}

    /**
     * A single daemon thread, so queued calls run one at a time in order and do not keep the JVM
     * alive on exit; it is package-private, so the rest of the package can queue work on it too.
     */
    static final ExecutorService IO = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "SelviNia online");
        t.setDaemon(true);
        return t;
    });

    /** Calls one RPC function and returns its JSON result. */
    private static JsonElement rpc(String function, JsonObject body) throws IOException {
        OnlineConfig cfg = OnlineConfig.get();
        if (!cfg.ready()) throw new IOException("online is not set up");
        // Drops one trailing slash so the base joins "/rest/v1/rpc/" without a doubled slash; only
        // one is removed.
        String base = cfg.supabaseUrl.endsWith("/")
                ? cfg.supabaseUrl.substring(0, cfg.supabaseUrl.length() - 1) : cfg.supabaseUrl;

        HttpURLConnection c = (HttpURLConnection) new URL(base + "/rest/v1/rpc/" + function).openConnection();
        c.setRequestMethod("POST");
        // Connect and read are each capped at 8000 ms, so a stalled server surfaces as an
        // IOException instead of hanging the calling thread.
        c.setConnectTimeout(8000);
        c.setReadTimeout(8000);
        c.setDoOutput(true);
        c.setRequestProperty("apikey", cfg.supabaseAnonKey);
        // The Bearer header is added only for keys with this prefix; any other key goes out only
        // as the apikey header.
        if (cfg.supabaseAnonKey.startsWith("eyJ")) {
            c.setRequestProperty("Authorization", "Bearer " + cfg.supabaseAnonKey);
        }
        c.setRequestProperty("Content-Type", "application/json");
        c.setRequestProperty("Accept", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }

        int code = c.getResponseCode();
        // On status 300 or more the body comes from the error stream, which can be null; it then
        // becomes an empty string and is placed in the exception message.
        InputStream in = code < 300 ? c.getInputStream() : c.getErrorStream();
        String text = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        if (code >= 300) throw new IOException("game list error " + code + ": " + text);
        // An empty or blank reply becomes an empty JsonObject, so heartbeat and close, which
        // ignore the result, need no body back.
        return text.isBlank() ? new JsonObject() : JsonParser.parseString(text);
    }

    // ---------- what the game calls ------------------------------------------

    static Hosted host(String hostUuid, String hostName, int port, String address,
                       String privacy, int partySize, List<String> friendUuids) throws IOException {
        JsonObject b = new JsonObject();
        b.addProperty("p_host_uuid", hostUuid);
        b.addProperty("p_host_name", hostName);
        b.addProperty("p_port", port);
        // A null address is sent as an empty string; friendUuids has no such guard and must not be
        // null, or forEach throws.
        b.addProperty("p_address", address == null ? "" : address);
        b.addProperty("p_privacy", privacy);
        b.addProperty("p_party_size", partySize);
        JsonArray friends = new JsonArray();
        friendUuids.forEach(friends::add);
        b.add("p_friend_uuids", friends);
        b.addProperty("p_version", VERSION);

        JsonObject r = rpc("host_lobby", b).getAsJsonObject();
        // The reply must be an object holding id and token; if either is missing, get returns null
        // and the call throws an unchecked exception rather than IOException.
        return new Hosted(r.get("id").getAsString(), r.get("token").getAsString());
    }

    /**
     * Reports the current player count; the id and token from host identify the lobby, and the
     * reply is ignored.
     */
    static void heartbeat(Hosted h, int players) throws IOException {
        JsonObject b = new JsonObject();
        b.addProperty("p_id", h.id());
        b.addProperty("p_token", h.token());
        b.addProperty("p_players", players);
        rpc("heartbeat_lobby", b);
    }

    static void close(Hosted h) throws IOException {
        JsonObject b = new JsonObject();
        b.addProperty("p_id", h.id());
        b.addProperty("p_token", h.token());
        rpc("close_lobby", b);
    }

    /**
     * The browser's lobby list, fetched off the client thread.
     */
    public static CompletableFuture<List<Lobby>> list() {
        // Runs on IO, not the common pool; a failure is rethrown unchecked with the same message,
        // so the future completes exceptionally and get or join expose it inside a
        // CompletionException.
        return CompletableFuture.supplyAsync(() -> {
            try {
                JsonObject b = new JsonObject();
                b.addProperty("p_version", VERSION);
                JsonElement e = rpc("list_lobbies", b);
                List<Lobby> out = new ArrayList<>();
                for (JsonElement el : e.getAsJsonArray()) {
                    JsonObject o = el.getAsJsonObject();
                    List<String> friends = new ArrayList<>();
                    // friend_uuids may be absent or a non-array such as JSON null, giving an empty
                    // list; every other field is required and throws if missing.
                    if (o.has("friend_uuids") && o.get("friend_uuids").isJsonArray()) {
                        o.getAsJsonArray("friend_uuids").forEach(f -> friends.add(f.getAsString()));
                    }
                    out.add(new Lobby(
                            o.get("id").getAsString(),
                            o.get("host_uuid").getAsString(),
                            o.get("host_name").getAsString(),
                            o.get("address").getAsString(),
                            o.get("port").getAsInt(),
                            o.get("privacy").getAsString(),
                            o.get("party_size").getAsInt(),
                            o.get("players").getAsInt(),
                            friends));
                }
                return out;
            } catch (Exception e) {
                throw new RuntimeException(e.getMessage(), e);
            }
        }, IO);
    }

}
