// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
// This one stands in for the lobby list service: the four RPC functions that Supabase.java calls.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.Collections;
import java.util.LinkedHashMap;

/** POST /rest/v1/rpc/{host_lobby, heartbeat_lobby, close_lobby, list_lobbies} on 127.0.0.1, kept in memory.
 *  The apikey header must carry the key; a lobby is listed until closed or until no heartbeat came for
 *  {@link #staleMillis}. Start: java standin.LobbyServer [port [key]]. */
public final class LobbyServer implements AutoCloseable {
    /** One hosted lobby; players and seen change with heartbeats. */
    public static final class Lobby {
        final String id, token, version;
        final JsonObject row = new JsonObject();
        volatile long seen;

        Lobby(String id, String token, String version) { this.id = id; this.token = token; this.version = version; }
    }

    public final String key;
    public final long staleMillis;
    /** Listed lobbies by id, oldest first. */
    public final Map<String, Lobby> lobbies = Collections.synchronizedMap(new LinkedHashMap<>());
    private final HttpServer http;

    public LobbyServer(int port, String key, long staleMillis) throws IOException {
        this.key = key;
        this.staleMillis = staleMillis;
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/rest/v1/rpc/", this::call);
        http.start();
    }

    public String url() { return "http://127.0.0.1:" + http.getAddress().getPort(); }

    /** How many players the lobby last reported, or -1 if it is not listed. */
    public int players(String id) {
        Lobby l = lobbies.get(id);
        return l == null ? -1 : l.row.get("players").getAsInt();
    }

    private void call(HttpExchange ex) throws IOException {
        try (ex) {
            if (!key.equals(ex.getRequestHeaders().getFirst("apikey"))) {
                reply(ex, 401, error("Invalid API key"));
                return;
            }
            // PostgREST also serves GET calls to functions declared stable or immutable, but this
            // stub answers 405 to anything other than POST.
            if (!"POST".equals(ex.getRequestMethod())) {
                reply(ex, 405, error("POST only"));
                return;
            }
            String fn = ex.getRequestURI().getPath().substring("/rest/v1/rpc/".length());
            JsonObject b;
            try {
                b = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
                        .getAsJsonObject();
            } catch (RuntimeException e) {
                reply(ex, 400, error("bad JSON body"));
                return;
            }
            long now = System.currentTimeMillis();
            synchronized (lobbies) {
                lobbies.values().removeIf(l -> now - l.seen > staleMillis);
            }
            try {
                switch (fn) {
                    case "host_lobby" -> reply(ex, 200, host(b, ex.getRemoteAddress().getAddress().getHostAddress(), now));
                    case "heartbeat_lobby" -> {
                        Lobby l = owned(b);
                        l.row.addProperty("players", b.get("p_players").getAsInt());
                        l.seen = now;
                        reply(ex, 204, null);
                    }
                    case "close_lobby" -> {
                        lobbies.remove(owned(b).id);
                        System.out.println("[lobby] closed " + b.get("p_id").getAsString());
                        reply(ex, 204, null);
                    }
                    case "list_lobbies" -> {
                        JsonArray out = new JsonArray();
                        String v = b.get("p_version").getAsString();
                        synchronized (lobbies) {
                            lobbies.values().stream().filter(l -> l.version.equals(v)).forEach(l -> out.add(l.row));
                        }
                        reply(ex, 200, out);
                    }
                    default -> reply(ex, 404, error("no function " + fn));
                }
            } catch (IllegalArgumentException | NullPointerException | IllegalStateException | UnsupportedOperationException e) {
                reply(ex, 400, error(e instanceof IllegalArgumentException && e.getMessage() != null
                        ? e.getMessage() : "missing or bad argument"));
            }
        }
    }

    private JsonObject host(JsonObject b, String remote, long now) {
        Lobby l = new Lobby(UUID.randomUUID().toString(), UUID.randomUUID().toString(), b.get("p_version").getAsString());
        String address = b.get("p_address").getAsString();
        l.row.addProperty("id", l.id);
        l.row.addProperty("host_uuid", b.get("p_host_uuid").getAsString());
        l.row.addProperty("host_name", b.get("p_host_name").getAsString());
        l.row.addProperty("address", address.isBlank() ? remote : address);
        l.row.addProperty("port", b.get("p_port").getAsInt());
        l.row.addProperty("privacy", b.get("p_privacy").getAsString());
        l.row.addProperty("party_size", b.get("p_party_size").getAsInt());
        l.row.addProperty("players", 1);
        l.row.add("friend_uuids", b.get("p_friend_uuids").getAsJsonArray());
        l.seen = now;
        lobbies.put(l.id, l);
        System.out.println("[lobby] listed " + l.row);
        JsonObject r = new JsonObject();
        r.addProperty("id", l.id);
        r.addProperty("token", l.token);
        return r;
    }

    /** The lobby named by p_id, if p_token is its token. */
    private Lobby owned(JsonObject b) {
        Lobby l = lobbies.get(b.get("p_id").getAsString());
        if (l == null || !l.token.equals(b.get("p_token").getAsString())) {
            throw new IllegalArgumentException("no such lobby, or not yours");
        }
        return l;
    }

    /**
     * PostgREST error bodies also carry code, details and hint fields, but this stub sends only
     * message.
     */
    private static JsonObject error(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("message", message);
        return o;
    }

    private static void reply(HttpExchange ex, int code, JsonElement body) throws IOException {
        if (body == null) {
            ex.sendResponseHeaders(code, -1);
            return;
        }
        byte[] b = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(code, b.length);
        ex.getResponseBody().write(b);
    }

    @Override
    public void close() { http.stop(0); }

    public static void main(String[] args) throws IOException {
        LobbyServer s = new LobbyServer(args.length > 0 ? Integer.parseInt(args[0]) : 54321,
                args.length > 1 ? args[1] : "standin-key", 60_000);
        System.out.println("LobbyServer: " + s.url() + " key " + s.key + "; in <game dir>/config/selvinia-online.json put"
                + " \"supabaseUrl\": \"" + s.url() + "\", \"supabaseAnonKey\": \"" + s.key + "\"");
    }
}
