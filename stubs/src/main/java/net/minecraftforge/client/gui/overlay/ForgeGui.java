// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraftforge.client.gui.overlay;

/** The HUD handed to overlays; the mod only passes it along. */
public class ForgeGui {}
