// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

/** Vanilla's chat box; the mod swaps it for its own when it opens. */
public class ChatScreen extends Screen {
    public ChatScreen(String initial) { super(Component.m_237113_("Chat")); }
}
