package com.selvinia.online;

import com.selvinia.ESConfig;
import com.selvinia.SelviNia;
import com.selvinia.game.Tuning;
import com.selvinia.network.ChatPacket;
import com.selvinia.network.ESNetwork;
import com.selvinia.network.SocialPacket;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.CommandEvent;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * The server side of the online game: it applies the launch settings,
 * turns player commands off in online games, filters and relays chat,
 * relays friend requests, and turns away players who may not join.
 */
public final class OnlineServer {

  /**
   * How long a joiner has to say hello before they lose their seat.
   */
  private static final int HELLO_TICKS = 100;

  /**
   * Ticks between accepted chat messages per player.
   */
  private static final int CHAT_GAP_TICKS = 10;

  private static final Map<UUID, Integer> awaitingHello = new HashMap<>();
  private static final Map<UUID, String> kicks = new HashMap<>();
  private static final Map<UUID, Integer> lastChat = new HashMap<>();
  /**
   * Relayed requests (requester > target) so an ACCEPT can't be faked out
   * of thin air.
   */
  private static final Set<String> requests = new HashSet<>();

  private OnlineServer() {
  }

  @SubscribeEvent
  public static void onServerStarted(ServerStartedEvent event) {
    int seats = LocalLaunch.seats();
    if (seats < 0) {
      return; // not launched for a single-player round or a hosted game
    }
    // Set the seats before the first round can start, and fill the empty
    // ones with bots.
    apply("playersPerRound", String.valueOf(seats));
    apply("fillWithBots", "true");
    SelviNia.LOG.info("[es] " + LocalLaunch.mode + ": " + seats + " seats");
  }

  private static void apply(String name, String value) {
    String error = Tuning.set(name, value);
    if (error != null) {
      SelviNia.LOG.warn("[es] could not set " + name + ": " + error);
    } else {
      ESConfig.save(name, value);
    }
  }

  @SubscribeEvent
  public static void onServerStopping(ServerStoppingEvent event) {
    awaitingHello.clear();
    kicks.clear();
    lastChat.clear();
    requests.clear();
  }

  /**
   * Players can't run commands in an online game. A single-player round is
   * the player's own world, so there they work.
   */
  @SubscribeEvent
  public static void onCommand(CommandEvent event) {
    CommandSourceStack source = event.getParseResults().getContext().getSource();
    if (source.m_81373_() instanceof ServerPlayer player
        && !LocalLaunch.singlePlayer(source.m_81377_())) {
      event.setCanceled(true);
      player.m_213846_(Component.m_237113_("Commands are off in online games.")
          .m_130940_(ChatFormatting.RED));
    }
  }

  /**
   * The vanilla chat line is cancelled; the words go through onChat and
   * are sent as a ChatPacket instead.
   */
  @SubscribeEvent
  public static void onVanillaChat(ServerChatEvent event) {
    event.setCanceled(true);
    onChat(event.getPlayer(), event.getRawText());
  }

  public static void onChat(ServerPlayer player, String raw) {
    // Section signs start formatting codes, so players can't colour their
    // own lines.
    String text = raw == null ? "" : raw.replace('§', ' ').strip();
    if (text.isEmpty() || text.startsWith("/")) {
      return;
    }
    if (text.length() > ChatPacket.MAX_LENGTH) {
      text = text.substring(0, ChatPacket.MAX_LENGTH);
    }
    MinecraftServer server = player.f_8924_;
    int now = server.m_129921_();
    Integer last = lastChat.get(player.m_20148_());
    if (last != null && now - last < CHAT_GAP_TICKS) {
      return;
    }
    lastChat.put(player.m_20148_(), now);

    String clean = ChatFilter.clean(text);
    String name = player.m_36316_().getName();
    SelviNia.LOG.info("[chat] " + name + ": " + clean);
    ChatPacket packet = new ChatPacket(player.m_20148_(), name, clean);
    for (ServerPlayer p : server.m_6846_().m_11314_()) {
      ESNetwork.toPlayer(p, packet);
    }
  }

