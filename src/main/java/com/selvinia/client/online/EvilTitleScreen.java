package com.selvinia.client.online;

import com.selvinia.online.LocalLaunch;
import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.OptionsScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** The title screen: the game's logo over the main menu buttons. */
public class EvilTitleScreen extends Screen {
    public EvilTitleScreen() {
        super(Component.m_237113_(Menus.GAME_NAME));
        // Coming back to the title screen clears the launch mode.
        LocalLaunch.mode = LocalLaunch.Mode.NONE;
    }

    @Override
    protected void m_7856_() {
        int cx = f_96543_ / 2;
        // Three rows 22 px apart, then Options and Quit side by side at +72, each 73 wide with a 4
        // px gap.
        int y = f_96544_ / 2 + 26;
        m_142416_(Button.m_253074_(Component.m_237113_("Single Player"), b -> f_96541_.m_91152_(new SinglePlayerScreen(this)))
            .m_252987_(cx - 75, y, 150, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("Online"), b -> f_96541_.m_91152_(new OnlineScreen(this)))
            .m_252987_(cx - 75, y + 22, 150, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("How to Play"), b -> f_96541_.m_91152_(new TutorialScreen(this)))
            .m_252987_(cx - 75, y + 44, 150, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("Options"), b -> f_96541_.m_91152_(new OptionsScreen(this, f_96541_.f_91066_)))
            .m_252987_(cx - 75, y + 72, 73, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("Quit"), b -> f_96541_.m_91395_())
            .m_252987_(cx + 2, y + 72, 73, 20).m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        Menus.background(g, f_96543_, f_96544_, true);
        int cx = f_96543_ / 2;

        int tw = Math.min(f_96543_ - 20, 360);
        // For example, a width of 360 gives 360 * 158 / 1014 = 56 px tall, using integer division.
        int th = tw * Menus.TITLE_H / Menus.TITLE_W; // the title's aspect ratio
        // The title's bottom sits 10 px below the middle. On short screens ty is clamped to 6 px
        // from the top, where the title can overlap the panel.
        int ty = Math.max(6, f_96544_ / 2 + 10 - th);
        // Blend is on only for this blit, so the image's transparent parts show the background.
        RenderSystem.enableBlend();
        g.m_280411_(Menus.TITLE, cx - tw / 2, ty, tw, th, 0, 0, Menus.TITLE_W, Menus.TITLE_H, Menus.TITLE_W, Menus.TITLE_H);
        RenderSystem.disableBlend();

        // The panel is 8 px wider than the buttons on each side, starts 8 px above the first row
        // and ends 8 px below the Options/Quit row.
        Menus.panel(g, cx - 83, f_96544_ / 2 + 18, 166, 108);

        // Drawn after the panel so the buttons sit on top.
        super.m_88315_(g, mouseX, mouseY, partialTick);

        g.m_280056_(f_96547_, "v1.0.0", 4, f_96544_ - 12, 0xff505050, false);
    }

    @Override
    public boolean m_6913_() {
        return false;
    }
}
