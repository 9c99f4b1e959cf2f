// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.client.gui.screens;

/** A loading overlay over everything; the stand-in never shows one. */
public abstract class Overlay {}
