// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.resources.ResourceLocation;

/** An overlay with its id; vanilla ones have no drawing of their own here (null overlay). */
public record NamedGuiOverlay(ResourceLocation id, IGuiOverlay overlay) {}
