// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.client.resources.sounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;

/** The usual sound fields: volume, pitch, position, looping, delay, attenuation, relative. */
public abstract class AbstractSoundInstance implements SoundInstance {
    protected final SoundEvent sound;
    protected final SoundSource source;
    /**
     * Stored but never read in this stub; in the game it picks which variant of the sound plays
     * when the sound is resolved.
     */
    protected final RandomSource random;
    protected float f_119573_ = 1.0F;
    protected float f_119574_ = 1.0F;
    protected double f_119575_, f_119576_, f_119577_;
    protected boolean f_119578_;
    protected int f_119579_;
    protected SoundInstance.Attenuation f_119580_ = SoundInstance.Attenuation.LINEAR;
    protected boolean f_119582_;

    protected AbstractSoundInstance(SoundEvent sound, SoundSource source, RandomSource random) {
        this.sound = sound;
        this.source = source;
        this.random = random;
    }

    @Override
    public ResourceLocation m_7904_() { return sound.location(); }

    @Override
    public SoundSource m_8070_() { return source; }

    @Override
    public boolean isLooping() { return f_119578_; }
}
