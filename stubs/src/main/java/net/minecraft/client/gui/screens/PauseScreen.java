// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/** The game menu: back to the game. */
public class PauseScreen extends Screen {
    public PauseScreen(boolean showMenu) { super(Component.m_237113_("Game Menu")); }

    @Override
    protected void m_7856_() {
        m_142416_(Button.m_253074_(Component.m_237113_("Back to Game"), b -> f_96541_.m_91152_(null))
                .m_252987_(f_96543_ / 2 - 102, f_96544_ / 4 + 24, 204, 20).m_253136_());
    }
}
