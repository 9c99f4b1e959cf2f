// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.client;

public enum CameraType { FIRST_PERSON, THIRD_PERSON_BACK, THIRD_PERSON_FRONT }
