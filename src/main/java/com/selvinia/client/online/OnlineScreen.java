/*
 * Shows one of two button layouts on the same screen, picked by hostSettings: the main Online
 * menu, or the host settings with party size and privacy. Switching layouts sets the flag and
 * calls m_232761_, so m_7856_ builds the other set of buttons and m_88315_ draws the matching
 * panel and labels. Host copies the chosen party size and privacy into the static LocalLaunch
 * fields, which HostService.start reads once the world has loaded. It then opens or creates the
 * "selvinia_online" world.
 */
package com.selvinia.client.online;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** The Online menu: host a game with a party size and a privacy setting, or find one to join. */
public class OnlineScreen extends Screen {

  private final Screen parent;
  /**
   * Kept between 2 and 5, and the - and + buttons hold it there: a stored size of 1 starts at 2,
   * and 8 starts at 5.
   */
  private int party = Math.max(2, Math.min(5, com.selvinia.online.LocalLaunch.partySize));
  private com.selvinia.online.LocalLaunch.Privacy privacy = com.selvinia.online.LocalLaunch.privacy;
  private boolean hostSettings;            // true while the host settings are shown
  private Button privacyButton;

  public OnlineScreen(Screen parent) {
    super(Component.m_237113_("Online"));
    this.parent = parent;
    OnlineConfig.reload(); // an edited Supabase url or key lands here, on the next world or screen
  }

  @Override
  protected void m_7856_() {
    int cx = this.f_96543_ / 2, top = this.f_96544_ / 2 - 20;
    if (!hostSettings) {
      // The host settings keep their own party and privacy values until Host is pressed, so Back
      // from them changes nothing in LocalLaunch.
      m_142416_(Button.m_253074_(Component.m_237113_("Host Game"), b -> { hostSettings = true; m_232761_(); })
          .m_252987_(cx - 100, top, 200, 20).m_253136_());
      Button find = m_142416_(Button.m_253074_(Component.m_237113_("Find Games"),
              b -> f_96541_.m_91152_(new FindGamesScreen(this)))
          .m_252987_(cx - 100, top + 24, 200, 20).m_253136_());
      find.f_93623_ = OnlineConfig.get().ready(); // off (not broken) until the Supabase config is filled
      m_142416_(Button.m_253074_(Component.m_237113_("Back"), b -> m_7379_())
          .m_252987_(cx - 100, top + 60, 200, 20).m_253136_());
      return;
    }
    m_142416_(Button.m_253074_(Component.m_237113_("-"), b -> party = Math.max(2, party - 1))
        .m_252987_(cx - 70, top, 20, 20).m_253136_());
    m_142416_(Button.m_253074_(Component.m_237113_("+"), b -> party = Math.min(5, party + 1))
        .m_252987_(cx + 50, top, 20, 20).m_253136_());
    // The label is updated in place through the button, so cycling privacy needs no rebuild.
    privacyButton = m_142416_(Button.m_253074_(Component.m_237113_(privacy.label),
            b -> { privacy = privacy.next(); b.m_93666_(Component.m_237113_(privacy.label)); })
        .m_252987_(cx - 100, top + 40, 200, 20).m_253136_());
    m_142416_(Button.m_253074_(Component.m_237113_("Host"), b -> host())
        .m_252987_(cx - 100, top + 70, 200, 20).m_253136_());
    m_142416_(Button.m_253074_(Component.m_237113_("Back"),
            b -> { hostSettings = false; m_232761_(); })
        .m_252987_(cx - 100, top + 94, 200, 20).m_253136_());
  }

  private void host() {
    // These fields must be set before the world opens, because HostService.start reads partySize
    // and privacy when it begins hosting.
    com.selvinia.online.LocalLaunch.mode = com.selvinia.online.LocalLaunch.Mode.HOST;
    com.selvinia.online.LocalLaunch.partySize = party;
    com.selvinia.online.LocalLaunch.privacy = privacy;
    Menus.openWorld(f_96541_, "selvinia_online", false);
  }

  @Override
  public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partial) {
    Menus.background(g, this.f_96543_, this.f_96544_);
    int cx = this.f_96543_ / 2;
    Menus.header(g, this.f_96547_, hostSettings ? "HOST GAME" : "ONLINE", cx, this.f_96544_ / 2 - 84);
    // the host settings need a taller panel
    if (hostSettings) {
      // With top at h/2-20, the host buttons reach h/2+94 and the bots line sits at h/2+100, so
      // this panel runs from h/2-46 to h/2+118. The main panel only needs to cover h/2-20 to
      // h/2+60.
      Menus.panel(g, cx - 110, this.f_96544_ / 2 - 46, 220, 164);
    } else {
      Menus.panel(g, cx - 110, this.f_96544_ / 2 - 30, 220, 100);
    }
    if (hostSettings) {
      Menus.centered(g, this.f_96547_, "Players in your party", cx, this.f_96544_ / 2 - 36, Menus.GREY, 1f);
      Menus.centered(g, this.f_96547_, String.valueOf(party), cx, this.f_96544_ / 2 - 16, 0xFFFFFFFF, 2f);
      Menus.centered(g, this.f_96547_, "Who can join", cx, this.f_96544_ / 2 + 10, Menus.GREY, 1f);
      Menus.centered(g, this.f_96547_, "Empty seats are filled with bots.", cx, this.f_96544_ / 2 + 100, Menus.GREY, 1f);
    }
    if (!OnlineConfig.get().ready()) {
      Menus.centered(g, this.f_96547_,
          "Find Games is off until config/selvinia-online.json has your Supabase URL and key.",
          cx, this.f_96544_ - 20, 0xFFFFB040, 1f);
    }
    // Called after the backdrop and panel so the buttons are drawn over them.
    super.m_88315_(g, mouseX, mouseY, partial);
  }

  @Override
  public void m_7379_() { f_96541_.m_91152_(parent); }
}
