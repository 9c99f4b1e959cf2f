// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.client;

import net.minecraft.network.chat.Component;

/** One line held by the chat window. */
public record GuiMessage(Component f_240363_) {}
