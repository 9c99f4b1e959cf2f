// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraftforge.client.event.sound;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraftforge.eventbus.api.Event;

/** A sound is about to play; setting it to null stops it. */
public class PlaySoundEvent extends Event {
    private SoundInstance sound;

    public PlaySoundEvent(SoundInstance sound) { this.sound = sound; }

    public SoundInstance getSound() { return sound; }

    public void setSound(SoundInstance sound) { this.sound = sound; }
}
