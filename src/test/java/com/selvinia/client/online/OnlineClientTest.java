package com.selvinia.client.online;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvinia.online.LocalLaunch;
import com.selvinia.online.SocialStore;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;
import com.selvinia.network.SocialPacket;
import com.selvinia.online.OnlineServer;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.function.BooleanSupplier;

import net.minecraft.client.gui.screens.DisconnectedScreen;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.HttpUtil;
import net.minecraftforge.network.simple.SimpleChannel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.ClientHost;
import standin.LobbyServer;
import standin.TestClient;
import standin.TestPeer;
import standin.UpnpGateway;

/**
 * The online menus against the stand-in lobby list and router on 127.0.0.1: hosting, finding and joining
 * games, friends. Other players are raw protocol clients (TestPeer), as only one client runs per JVM.
 */
class OnlineClientTest {
  private static final String KEY = "test-key";

  @TempDir Path dir;
  private LobbyServer lobby;
  private UpnpGateway router;
  private TestClient c;

  /** The lobby list and router, the user's config pointing at them, and a client on the title screen. */
  private void start() throws Exception {
    lobby = new LobbyServer(0, KEY, 60_000);
    router = new UpnpGateway(0, 0);
    System.setProperty(Upnp.DISCOVERY_PROPERTY, "127.0.0.1:" + router.discoveryPort());
    Files.createDirectories(dir.resolve("config"));
    Files.writeString(dir.resolve("config/selvinia-online.json"), "{\"supabaseUrl\": \"" + lobby.url()
        + "/\", \"supabaseAnonKey\": \"" + KEY + "\", \"port\": 0, \"upnp\": true}");
    c = new TestClient(dir);
    OnlineConfig.reload();
    var cached = SocialStore.class.getDeclaredField("data"); // the friend file of an earlier game dir
    cached.setAccessible(true);
    cached.set(null, null);
  }

