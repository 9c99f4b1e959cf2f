package com.selvinia.client;

import com.selvinia.character.Characters;
import com.selvinia.character.GameCharacter;
import com.selvinia.game.LifeState;
import com.selvinia.game.Phase;
import com.selvinia.game.Role;
import com.selvinia.network.StatePacket;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

/** Client-side game state: the current {@link StatePacket} plus the cosmetic timers (titles, screen shake,
 *  flashes, the "HE SEES YOU" timer, flares, point pops). */
public final class ClientState {

    /** The latest snapshot from the server. */
    public static StatePacket state = StatePacket.inactive();
    public static int ticks;

    // Big centred line (downed / killed / escaped / results).
    public static String bigText = "";
    public static String smallText = "";
    public static int textColor = 0xFFFFFF;
    public static int textTicks;
    public static int textTotal = 1;

    // Screen flash (damage / stun).
    public static int flashColor;
    public static int flashTicks;
    public static int flashTotal = 1;

    // Screen shake.
    public static float shakeAmount;
    public static int shakeTicks;

    // "HE SEES YOU" reveal on the survivor HUD.
    public static int seenTicks;

    // Flare light surge.
    public static int flareTicks;
    public static int flareTotal = 1;

    /** A fading "+N reason" floating point pop. */
    public record PointPop(int amount, String reason, int born) {}

    public static final List<PointPop> points = new ArrayList<>();
    public static final int POINT_POP_TICKS = 50;

    /** Screenshot the server asked this client to take, or {@code null} if none is pending. */
    @Nullable
    public static String pendingScreenshot;
    public static int screenshotDelay;

    private ClientState() {}

    public static boolean active() { return state.active; }

    public static Phase phase() { return Phase.byId(state.phase); }

    public static boolean inRound() { return active() && phase() == Phase.ROUND; }

    @Nullable
    public static StatePacket.Seat you() {
        // Bounds-checked, so -1 or an index past the seat list gives null instead of throwing.
        return state.you >= 0 && state.you < state.seatList.size() ? state.seatList.get(state.you) : null;
    }

    public static boolean youAreKiller() {
        StatePacket.Seat s = you();
        return s != null && s.role() == Role.KILLER.ordinal();
    }

    public static boolean youArePlaying() {
        StatePacket.Seat s = you();
        return inRound() && s != null && s.state() == LifeState.ALIVE.ordinal();
    }

    /** The seat whose bot entity has this id, or {@code null}. Linear over the seats. */
    @Nullable
    public static StatePacket.Seat seatForEntity(int entityId) {
        // Ignores seat lists while the match is inactive.
        if (!active()) return null;
        for (StatePacket.Seat s : state.seatList) if (s.entityId() == entityId) return s;
        return null;
    }

    public static boolean owns(String characterId) {
        GameCharacter c = Characters.get(characterId);
        // An unknown character id counts as owned, as does a free one.
        return c == null
                || c.free()
                || state.owned.contains(characterId);
    }

    /** Whether the killer should render this seat's bot as revealed -- the reveal power, gated locally. */
    public static boolean revealed(int entityId) {
        // Only a killer in ROUND with revealTicks above zero sees anything, and then only survivor
        // seats.
        if (!inRound() || !youAreKiller() || state.revealTicks <= 0) return false;
        StatePacket.Seat s = seatForEntity(entityId);
        return s != null && s.role() == Role.SURVIVOR.ordinal();
    }

    public static void title(String big, String small, int color, int duration) {
        bigText = big;
        smallText = small;
        textColor = color;
        // Duration has a floor of 1 and the total matches it, so the total is never zero.
        textTicks = Math.max(1, duration);
        textTotal = textTicks;
    }

    public static void flash(int argb, int duration) {
        flashColor = argb;
        // Ticks keep the raw duration, but the total has a floor of 1.
        flashTicks = duration;
        flashTotal = Math.max(1, duration);
    }

    public static void shake(float amount, int duration) {
        shakeAmount = amount;
        shakeTicks = duration;
    }

    public static void popPoints(int amount, String reason) {
        points.add(new PointPop(amount, reason, ticks));
        // At most 6 pops are kept. The oldest is dropped first.
        if (points.size() > 6) points.remove(0);
    }

    public static void tick() {
        ticks++;
        // A pop dies once it is more than 50 ticks old. One born at tick 100 is still shown at 150
        // and is removed at 151.
        points.removeIf(p -> ticks - p.born() > POINT_POP_TICKS);
        if (textTicks > 0) textTicks--;
        if (flashTicks > 0) flashTicks--;
        if (shakeTicks > 0) shakeTicks--;
        if (seenTicks > 0) seenTicks--;
        if (flareTicks > 0) flareTicks--;
    }

    /**
     * The ticks counter, the title strings, pendingScreenshot and screenshotDelay are left as they
     * are.
     */
    public static void reset() {
        state = StatePacket.inactive();
        points.clear();
        textTicks = 0;
        flashTicks = 0;
        shakeTicks = 0;
        seenTicks = 0;
        flareTicks = 0;
    }
}
