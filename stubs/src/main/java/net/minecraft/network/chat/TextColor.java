// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

/** An RGB text colour; equal when the RGB value is equal. */
public record TextColor(int value) {
    public static TextColor m_131270_(ChatFormatting format) {
        return new TextColor(format.getColor());
    }
}