  private static UUID id(String name) {
    return UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8));
  }

  /** Waits for the lobby calls queued so far (one at a time on Supabase.IO), then runs what they posted. */
  private void io() throws Exception {
    Supabase.IO.submit(() -> { }).get(20, TimeUnit.SECONDS);
    c.tick(1);
  }

  private static List<String> chat() {
    return ChatLog.lines().stream().map(l -> l.text().getString()).toList();
  }

  @AfterEach
  void stop() {
    if (c != null) c.close();
    if (lobby != null) lobby.close();
    if (router != null) router.close();
    System.clearProperty(Upnp.DISCOVERY_PROPERTY);
    LocalLaunch.mode = LocalLaunch.Mode.NONE;
    LocalLaunch.privacy = LocalLaunch.Privacy.PUBLIC;
    LocalLaunch.partySize = LocalLaunch.MAX_PARTY;
  }

  @Test
  void hostListsForwardsHeartbeatsAndUnlistsOnLeave() throws Exception {
    start();
    SocialStore.addFriend(id("Ann"), "Ann");
    c.click("Online");
    c.click("Host Game");
    c.click("-");
    c.click("Public");
    c.click("Host");
    c.tickUntil(HostService::hosting, 5, "hosting starts");
    // The countdown is held: the waits on the connection below take however many ticks the machine makes them.
    c.run("selvinia pause true");
    io();
    int port = c.server().publishedPort();
    List<Supabase.Lobby> listed = Supabase.list().get(20, TimeUnit.SECONDS);
    assertEquals(1, listed.size());
    Supabase.Lobby l = listed.get(0);
    assertEquals("Player 127.0.0.1 " + port + " friends 4 1 [" + id("Ann") + "]", l.hostName() + " " + l.address()
        + " " + l.port() + " " + l.privacy() + " " + l.partySize() + " " + l.players() + " " + l.friendUuids());
    assertEquals(port, router.mappings.get(port).internalPort());
    assertTrue(chat().containsAll(List.of("Hosting on port " + port + ": 4 players, friends only.",
        "Your router's port " + port + " was opened automatically.", "Your game is listed in Find Games.")), chat()::toString);

    // A second player joins over the connection: the host's tab list shows them, the heartbeat counts them.
    try (TestPeer peer = new TestPeer(port, "Ann")) {
      pump(() -> c.mc.m_91403_().m_105142_().stream().map(PlayerInfo::m_105312_)
          .anyMatch(p -> p.getId().equals(peer.id())), "Ann in the host's tab list");
      c.tick(300);
      io();
      assertEquals(2, lobby.players(l.id()));

      c.key("players");
      c.tick(1);
      assertTrue(c.drawn().contains("Ann"), c.drawn()::toString);
      c.click("Leave Game");
      io();
      assertTrue(lobby.lobbies.isEmpty());
      assertTrue(router.mappings.isEmpty());
      pump(() -> peer.reason != null, "Ann told the game closed");
      assertEquals("Server closed", peer.reason);
    }

    // Left while hosting still waits its turn on Supabase.IO: what it opens then is closed again.
    CountDownLatch held = new CountDownLatch(1);
    Supabase.IO.execute(() -> { try { held.await(); } catch (InterruptedException e) { } });
    c.click("Online");
    c.click("Host Game");
    c.click("Host");
    c.tickUntil(HostService::hosting, 5, "hosting starts again");
    c.key("players");
    c.tick(1);
    c.click("Leave Game");
    held.countDown();
    io();
    assertTrue(lobby.lobbies.isEmpty(), lobby.lobbies::toString);
    assertTrue(router.mappings.isEmpty(), router.mappings::toString);
  }

  // ---- joining another host's game

  private IntegratedServer host;
  private final LinkedBlockingQueue<Runnable> work = new LinkedBlockingQueue<>();

  /** Runs the host's connection work, ticks the host (if the test has one) and the client, until the
   *  condition holds, however many ticks the connections take; fails after 30 seconds. */
  private void pump(BooleanSupplier done, String what) throws InterruptedException {
    long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(30);
    while (!done.getAsBoolean() && System.nanoTime() < end) {
      for (Runnable r = work.poll(20, TimeUnit.MILLISECONDS); r != null; r = work.poll()) r.run();
      if (host != null) host.tick();
      c.tick(1);
    }
    assertTrue(done.getAsBoolean(), what + "\n" + String.join("\n", ClientHost.screen(c.mc)));
  }

  private ServerPlayer hostPlayer() {
    return host.m_6846_().m_11259_(id("Host"));
  }

  /** The joiner's selvinia-social.json: its friends' and blocked players' names. */
  private String socialFile() throws Exception {
    JsonObject o = JsonParser.parseString(Files.readString(dir.resolve("selvinia-social.json"))).getAsJsonObject();
    return ("friends " + o.getAsJsonObject("friends").asMap().values() + " blocked " + o.getAsJsonObject("blocked").asMap().values()).replace("\"", "");
  }

  /** Opens the players screen afresh (it is built from the lists when it opens). */
  private void playersScreen() {
    if (c.screen() instanceof PlayersScreen) c.key("players");
    c.key("players");
    c.tick(1);
  }

  @Test
  void findGamesJoinFriendsAndPlayersScreen() throws Exception {
    start();
    SocialStore.block(id("Blocky"), "Blocky");
    SocialStore.addFriend(id("Fran"), "Fran");
    GameProfile hostProfile = new GameProfile(id("Host"), "Host");
    host = new IntegratedServer(dir.resolve("hostworld"), hostProfile, null);
    host.start();
    host.tick();
    // No round starts while the menus are tried.
    assertEquals(1, host.runCommand(null, "selvinia pause true", m -> { }));
    host.m_6846_().login(hostProfile);
    SimpleChannel.serverThread = work::add;
    List<byte[]> toHost = new java.util.concurrent.CopyOnWriteArrayList<>();
    SimpleChannel.toClient = (p, bytes) -> toHost.add(bytes); // the host's own client is not in this test
    assertTrue(host.m_7386_(null, false, HttpUtil.m_13939_()));
    for (String[] g : new String[][] {{"Host", "public"}, {"Blocky", "public"}, {"Stranger", "friends"},
        {"Fran", "friends"}, {"Gil", "friends_of_friends"}, {"P1", "public"}, {"P2", "public"}, {"P3", "public"},
        {"P4", "public"}, {"P5", "public"}, {"P6", "public"}}) {
      Supabase.host(id(g[0]).toString(), g[0], g[0].equals("Host") ? host.publishedPort() : 1, "", g[1], 4,
          g[0].equals("Gil") ? List.of(id("Fran").toString()) : List.of());
    }

    // Find Games: a blocked host's game and a stranger's friends-only game are hidden; five rows a page.
    c.click("Online");
    c.click("Find Games");
    io();
    assertTrue(c.drawn().containsAll(List.of("Host's game", "Fran's game", "Gil's game", "P1's game", "P2's game")),
        c.drawn()::toString);
    c.click(">");
    assertEquals(List.of("P3's game", "P4's game", "P5's game", "P6's game"),
        c.drawn().stream().filter(t -> t.endsWith("'s game")).toList());
    c.click("<");
    assertTrue(c.drawn().stream().noneMatch(t -> t.startsWith("Blocky") || t.startsWith("Stranger")));
    // Refresh shows a game listed since.
    Supabase.host(id("Zed").toString(), "Zed", 1, "", "public", 4, List.of());
    c.click("Refresh");
    io();
    c.click(">");
    assertTrue(c.drawn().contains("Zed's game"), c.drawn()::toString);
    c.click("<");
    // The friends screen marks the friend who hosts.
    c.click("Friends");
    io();
    assertTrue(c.drawn().containsAll(List.of("Fran", "in a game -- friends only  1 / 4")), c.drawn()::toString);
    c.click("Back");

    c.click("Join");
    pump(() -> c.mc.f_91074_ != null && host.m_7416_() == 2 && c.mc.m_91403_().m_105142_().size() == 2, "joined");

    // Chat goes through the host, filtered; a typed command is refused.
    c.key("chat");
    c.tick(1);
    c.type("hi you sh1t");
    c.key("enter");
    pump(() -> chat().contains("Player: hi you ****"), "chat line back from the host");

    // Players screen: request, accepted by the host; unfriend; the host's request declined, then accepted;
    // block, unblock. Each change is in selvinia-social.json.
    playersScreen();
    int sent = toHost.size();
    c.click("Add Friend");
    pump(() -> toHost.size() > sent, "request relayed to the host");
    OnlineServer.onSocial(hostPlayer(), SocialPacket.of(SocialPacket.Kind.ACCEPT, c.mc.f_91074_.m_20148_(), ""));
    pump(() -> SocialStore.isFriend(id("Host")), "Host accepted");
    assertEquals("friends [Fran, Host] blocked [Blocky]", socialFile());
    playersScreen();
    c.click("Unfriend");
    assertEquals("friends [Fran] blocked [Blocky]", socialFile());
    OnlineServer.onSocial(hostPlayer(), SocialPacket.of(SocialPacket.Kind.REQUEST, c.mc.f_91074_.m_20148_(), ""));
    pump(() -> SocialClient.incoming.containsKey(id("Host")), "Host's request arrives");
    playersScreen();
    int declines = toHost.size();
    c.click("No");
    pump(() -> toHost.size() > declines, "decline relayed to the host");
    OnlineServer.onSocial(hostPlayer(), SocialPacket.of(SocialPacket.Kind.REQUEST, c.mc.f_91074_.m_20148_(), ""));
    pump(() -> SocialClient.incoming.containsKey(id("Host")), "Host asks again");
    playersScreen();
    c.click("Accept");
    pump(() -> SocialStore.isFriend(id("Host")), "friends after accepting");
    playersScreen();
    c.click("Block");
    assertEquals("friends [Fran] blocked [Blocky, Host]", socialFile());
    c.click("Unblock");
    assertEquals("friends [Fran] blocked [Blocky]", socialFile());

    c.click("Leave Game");
    pump(() -> host.m_7416_() == 1, "left the host's game");

    // A friends-only host turns the stranger away, and the client shows why.
    LocalLaunch.privacy = LocalLaunch.Privacy.FRIENDS;
    c.click("Online");
    c.click("Find Games");
    io();
    c.click("Join");
    pump(() -> c.screen() instanceof DisconnectedScreen, "turned away");
    assertTrue(c.drawn().contains("This game is for the host's friends only."), c.drawn()::toString);
  }

  @AfterEach
  void stopHost() {
    if (host != null) host.stop();
  }
}
