// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/** A sound to play: what, on which channel, how loud and where. */
public interface SoundInstance {
    enum Attenuation { NONE, LINEAR }

    static RandomSource m_235150_() { return RandomSource.create(); }

    /** The sound's id. */
    ResourceLocation m_7904_();

    SoundSource m_8070_();

    boolean isLooping();

    default boolean m_7784_() { return false; }
}
