// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.network.chat;

public interface ComponentContents {
    /** This part's own text, as shown. */
    String text();
}
