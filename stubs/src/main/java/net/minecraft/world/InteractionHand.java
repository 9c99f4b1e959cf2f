// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.world;

public enum InteractionHand { MAIN_HAND, OFF_HAND }
