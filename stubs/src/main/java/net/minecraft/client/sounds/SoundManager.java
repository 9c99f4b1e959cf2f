// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.client.sounds;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.resources.sounds.TickableSoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.common.MinecraftForge;

/** Keeps the playing sounds (no audio): tickable ones tick each tick; a looping one plays until
 *  stopped, any other one ends after {@link #LENGTH_TICKS} ticks. */
public class SoundManager {
    private static final org.apache.logging.log4j.Logger LOGGER = org.apache.logging.log4j.LogManager.getLogger();
    public static final int LENGTH_TICKS = 100;

    private final Map<SoundInstance, Integer> playing = new IdentityHashMap<>();

    /** Plays a sound, after Forge's PlaySoundEvent (which may swap it or drop it with null). */
    public void m_120367_(SoundInstance sound) {
        PlaySoundEvent event = new PlaySoundEvent(sound);
        MinecraftForge.EVENT_BUS.post(event);
        SoundInstance s = event.getSound();
        if (s == null || s instanceof TickableSoundInstance t && t.m_7801_()) return;
        LOGGER.debug("Playing sound {} ({})", s.m_7904_(), s.m_8070_());
        playing.put(s, 0);
    }

    public void m_120399_(SoundInstance sound) { playing.remove(sound); }

    /** Stops every sound on the channel (null: all channels). Only the any-sound form (null id) is kept. */
    public void m_120386_(@Nullable ResourceLocation id, @Nullable SoundSource source) {
        if (id != null) return;
        playing.keySet().removeIf(s -> source == null || s.m_8070_() == source);
    }

    public boolean m_120403_(SoundInstance sound) { return playing.containsKey(sound); }

    public List<SoundInstance> playing() { return new ArrayList<>(playing.keySet()); }

    public void tick() {
        for (SoundInstance s : playing()) {
            Integer before = playing.get(s);
            if (before == null) continue;
            int age = before + 1;
            if (s instanceof TickableSoundInstance t) t.m_7788_();
            boolean over = s instanceof TickableSoundInstance t && t.m_7801_() || !s.isLooping() && age > LENGTH_TICKS;
            if (over) playing.remove(s); else playing.put(s, age);
        }
    }
}
