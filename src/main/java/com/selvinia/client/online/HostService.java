package com.selvinia.client.online;

import com.selvinia.SelviNia;
import com.selvinia.online.LocalLaunch;
import com.selvinia.online.SocialStore;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.util.HttpUtil;

/** Opens the integrated server to other players, lists it in Find Games and, when asked, forwards
 *  the port over UPnP. Only the hosting client runs this. */
public final class HostService {

  /**
   * 20 * 15 = 300 ticks, which at 20 ticks a second is one heartbeat every 15 seconds.
   */
  private static final int HEARTBEAT_TICKS = 20 * 15;

  /**
   * Set from tasks on Supabase.IO and read by tick and stop, so these two are volatile.
   */
  private static volatile @Nullable Supabase.Hosted hosted;
  private static volatile @Nullable Upnp upnp;
  /**
   * -1 means not hosting; hosting() only tests for a positive port.
   */
  private static int port = -1;
  private static int heartbeat;

  private HostService() {}

  public static boolean hosting() { return port > 0; }

  /** Open the just-loaded single-player world to other players, and list it. */
  public static void start(Minecraft mc) {
    IntegratedServer server = mc.m_91092_();
    if (server == null || server.m_6992_() || mc.f_91074_ == null) return;

    OnlineConfig.reload();
    OnlineConfig cfg = OnlineConfig.get();
    E4mc.reset();

    // A configured port of 0 or less picks a free one. If the chosen port will not open, one retry
    // is made on a fresh free port before giving up.
    int p = cfg.port > 0 ? cfg.port : HttpUtil.m_13939_();
    if (!server.m_7386_(null, false, p)) {
      p = HttpUtil.m_13939_();
      if (!server.m_7386_(null, false, p)) {
        ChatLog.info("Could not open your game to other players.", ChatFormatting.RED);
        return;
      }
    }
    port = p;
    // Effectively-final copy so the background task can use it.
    final int openPort = p;

    ChatLog.info("Hosting on port " + p + ": " + LocalLaunch.partySize + " players, "
        + LocalLaunch.privacy.label.toLowerCase() + ".", ChatFormatting.GREEN);

    String hostUuid = mc.f_91074_.m_20148_().toString();
    String hostName = mc.f_91074_.m_36316_().getName();
    // Everything the task needs from the player and the friend list is read here, before it leaves
    // this thread.
    List<String> friends = SocialStore.friends().stream().map(u -> u.toString()).toList();

    Supabase.IO.execute(() -> {
      String address = cfg.publicAddress;
      int listedPort = openPort;
      boolean relayed = false; // a hosted tunnel is already open to the world, so don't forward too

      // With e4mc installed and no address of the host's own, wait up to 30 seconds for the
      // e4mc address and list that one.
      if (E4mc.installed() && (address == null || address.isBlank())) {
        say(mc, "Getting your game an internet address from e4mc...", ChatFormatting.GRAY);
        // 60 tries at 500 ms each is 30 seconds. An interrupt ends the task with no UPnP and no
        // listing.
        for (int i = 0; i < 60 && E4mc.domain() == null; i++) {
          try { Thread.sleep(500); } catch (InterruptedException e) { return; }
        }
        if (E4mc.domain() != null) {
          address = E4mc.domain();
          // With an e4mc address the listing carries 25565, not the local open port.
          listedPort = 25565;
          relayed = true;
          say(mc, "Players anywhere can join through e4mc (" + address + ").", ChatFormatting.GREEN);
        } else {
          say(mc, "e4mc didn't give an address, so only players who can reach your computer"
              + " directly can join.", ChatFormatting.GOLD);
        }
      }

      // UPnP runs even when the list is not configured; only the listing below depends on
      // cfg.ready().
      if (cfg.upnp && !relayed) {
        Upnp router = Upnp.discover(3000);
        if (router != null && router.addTcp(openPort, Menus.GAME_NAME)) {
          // Set only after forwarding succeeded, so stop removes only a port that was opened. If
          // the game was left while this task waited, stop has run already: close the port here.
          if (!keep(openPort, () -> upnp = router)) {
            router.removeTcp(openPort);
            return;
          }
          say(mc, "Your router's port " + openPort + " was opened automatically.", ChatFormatting.GRAY);
        } else {
          say(mc, "Could not open your router's port automatically. Players outside your network"
              + " need port " + openPort + " (TCP) forwarded to this computer.", ChatFormatting.GOLD);
        }
      }

      if (!cfg.ready()) {
        say(mc, "The online game list is not set up (config/selvinia-online.json), so your game"
            + " won't show in Find Games.", ChatFormatting.GOLD);
        return;
      }
      try {
        Supabase.Hosted listing = Supabase.host(hostUuid, hostName, listedPort, address,
            LocalLaunch.privacy.key, LocalLaunch.partySize, friends);
        // Likewise a game left before it was listed is unlisted here (stop closes the port).
        if (!keep(openPort, () -> hosted = listing)) {
          Supabase.close(listing);
          return;
        }
        say(mc, "Your game is listed in Find Games.", ChatFormatting.GREEN);
      } catch (Exception e) {
        SelviNia.LOG.warn("[es] could not list the game: " + e);
        say(mc, "Could not list your game: " + e.getMessage(), ChatFormatting.RED);
      }
    });
  }

  /** Sets a field the task found while the game it started for is still hosted, under the lock
   *  that stop takes; false once that game was left. */
  private static synchronized boolean keep(int openPort, Runnable set) {
    if (port != openPort) return false;
    set.run();
    return true;
  }

  /**
   * The background task posts its messages through mc.execute so ChatLog runs on the client
   * thread.
   */
  private static void say(Minecraft mc, String text, ChatFormatting colour) {
    mc.execute(() -> ChatLog.info(text, colour));
  }

  /** Called every tick: sends a heartbeat for the listed game every HEARTBEAT_TICKS ticks. */
  public static void tick(Minecraft mc) {
    Supabase.Hosted h = hosted;
    IntegratedServer server = mc.m_91092_();
    // The counter only advances while a listing exists, and the first heartbeat follows 300 ticks
    // after it appears.
    if (h == null || server == null || ++heartbeat < HEARTBEAT_TICKS) return;
    heartbeat = 0;
    // The player count is read on this thread, then sent from Supabase.IO.
    int players = server.m_7416_();
    Supabase.IO.execute(() -> {
      try { Supabase.heartbeat(h, players); }
      catch (Exception e) { SelviNia.LOG.warn("[es] heartbeat failed: " + e); }
    });
  }

  /** Remove the listing and close the forwarded port. Safe to call when not hosting. */
  public static synchronized void stop() {
    // Take copies, then clear the fields first, so tick stops sending heartbeats and a second stop
    // returns at once.
    Supabase.Hosted h = hosted;
    Upnp router = upnp;
    int p = port;
    hosted = null;
    upnp = null;
    port = -1;
    heartbeat = 0;
    if (h == null && router == null) return;
    Supabase.IO.execute(() -> {
      try { if (h != null) Supabase.close(h); }
      catch (Exception e) { SelviNia.LOG.warn("[es] could not unlist the game: " + e); }
      // Runs even when unlisting threw, since that exception is caught above.
      if (router != null && p > 0) router.removeTcp(p);
    });
  }
}
