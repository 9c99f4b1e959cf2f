package com.selvinia.online;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import com.selvinia.game.Tuning;
import com.selvinia.network.ChatPacket;
import com.selvinia.network.SocialPacket;
import com.selvinia.network.SocialPacket.Kind;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;

import net.minecraft.client.server.IntegratedServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.HttpUtil;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.server.ServerLifecycleHooks;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.ModLoader;
import standin.TestPeer;

/**
 * The online rules on a hosted game: an integrated server opened to others (the stand-in connection on
 * 127.0.0.1), hand-ticked, with joiners as raw protocol clients (TestPeer) since one JVM runs one client.
 */
class OnlineGameTest {
  private static final GameProfile HOST = new GameProfile(UUID.nameUUIDFromBytes("Host".getBytes()), "Host");

  @TempDir Path dir;
  private IntegratedServer server;
  private int port;
  private final LinkedBlockingQueue<Runnable> work = new LinkedBlockingQueue<>();
  private final Executor savedServerThread = SimpleChannel.serverThread;
  private final BiConsumer<ServerPlayer, byte[]> savedToClient = SimpleChannel.toClient;

  /** The host's world, started for hosting and opened on a free port, with the host in it. */
  private void host(LocalLaunch.Privacy privacy, int party) throws Exception {
    ModLoader.gameDir = dir;
    ModLoader.load(Dist.CLIENT);
    resetSocialStore();
    LocalLaunch.mode = LocalLaunch.Mode.HOST;
    LocalLaunch.privacy = privacy;
    LocalLaunch.partySize = party;
    SimpleChannel.serverThread = work::add;
    SimpleChannel.toClient = (p, bytes) -> { }; // the host's own client is not in this test
    server = new IntegratedServer(dir.resolve("world"), HOST, null);
    server.start();
    server.m_6846_().login(HOST);
    assertTrue(server.m_7386_(null, false, HttpUtil.m_13939_()));
    port = server.publishedPort();
  }

  /** SocialStore caches the file of the first game dir it saw; each test has its own. */
  private static void resetSocialStore() throws Exception {
    var f = SocialStore.class.getDeclaredField("data");
    f.setAccessible(true);
    f.set(null, null);
  }

  /** Runs the connections' work, ticking the server after each batch, until the condition holds: the server
   *  ticks only when a connection brought something, so how long a connection takes doesn't change how many
   *  ticks pass (the hello and chat rules count ticks). Fails after 30 seconds. */
  private void until(BooleanSupplier done, String what) throws InterruptedException {
    long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(30);
    while (!done.getAsBoolean() && System.nanoTime() < end) {
      Runnable r = work.poll(50, TimeUnit.MILLISECONDS);
      if (r == null) continue;
      for (; r != null; r = work.poll()) r.run();
      server.tick();
    }
    assertTrue(done.getAsBoolean(), what);
  }

  private void ticks(int n) {
    for (int i = 0; i < n; i++) {
      for (Runnable r; (r = work.poll()) != null; ) r.run();
      server.tick();
    }
  }

  /** A peer that logged in and saw itself in the tab list. */
  private TestPeer join(String name) throws Exception {
    TestPeer p = new TestPeer(port, name);
    until(() -> p.tab.containsKey(p.id()) || p.reason != null, name + " logs in");
    return p;
  }

  @AfterEach
  void stop() {
    if (server != null) server.stop();
    SimpleChannel.serverThread = savedServerThread;
    SimpleChannel.toClient = savedToClient;
    ServerLifecycleHooks.currentServer = null;
    LocalLaunch.mode = LocalLaunch.Mode.NONE;
    LocalLaunch.privacy = LocalLaunch.Privacy.PUBLIC;
    LocalLaunch.partySize = LocalLaunch.MAX_PARTY;
  }

  private static final String OFF = "Commands are off in online games.";

  /** Waits until the server has handled everything the peer sent so far: a command is answered in
   *  order, and in an online game with the refusal. */
  private void sync(TestPeer p) throws InterruptedException {
    int n = p.lines.size();
    p.command("selvinia status");
    until(() -> p.lines.size() > n, p.profile.getName() + "'s frames handled");
    assertEquals(OFF, p.lines.get(n));
  }

  private static UUID id(String name) {
    return UUID.nameUUIDFromBytes(name.getBytes());
  }

  private List<String> online() {
    return server.m_6846_().m_11314_().stream().map(p -> p.m_36316_().getName()).toList();
  }

