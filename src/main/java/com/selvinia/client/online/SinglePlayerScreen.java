/*
 * Lets the player pick 1 to 4 bots with minus and plus buttons, then start a local game. The count
 * lives in the `bots` field and is redrawn from it every frame. Play copies it into LocalLaunch's
 * static fields and opens the world named selvinia_singleplayer through Menus.openWorld.
 */
package com.selvinia.client.online;

import com.selvinia.online.LocalLaunch;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class SinglePlayerScreen extends Screen {

    private final Screen parent;
    private int bots;

    public SinglePlayerScreen(Screen parent) {
        super(Component.m_237113_("Single Player"));
        this.parent = parent;
        // Starts from the last stored LocalLaunch.bots but clamps it into the same 1..4 range the
        // buttons keep, so a stored 0 shows as 1 and a 7 as 4.
        bots = Math.max(1, Math.min(4, LocalLaunch.bots));
    }

    @Override
    protected void m_7856_() {
        int cx = f_96543_ / 2;
        int y = f_96544_ / 2 - 10;

        // Each press moves the count by one and stops at the ends (1 and 4); nothing is redrawn
        // here because m_88315_ reads bots each frame.
        m_142416_(Button.m_253074_(Component.m_237113_("-"), b -> bots = Math.max(1, bots - 1))
                .m_252987_(cx - 70, y, 20, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("+"), b -> bots = Math.min(4, bots + 1))
                .m_252987_(cx + 50, y, 20, 20).m_253136_());

        m_142416_(Button.m_253074_(Component.m_237113_("Play"), b -> play())
                .m_252987_(cx - 100, y + 40, 200, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("Back"), b -> m_7379_())
                .m_252987_(cx - 100, y + 64, 200, 20).m_253136_());
    }

    private void play() {
        // All three LocalLaunch fields are set before Menus.openWorld runs, so they already hold
        // this screen's choice, with privacy fixed to PUBLIC, when the world opens.
        LocalLaunch.mode = LocalLaunch.Mode.SINGLE;
        LocalLaunch.bots = bots;
        LocalLaunch.privacy = LocalLaunch.Privacy.PUBLIC;
        Menus.openWorld(f_96541_, "selvinia_singleplayer", true);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        Menus.background(g, f_96543_, f_96544_);
        Menus.header(g, f_96547_, "SINGLE PLAYER", f_96543_ / 2, f_96544_ / 2 - 72);

        Menus.panel(g, f_96543_ / 2 - 110, f_96544_ / 2 - 36, 220, 128);
        Menus.centered(g, f_96547_, "Bots", f_96543_ / 2, f_96544_ / 2 - 26, Menus.GREY, 1f);
        Menus.centered(g, f_96547_, String.valueOf(bots), f_96543_ / 2, f_96544_ / 2 - 6, -1, 2f);

        // Called after the background, panel and text so whatever super draws lands over them
        // rather than under the panel.
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    @Override
    public void m_7379_() {
        f_96541_.m_91152_(parent);
    }
}
