package com.selvinia.client.online;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.LevelSettings;

/** Shared drawing for the online menus, and opening, joining and leaving worlds. */
public final class Menus {

  public static final String GAME_NAME = "Tales from the Seed";

  public static final int RED = 0xFFD02020;
  public static final int GREY = 0xFF909090;

  private Menus() {}

  /** The dim menu backdrop. */
  public static void background(GuiGraphics g, int w, int h) {
    background(g, w, h, false);
  }

  /** The menu backdrop: gradients, darkened side edges and the backdrop image across the top.
   *  {@code bright} uses lighter colours. */
  public static void background(GuiGraphics g, int w, int h, boolean bright) {
    if (bright) {
      g.m_280024_(0, 0, w, h, 0xFF2A0606, 0xFF6E0E0E);
      g.m_280024_(0, h / 2, w, h, 0x00000000, 0x70A01010);
      g.m_280024_(0, 0, w, h / 5, 0x60000000, 0x00000000);
    } else {
      g.m_280024_(0, 0, w, h, 0xFF050202, 0xFF140404);
      g.m_280024_(0, h * 2 / 3, w, h, 0x00000000, 0x40600808);
      g.m_280024_(0, 0, w, h / 4, 0xC0000000, 0x00000000);
    }
    // The edge is at least 20 px, otherwise w / 8. With w = 320 it is 40, drawn as 4-px strips.
    int edge = Math.max(20, w / 8);
    for (int i = 0; i < edge; i += 4) {
      // Alpha fades from 0x70 at the border: i = 0 gives 112 and i = 20 of 40 gives 56. The shift
      // puts it in the top byte with black RGB.
      int a = (int) (0x70 * (1f - i / (float) edge));
      g.m_280509_(i, 0, i + 4, h, a << 24);
      g.m_280509_(w - i - 4, 0, w - i, h, a << 24);
    }
    // the backdrop image spans the full width, keeping its aspect ratio
    int wh = w * BACKGROUND_H / BACKGROUND_W;
    // Blending is on only for the image draw, so its alpha shows, and is switched off after.
    RenderSystem.enableBlend();
    g.m_280411_(BACKGROUND, 0, 0, w, wh, 0, 0, BACKGROUND_W, BACKGROUND_H, BACKGROUND_W, BACKGROUND_H);
    RenderSystem.disableBlend();
  }
  public static final net.minecraft.resources.ResourceLocation BACKGROUND =
      com.selvinia.SelviNia.id("textures/gui/menu_background.png");
  /**
   * The backdrop image's size in pixels.
   */
  public static final int BACKGROUND_W = 1599, BACKGROUND_H = 610;

  /** The title wordmark texture and its size. */
  public static final net.minecraft.resources.ResourceLocation TITLE =
      com.selvinia.SelviNia.id("textures/gui/title.png");
  public static final int TITLE_W = 1014, TITLE_H = 158;

  /** A dark box with a thin border. */
  public static void panel(GuiGraphics g, int x, int y, int w, int h) {
    g.m_280509_(x, y, x + w, y + h, 0xB0080303);
    g.m_280509_(x, y, x + w, y + 1, 0xFF7A1A1A);
    g.m_280509_(x, y + h - 1, x + w, y + h, 0xFF3A0C0C);
    g.m_280509_(x, y, x + 1, y + h, 0xFF3A0C0C);
    g.m_280509_(x + w - 1, y, x + w, y + h, 0xFF3A0C0C);
  }

  /** Centered heading at double size with an underline. */
  public static void header(GuiGraphics g, Font font, String text, int cx, int y) {
    centered(g, font, text, cx, y, RED, 2f);
    // Half the underline is the unscaled text width plus 20, capped at 120. A 50-px title gives
    // 70.
    int half = Math.min(120, font.m_92895_(text) + 20);
    g.m_280509_(cx - half, y + 21, cx + half, y + 22, 0xFF5A1414);
  }

  public static void centered(GuiGraphics g, Font font, String text, int cx, int y, int color, float scale) {
    // Push and pop must stay paired. The translate comes before the scale, so the -width/2 offset
    // is scaled too and the text stays centred on cx.
    g.m_280168_().m_85836_();
    g.m_280168_().m_252880_(cx, y, 0);
    g.m_280168_().m_85841_(scale, scale, 1);
    g.m_280056_(font, text, -font.m_92895_(text) / 2, 0, color, true);
    g.m_280168_().m_85849_();
  }

  /** Opens a saved world, or creates it in adventure mode with a random seed if it does not
   *  exist yet. */
  public static void openWorld(Minecraft mc, String slot, boolean cheats) {
    // An existing slot is loaded as it is. Mode, cheats and the random seed apply only when the
    // world is created.
    if (mc.m_91392_().m_78255_(slot)) {
      mc.m_231466_().m_233133_(mc.f_91080_, slot);
      return;
    }
    LevelSettings settings = new LevelSettings(slot, net.minecraft.world.level.GameType.ADVENTURE,
        false, Difficulty.NORMAL, cheats, new net.minecraft.world.level.GameRules(),
        net.minecraft.world.level.WorldDataConfiguration.f_244649_);
    mc.m_231466_().m_233157_(slot, settings, new net.minecraft.world.level.levelgen.WorldOptions(new Random().nextLong(),
            false, false),
        acc -> acc.m_175515_(net.minecraft.core.registries.Registries.f_256729_)
            .m_246971_(net.minecraft.world.level.levelgen.presets.WorldPresets.f_226438_)
            .m_203334_().m_247748_());
  }

  /** Leaves the current world, saving it if it is local, and returns to the title screen. */
  public static void leave(Minecraft mc) {
    // The local/remote choice is fixed before the calls below run.
    boolean local = mc.m_91090_();
    if (mc.f_91073_ != null) mc.f_91073_.m_7462_();
    if (local) mc.m_91320_(new net.minecraft.client.gui.screens.GenericDirtMessageScreen(
        net.minecraft.network.chat.Component.m_237115_("menu.savingLevel")));
    else mc.m_91399_();
    mc.m_91152_(new EvilTitleScreen());
  }

  /** Connects to a listed game; an IPv6 address is bracketed before the port is added. */
  public static void joinGame(net.minecraft.client.gui.screens.Screen from, Supabase.Lobby lobby) {
    com.selvinia.online.LocalLaunch.mode = com.selvinia.online.LocalLaunch.Mode.JOIN;
    // "::1" with port 25565 becomes "[::1]:25565", "example.org" becomes "example.org:25565", and
    // an address that already starts with "[" is left unbracketed.
    String address = lobby.address().contains(":") && !lobby.address().startsWith("[")
        ? "[" + lobby.address() + "]:" + lobby.port() : lobby.address() + ":" + lobby.port();
    net.minecraft.client.gui.screens.ConnectScreen.m_278792_(from, Minecraft.m_91087_(),
        net.minecraft.client.multiplayer.resolver.ServerAddress.m_171864_(address),
        new net.minecraft.client.multiplayer.ServerData(lobby.hostName() + "'s game", address, false), false);
  }

  /** True for a singleplayer world that has not been opened to other players and was not
   *  started for hosting. */
  public static boolean singlePlayer(Minecraft mc) {
    // A world started in HOST mode never counts as singleplayer, even before it is opened.
    return mc.m_91091_()
        && mc.m_91092_() != null
        && !mc.m_91092_().m_6992_()
        && com.selvinia.online.LocalLaunch.mode != com.selvinia.online.LocalLaunch.Mode.HOST;
  }

}