  /**
   * The server holds no friend list; it only relays between the two people
   * involved. HELLO carries the joiner's friends for a friends-of-friends
   * game.
   */
  public static void onSocial(ServerPlayer from, SocialPacket packet) {
    MinecraftServer server = from.f_8924_;
    String fromName = from.m_36316_().getName();
    switch (packet.kind) {
      case REQUEST -> {
        ServerPlayer to = server.m_6846_().m_11259_(packet.other);
        if (to != null && to != from) {
          requests.add(from.m_20148_() + ">" + to.m_20148_());
          ESNetwork.toPlayer(to,
              SocialPacket.of(SocialPacket.Kind.REQUEST, from.m_20148_(),
                  fromName));
        }
      }
      case ACCEPT -> {
        ServerPlayer asker = server.m_6846_().m_11259_(packet.other);
        // Only if that exact request was relayed: no one gets added to a
        // friend list they never asked to join.
        if (asker != null
            && requests.remove(asker.m_20148_() + ">" + from.m_20148_())) {
          ESNetwork.toPlayer(asker,
              SocialPacket.of(SocialPacket.Kind.FRIENDED, from.m_20148_(),
                  fromName));
          ESNetwork.toPlayer(from,
              SocialPacket.of(SocialPacket.Kind.FRIENDED, asker.m_20148_(),
                  asker.m_36316_().getName()));
        }
      }
      case DECLINE -> {
        ServerPlayer asker = server.m_6846_().m_11259_(packet.other);
        if (requests.remove(packet.other + ">" + from.m_20148_())
            && asker != null) {
          ESNetwork.toPlayer(asker,
              SocialPacket.of(SocialPacket.Kind.DECLINE, from.m_20148_(),
                  fromName));
        }
      }
      case REMOVE -> {
        ServerPlayer to = server.m_6846_().m_11259_(packet.other);
        if (to != null) {
          ESNetwork.toPlayer(to,
              SocialPacket.of(SocialPacket.Kind.REMOVE, from.m_20148_(),
                  fromName));
        }
      }
      case HELLO -> {
        if (awaitingHello.remove(from.m_20148_()) == null) {
          return; // no hello was expected from this player
        }
        Set<UUID> hostFriends = SocialStore.friends();
        boolean knowsSomeone =
            packet.friends.stream().anyMatch(hostFriends::contains);
        if (!knowsSomeone) {
          kicks.put(from.m_20148_(),
              "This game is for the host's friends and their friends.");
        }
      }
      default -> {
      }
    }
  }

  /**
   * Decides on login whether a joiner may stay; the kick itself happens on
   * the next server tick.
   */
  @SubscribeEvent(priority = EventPriority.HIGH)
  public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
    if (!(event.getEntity() instanceof ServerPlayer player)) {
      return;
    }
    MinecraftServer server = player.f_8924_;
    if (!server.m_129792_() || server.m_7779_(player.m_36316_())) {
      return; // a dedicated server, or the host themselves
    }
    UUID id = player.m_20148_();
    if (SocialStore.isBlocked(id)) {
      kicks.put(id, "You can't join this game.");
    } else if (server.m_7416_() > LocalLaunch.partySize) {
      kicks.put(id, "This game is full.");
    } else if (LocalLaunch.privacy == LocalLaunch.Privacy.FRIENDS
        && !SocialStore.isFriend(id)) {
      kicks.put(id, "This game is for the host's friends only.");
    } else if (LocalLaunch.privacy == LocalLaunch.Privacy.FRIENDS_OF_FRIENDS
        && !SocialStore.isFriend(id)) {
      awaitingHello.put(id, server.m_129921_() + HELLO_TICKS);
    }
  }

  @SubscribeEvent
  public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
    UUID id = event.getEntity().m_20148_();
    awaitingHello.remove(id);
    kicks.remove(id);
    lastChat.remove(id);
    requests.removeIf(r -> r.contains(id.toString()));
  }

  @SubscribeEvent
  public static void onServerTick(TickEvent.ServerTickEvent event) {
    if (event.phase != TickEvent.Phase.END) {
      return;
    }
    MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
    if (server == null) {
      return;
    }
    int now = server.m_129921_();
    var it = awaitingHello.entrySet().iterator();
    while (it.hasNext()) {
      var e = it.next();
      if (now > e.getValue()) {
        kicks.put(e.getKey(),
            "This game is for the host's friends and their friends.");
        it.remove();
      }
    }
    if (kicks.isEmpty()) {
      return;
    }
    // Iterate over a copy: disconnecting a player runs onLogout, which
    // removes from kicks.
    for (var e : new HashMap<>(kicks).entrySet()) {
      ServerPlayer p = server.m_6846_().m_11259_(e.getKey());
      if (p != null) {
        SelviNia.LOG.info("[es] turned away " + p.m_36316_().getName()
            + ": " + e.getValue());
        p.f_8906_.m_9942_(Component.m_237113_(e.getValue()));
      }
    }
    kicks.clear();
  }
}