  @Test
  void joinersTurnedAwayWithTheirReasons() throws Exception {
    host(LocalLaunch.Privacy.FRIENDS, 3);
    SocialStore.addFriend(id("Fran"), "Fran");
    SocialStore.addFriend(id("Finn"), "Finn");
    SocialStore.block(id("Bob"), "Bob");

    TestPeer stranger = join("Sam");
    until(() -> stranger.reason != null, "stranger turned away");
    assertEquals("This game is for the host's friends only.", stranger.reason);
    TestPeer blocked = join("Bob");
    until(() -> blocked.reason != null, "blocked player turned away");
    assertEquals("You can't join this game.", blocked.reason);
    TestPeer fran = join("Fran");
    LocalLaunch.partySize = 2;
    TestPeer finn = join("Finn");
    until(() -> finn.reason != null, "joiner of a full game turned away");
    assertEquals("This game is full.", finn.reason);
    until(() -> fran.tab.keySet().equals(java.util.Set.of(HOST.getId(), id("Fran"))), "Fran's tab list: Host, Fran");
    assertNull(fran.reason);
    assertEquals(List.of("Host", "Fran"), online());

    // Friends of friends: a hello naming one of the host's friends lets a stranger stay; a hello naming
    // nobody the host knows, or no hello within 100 ticks, turns them away.
    LocalLaunch.privacy = LocalLaunch.Privacy.FRIENDS_OF_FRIENDS;
    LocalLaunch.partySize = 5;
    TestPeer known = join("Gil");
    known.send(SocialPacket.hello(List.of(id("Fran"))));
    TestPeer unknown = join("Lee");
    unknown.send(SocialPacket.hello(List.of(UUID.randomUUID())));
    TestPeer silent = join("Sid");
    sync(known);
    until(() -> unknown.reason != null, "hello naming strangers turned away");
    String fof = "This game is for the host's friends and their friends.";
    assertEquals(fof, unknown.reason);
    assertNull(silent.reason);
    ticks(101);
    until(() -> silent.reason != null, "no hello turned away");
    assertEquals(fof, silent.reason);
    assertNull(known.reason);
    assertEquals(List.of("Host", "Fran", "Gil"), online());
  }

  @Test
  void friendRelayChatAndCommandsBetweenPlayers() throws Exception {
    host(LocalLaunch.Privacy.PUBLIC, 5);
    TestPeer a = join("Ann");
    TestPeer b = join("Ben");
    until(() -> a.tab.containsKey(b.id()), "Ann sees Ben in the tab list");

    a.send(SocialPacket.of(Kind.REQUEST, b.id(), ""));
    until(() -> b.social.size() == 1, "request relayed");
    assertSocial(b.social.get(0), Kind.REQUEST, a.id(), "Ann");
    b.send(SocialPacket.of(Kind.ACCEPT, a.id(), ""));
    until(() -> a.social.size() == 1 && b.social.size() == 2, "both told they are friends");
    assertSocial(a.social.get(0), Kind.FRIENDED, b.id(), "Ben");
    assertSocial(b.social.get(1), Kind.FRIENDED, a.id(), "Ann");
    // An accept with no request pending is dropped; a decline answers a pending request; a removal is passed on.
    b.send(SocialPacket.of(Kind.ACCEPT, a.id(), ""));
    sync(b);
    a.send(SocialPacket.of(Kind.REQUEST, b.id(), ""));
    sync(a);
    b.send(SocialPacket.of(Kind.DECLINE, a.id(), ""));
    sync(b);
    a.send(SocialPacket.of(Kind.REMOVE, b.id(), ""));
    until(() -> b.social.size() == 4, "decline and removal relayed");
    assertEquals(2, a.social.size());
    assertSocial(a.social.get(1), Kind.DECLINE, b.id(), "Ben");
    assertSocial(b.social.get(2), Kind.REQUEST, a.id(), "Ann");
    assertSocial(b.social.get(3), Kind.REMOVE, a.id(), "Ann");

    // Chat: filtered, sent to everyone under the speaker's name, one line per 10 ticks per player.
    a.send(ChatPacket.say("you sh1t head"));
    a.send(ChatPacket.say("too soon"));
    sync(a);
    ticks(10);
    a.send(ChatPacket.say("later"));
    until(() -> b.chats.size() == 2 && a.chats.size() == 2, "second line after the gap, to both");
    assertEquals(List.of("you **** head", "later"), b.chats.stream().map(c -> c.text).toList());
    assertEquals(List.of("Ann", "Ann"), b.chats.stream().map(c -> c.name).toList());
    // Commands never ran: each got only the refusal.
    assertTrue(a.lines.stream().allMatch(OFF::equals) && b.lines.stream().allMatch(OFF::equals));

    b.close();
    until(() -> !a.tab.containsKey(b.id()), "Ben leaves Ann's tab list");
    assertEquals(List.of("Host", "Ann"), online());
  }

  private static void assertSocial(SocialPacket p, Kind kind, UUID other, String name) {
    assertEquals(kind + " " + other + " " + name, p.kind + " " + p.other + " " + p.name);
  }

  @Test
  void startedWorldSetsSeatsAndBots() throws Exception {
    ModLoader.gameDir = dir;
    ModLoader.load(Dist.CLIENT);
    LocalLaunch.mode = LocalLaunch.Mode.SINGLE;
    LocalLaunch.bots = 2;
    Tuning.fillWithBots = false;
    server = new IntegratedServer(dir.resolve("solo"), HOST, null);
    server.start();
    assertEquals(3, Tuning.playersPerRound);
    assertTrue(Tuning.fillWithBots);
    String saved = Files.readString(dir.resolve("solo/serverconfig/selvinia-server.toml"));
    server.stop();
    assertTrue(saved.replace(" ", "").contains("playersPerRound=3"), saved);

    LocalLaunch.mode = LocalLaunch.Mode.HOST;
    LocalLaunch.partySize = 4;
    server = new IntegratedServer(dir.resolve("hosted"), HOST, null);
    server.start();
    assertEquals(4, Tuning.playersPerRound);
    LocalLaunch.bots = LocalLaunch.MAX_BOTS;
  }
}
