// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.GuiMessage;
import net.minecraft.network.chat.Component;

/** The chat window's history, newest first, keeping the last 100 lines. */
public class ChatComponent {
    private final List<GuiMessage> messages = new ArrayList<>();

    public void addMessage(Component message) {
        messages.add(0, new GuiMessage(message));
        while (messages.size() > 100) messages.remove(messages.size() - 1);
    }
}
