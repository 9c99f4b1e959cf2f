// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** A plain screen showing one message (e.g. while a world saves). */
public class GenericDirtMessageScreen extends Screen {
    public GenericDirtMessageScreen(Component message) { super(message); }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        String text = getTitle().getString();
        g.m_280056_(f_96547_, text, (f_96543_ - f_96547_.m_92895_(text)) / 2, 70, 0xFFFFFFFF, true);
    }

    @Override
    public boolean m_6913_() { return false; }
}
