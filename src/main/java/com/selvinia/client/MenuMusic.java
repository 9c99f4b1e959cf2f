package com.selvinia.client;

import com.selvinia.reg.ESSounds;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.sounds.SoundSource;

/**
 * The main-menu theme. It loops while a screen is open with no level
 * loaded and no overlay showing; vanilla's music is stopped in favour of
 * it when it starts.
 */
public final class MenuMusic {

    private MenuMusic() {}

    /** Null while the theme is not playing. */
    @Nullable private static Track playing;

    /** The looping theme instance. */
    private static final class Track extends AbstractSoundInstance {
        Track() {
            super(ESSounds.LAST_STAND.get(), SoundSource.MUSIC, SoundInstance.m_235150_());
            f_119578_ = true;
            f_119579_ = 0;
            f_119573_ = 0.8F;
            f_119582_ = true;
            f_119580_ = Attenuation.NONE;
        }
    }

    /** Called every client tick; starts or stops the theme. */
    public static void tick(Minecraft mc) {
        // All three conditions must hold, so a change in any one of them stops the theme on the
        // next tick.
        boolean want = mc.f_91073_ == null && mc.f_91080_ != null && mc.m_91265_() == null;
        SoundManager sounds = mc.m_91106_();
        // The playing check means the theme starts once each time it becomes wanted, not on every
        // tick; an instance the sound engine stopped (music volume at zero) is started afresh.
        if (want && (playing == null || !sounds.m_120403_(playing))) {
            // Stop vanilla's music before starting the theme.
            sounds.m_120386_(null, SoundSource.MUSIC);
            playing = new Track();
            sounds.m_120367_(playing);
        } else if (!want && playing != null) {
            // A level loaded, the screen closed or an overlay came up.
            sounds.m_120399_(playing);
            // Cleared so the next start builds a fresh instance instead of replaying the stopped
            // one.
            playing = null;
        }
    }

    /** Whether the theme is the music right now. */
    public static boolean active() {
        return playing != null;
    }

    /** Whether the given sound is the theme instance. */
    public static boolean isOurs(@Nullable SoundInstance sound) {
        // Compared by identity, so another instance of the same sound does not count.
        return sound != null && sound == playing;
    }
}
