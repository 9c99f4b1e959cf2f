// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.network.chat;

/** What clicking a chat line does; only its value (e.g. a URL or text to copy) is read. */
public record ClickEvent(String m_130623_) {
}
