// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.sounds;

public enum SoundSource {
    MASTER, MUSIC, HOSTILE, PLAYERS, AMBIENT
}
