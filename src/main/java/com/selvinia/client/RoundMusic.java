package com.selvinia.client;

import com.selvinia.game.LifeState;
import com.selvinia.game.Phase;
import com.selvinia.network.StatePacket;
import com.selvinia.reg.ESSounds;

import java.util.EnumMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.registries.RegistryObject;

/**
 * The round's music. Layers fade toward target volumes rather than cutting:
 * ambient calm, the killer nearby, a chase, a one-off last stand, the end
 * track once exits are listed, and the intermission track between rounds.
 *
 * Terror arrives as a number, so the "killer nearby" threshold uses
 * hysteresis: a killer hovering at the edge does not flip the music back
 * and forth.
 */
public final class RoundMusic {

    private RoundMusic() {}

    /** Each track belongs to exactly one moment of the round. */
    private enum Track {
        AMBIENT(ESSounds.AMBIENT, SoundSource.AMBIENT, true, 0.55F),
        NEAR(ESSounds.KILLER_NEAR, SoundSource.HOSTILE, true, 0.75F),
        CHASE(ESSounds.CHASE, SoundSource.HOSTILE, true, 0.85F),
        LAST_STAND(ESSounds.LAST_STAND, SoundSource.AMBIENT, false, 0.9F),
        INTERMISSION(ESSounds.INTERMISSION, SoundSource.AMBIENT, true, 0.75F),
        /** Plays while the round state lists exits. */
        END(ESSounds.END, SoundSource.AMBIENT, true, 0.9F);

        final RegistryObject<SoundEvent> event;
        final SoundSource source;
        final boolean loop;
        /** The track's own level. */
        final float volume;

        Track(RegistryObject<SoundEvent> event, SoundSource source, boolean loop, float volume) {
            this.event = event;
            this.source = source;
            this.loop = loop;
            this.volume = volume;
        }
    }

    /**
     * A state change only ever adjusts a target volume; the instance eases
     * there tick by tick.
     */
    private static final class Layer extends AbstractTickableSoundInstance {

        /** Where this layer is heading, in its own terms; 0 means fading out. */
        private float target;
        private int age;

        Layer(Track track) {
            super(track.event.get(), track.source, SoundInstance.m_235150_());
            f_119578_ = track.loop;
            f_119579_ = 0;
            f_119573_ = 0.02F;
            f_119582_ = true;
            f_119580_ = Attenuation.NONE;
            f_119575_ = f_119576_ = f_119577_ = 0;
        }

        @Override
        public boolean m_7784_() {
            // Layers start nearly silent and fade in.
            return true;
        }

        @Override
        public void m_7788_() {
            age++;
            // Ease toward the target. A layer that has faded out stops and
            // frees its channel rather than holding silence.
            f_119573_ += (target - f_119573_) * (target > f_119573_ ? 0.05F : 0.06F);
            if (target <= 0.0F && f_119573_ < 0.03F) {
                m_119609_();
            }
        }

        /**
         * Finished once stopped, or once the sound manager no longer plays
         * it after a 40-tick grace period.
         */
        boolean gone(SoundManager sounds) {
            // A stopped layer counts as gone at any age. The 40-tick wait stops a layer the
            // manager has not yet begun from looking finished.
            return m_7801_() || age > 40 && !sounds.m_120403_(this);
        }
    }

    /** What is playing, keyed by track. */
    private static final Map<Track, Layer> PLAYING = new EnumMap<>(Track.class);

    /** Whether the last stand track already played. */
    private static boolean lastStandPlayed;

    /** Whether the killer is in earshot, with the hysteresis to leave it. */
    private static boolean near;

    /** Whether the last tick owned the music. */
    private static boolean ownedLastTick;

