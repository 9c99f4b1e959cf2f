// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.world.entity;

public enum HumanoidArm { LEFT, RIGHT }
