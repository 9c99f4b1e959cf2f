/*
 * Lists the other players from the connection's player list, sorted by name. Each row gets buttons
 * chosen from the SocialStore and SocialClient state. A blocked player gets only Unblock. Anyone
 * else gets one friend action (Unfriend, Accept and No, a disabled Sent, or Add Friend) plus
 * Block. Each action runs and then rebuilds the screen, so the buttons follow the new state.
 * Drawing uses the same row count and spacing as the buttons, so each name lines up with its
 * buttons.
 */
package com.selvinia.client.online;

import com.selvinia.online.SocialStore;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;

/** The other players in this game, each with the friend and block actions that fit how you stand
 *  with them. */
public class PlayersScreen extends Screen {

  private final List<PlayerInfo> people = new ArrayList<>();
  private static final int ROW = 24;

  public PlayersScreen() { super(Component.m_237113_("Players")); }

  @Override
  protected void m_7856_() {
    people.clear();
    // Null when there is no local player; then no id matches it and everyone in the list is kept.
    java.util.UUID self = f_96541_.f_91074_ != null ? f_96541_.f_91074_.m_20148_() : null;
    if (f_96541_.m_91403_() != null) {
      for (PlayerInfo p : f_96541_.m_91403_().m_105142_()) {
        if (!p.m_105312_().getId().equals(self)) people.add(p);
      }
    }
    // The sort ignores case, so "alex" comes before "Bob".
    people.sort(java.util.Comparator.comparing(p -> p.m_105312_().getName().toLowerCase()));

    int cx = this.f_96543_ / 2;
    // For example, a height of 340 gives (340-100)/24 = 10 rows, and players past the tenth get no
    // row. Even on a very short screen at least one row is shown.
    int rows = Math.max(1, (this.f_96544_ - 100) / ROW);
    for (int i = 0; i < Math.min(rows, people.size()); i++) {
      java.util.UUID id = people.get(i).m_105312_().getId();
      String name = people.get(i).m_105312_().getName();
      int y = 44 + i * ROW;
      // Unblock uses the Block column at cx+80, so blocked and other rows keep that column
      // aligned.
      if (SocialStore.isBlocked(id)) {
        m_142416_(Button.m_253074_(Component.m_237113_("Unblock"),
                b -> act(() -> SocialClient.unblock(id)))
            .m_252987_(cx + 80, y, 70, 20).m_253136_());
      } else {
        if (SocialStore.isFriend(id)) {
          m_142416_(Button.m_253074_(Component.m_237113_("Unfriend"),
                  b -> act(() -> SocialClient.unfriend(id)))
              .m_252987_(cx, y, 76, 20).m_253136_());
        } else if (SocialClient.incoming.containsKey(id)) {
          m_142416_(Button.m_253074_(Component.m_237113_("Accept"),
                  b -> act(() -> SocialClient.accept(id)))
              .m_252987_(cx - 40, y, 56, 20).m_253136_());
          m_142416_(Button.m_253074_(Component.m_237113_("No"),
                  b -> act(() -> SocialClient.decline(id)))
              .m_252987_(cx + 20, y, 56, 20).m_253136_());
        } else if (SocialClient.outgoing.contains(id)) {
          // Disabled: a request already sent has no further action until the other player answers.
          Button sent = m_142416_(Button.m_253074_(Component.m_237113_("Sent"), b -> {})
              .m_252987_(cx, y, 76, 20).m_253136_());
          sent.f_93623_ = false;
        } else {
          m_142416_(Button.m_253074_(Component.m_237113_("Add Friend"),
                  b -> act(() -> SocialClient.request(id)))
              .m_252987_(cx, y, 76, 20).m_253136_());
        }
        m_142416_(Button.m_253074_(Component.m_237113_("Block"),
                b -> act(() -> SocialClient.block(id, name)))
            .m_252987_(cx + 80, y, 70, 20).m_253136_());
      }
    }

    Button shop = m_142416_(Button.m_253074_(Component.m_237113_("Shop"),
            b -> f_96541_.m_91152_(new com.selvinia.client.ShopScreen()))
        .m_252987_(cx - 154, this.f_96544_ - 30, 100, 20).m_253136_());
    // The game state must also be active for the shop to be reachable.
    shop.f_93623_ = com.selvinia.client.ClientState.active()
        && !com.selvinia.client.ClientState.youArePlaying(); // not while you are playing
    m_142416_(Button.m_253074_(Component.m_237113_("Leave Game"), b -> Menus.leave(f_96541_))
        .m_252987_(cx - 50, this.f_96544_ - 30, 100, 20).m_253136_());
    m_142416_(Button.m_253074_(Component.m_237113_("Close"), b -> m_7379_())
        .m_252987_(cx + 54, this.f_96544_ - 30, 100, 20).m_253136_());
  }

  /** A click changes the standing; redraw against the new lists. */
  private void act(Runnable r) {
    r.run();
    this.m_232761_();
  }

  @Override
  public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partial) {
    // A translucent fill instead of the menu backdrop, so the game stays visible behind the list.
    g.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0xC8050202);
    int cx = this.f_96543_ / 2;
    Menus.header(g, this.f_96547_, "PLAYERS", cx, 12);
    Menus.panel(g, cx - 166, 38, 332, this.f_96544_ - 76);

    if (people.isEmpty()) {
      Menus.centered(g, this.f_96547_, "Nobody else is here.", cx, 60, Menus.GREY, 1f);
    }
    // Must match the row count in m_7856_, or names and buttons would fall out of line.
    int rows = Math.max(1, (this.f_96544_ - 100) / ROW);
    for (int i = 0; i < Math.min(rows, people.size()); i++) {
      java.util.UUID id = people.get(i).m_105312_().getId();
      int y = 44 + i * ROW;
      g.m_280509_(cx - 160, y - 2, cx + 154, y + 22, 0x60202020);
      // Blocked names are drawn dull red and friends green. Everyone else is white.
      g.m_280056_(this.f_96547_, people.get(i).m_105312_().getName(), cx - 152, y + 6,
          SocialStore.isBlocked(id) ? 0xFF805050 : SocialStore.isFriend(id) ? 0xFF60FF60 : 0xFFFFFFFF, true);
    }
    super.m_88315_(g, mouseX, mouseY, partial);
  }

  /**
   * Returning false keeps the game running while this screen is open.
   */
  @Override public boolean m_7043_() { return false; }
  /** The players key closes this screen as well. */
  @Override public boolean m_7933_(int keyCode, int scanCode, int mods) {
    // Other keys, such as Escape, fall through to the default handling.
    if (com.selvinia.client.Keys.PLAYERS.m_90832_(keyCode, scanCode)) { m_7379_(); return true; }
    return super.m_7933_(keyCode, scanCode, mods);
  }
}
