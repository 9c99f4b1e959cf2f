// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

/** Vanilla's title screen; the mod swaps it for its own when it opens. */
public class TitleScreen extends Screen {
    public TitleScreen() { super(Component.m_237113_("Minecraft")); }
}
