// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.network.chat;

public record Style(TextColor m_131135_, ClickEvent m_131182_) {
    public static final Style EMPTY = new Style(null, null);
}
