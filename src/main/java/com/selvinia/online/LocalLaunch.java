package com.selvinia.online;

import net.minecraft.server.MinecraftServer;

/**
 * What mode this server was started for.
 */
public final class LocalLaunch {

  public enum Mode {NONE, SINGLE, HOST, JOIN}

  public enum Privacy {
    PUBLIC("Public", "public"),
    FRIENDS("Friends only", "friends"),
    FRIENDS_OF_FRIENDS("Friends of friends", "friends_of_friends");

    public final String label;
    public final String key;

    Privacy(String label, String key) {
      this.label = label;
      this.key = key;
    }

    public Privacy next() {
      return values()[(ordinal() + 1) % values().length];
    }

    public static Privacy fromKey(String key) {
      for (Privacy p : values()) {
        if (p.key.equals(key)) {
          return p;
        }
      }
      return PUBLIC;
    }
  }

  public static final int MIN_BOTS = 1;
  public static final int MAX_BOTS = 4;

  public static final int MIN_PARTY = 2;
  public static final int MAX_PARTY = 5;

  public static volatile Mode mode = Mode.NONE;
  /**
   * Bots put in a single-player round, 1-4.
   */
  public static volatile int bots = MAX_BOTS;
  /**
   * Party capacity to apply to a started host server, 2-5.
   */
  public static volatile int partySize = MAX_PARTY;
  /**
   * Who may join a hosted game.
   */
  public static volatile Privacy privacy = Privacy.PUBLIC;

  private LocalLaunch() {
  }

  /**
   * True for an integrated single-player world that is not open to LAN
   * and was not launched to host a game.
   */
  public static boolean singlePlayer(MinecraftServer server) {
    return server.m_129792_() && !server.m_6992_()
        && mode != LocalLaunch.Mode.HOST;
  }

  /**
   * The party size the launched server should come up with: the host's
   * choice for a hosted game, you-plus-the-bots for a single-player round,
   * and nothing at all (-1) otherwise.
   */
  public static int seats() {
    return switch (mode) {
      case HOST -> partySize;
      case SINGLE -> bots + 1;
      default -> -1;
    };
  }
}
