// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.ChatComponent;

/** The in-game HUD; here it holds the chat window. */
public class Gui {
    protected final Minecraft minecraft;
    private final ChatComponent chat;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
        this.chat = new ChatComponent();
    }

    public ChatComponent m_93076_() { return chat; }
}