    /** Called every client tick; fades layers toward what the round state wants. */
    public static void tick(Minecraft mc, @Nullable StatePacket.Seat you) {
        SoundManager sounds = mc.m_91106_();
        boolean inRound = ClientState.inRound();
        // Intermission counts only outside a round, so the two are never both true.
        boolean intermission = !inRound && intermission();
        boolean owns = inRound || intermission;
        Map<Track, Float> want = new EnumMap<>(Track.class);
        // Vanilla music is stopped only on the tick ownership begins, not on every owned tick.
        if (owns && !ownedLastTick) {
            // Taking over the music: stop vanilla's stream.
            sounds.m_120386_(null, SoundSource.MUSIC);
        }
        if (intermission) {
            want.put(Track.INTERMISSION, Track.INTERMISSION.volume);
        }
        // Once exits are listed the end track replaces every other round cue, an unplayed last
        // stand included.
        if (inRound && !ClientState.state.exits.isEmpty()) {
            want.put(Track.END, Track.END.volume);
        } else if (inRound) {
            StatePacket state = ClientState.state;
            // A last stand counts as spent once its layer has cleared.
            Layer lastStandLayer = PLAYING.get(Track.LAST_STAND);
            // Only a layer that was still wanted counts. A last stand faded out by the end track
            // is not marked as spent.
            if (lastStandLayer != null && lastStandLayer.target > 0.0F && lastStandLayer.gone(sounds)) {
                lastStandPlayed = true;
            }
            // Only alive or downed players get the chase and nearby cues.
            boolean playing = you != null
                    && (you.state() == LifeState.ALIVE.ordinal()
                    || you.state() == LifeState.DOWNED.ordinal());
            // Hysteresis: near starts above 0.18 terror and ends at 0.08 or below, so a terror of
            // 0.12 keeps whatever near already was. A chase clears near, so after a chase terror
            // must pass 0.18 again.
            near = playing && !state.chased
                    && state.terror > (near ? 0.08F : 0.18F);
            // Priority order is last stand, then chase, then near, then ambient. Exactly one round
            // cue is wanted at a time.
            if (state.lastStand && !lastStandPlayed) {
                want.put(Track.LAST_STAND, Track.LAST_STAND.volume);
            } else if (playing && state.chased) {
                want.put(Track.CHASE, Track.CHASE.volume);
            } else if (near) {
                want.put(Track.NEAR, Track.NEAR.volume);
            } else {
                want.put(Track.AMBIENT, Track.AMBIENT.volume);
            }
        } else {
            // Reset outside a round, intermission included, so each round gets its own last stand.
            lastStandPlayed = false;
            near = false;
        }
        // This is set from ownership, not from the round alone, so moving from intermission into a
        // round does not stop vanilla music a second time.
        ownedLastTick = owns;

        for (Track t : Track.values()) {
            Layer layer = PLAYING.get(t);
            // An unwanted track gets target 0, which fades any existing layer out until it stops
            // itself.
            float target = want.getOrDefault(t, 0.0F);
            // A finished layer is dropped before the start check, so a track wanted again gets a
            // new instance on the same tick.
            if (layer != null && layer.gone(sounds)) {
                // A finished layer is dropped so it can be started again.
                PLAYING.remove(t);
                layer = null;
            }
            if (target > 0.0F && layer == null) {
                // Starts quiet and fades in.
                layer = new Layer(t);
                PLAYING.put(t, layer);
                sounds.m_120367_(layer);
            }
            if (layer != null) {
                layer.target = target;
            }
        }
    }

    /** Whether the round cues are the music right now; the rest must stand down. */
    public static boolean ownsTheMusic() {
        return ClientState.inRound() || intermission();
    }

    private static boolean intermission() {
        return ClientState.active() && ClientState.phase() == Phase.INTERMISSION;
    }

    /** Stops every layer immediately and resets the round's music state. */
    public static void stopNow() {
        SoundManager sounds = Minecraft.m_91087_().m_91106_();
        for (Layer layer : PLAYING.values()) {
            sounds.m_120399_(layer);
        }
        PLAYING.clear();
        lastStandPlayed = false;
        near = false;
        // Reset so the next owned tick stops vanilla music again.
        ownedLastTick = false;
    }
}
