package com.selvinia.network;

import com.selvinia.character.Characters;
import com.selvinia.character.GameCharacter;
import com.selvinia.client.ClientPackets;
import com.selvinia.game.Arena;
import com.selvinia.game.GameManager;
import com.selvinia.game.LifeState;
import com.selvinia.game.Participant;
import com.selvinia.game.Phase;
import com.selvinia.game.Tuning;
import com.selvinia.map.ExitGate;
import com.selvinia.map.MapLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server -> client: a full snapshot of the game state, not a delta.
 *
 * It is built for one viewer, because part of it depends on who is reading it: the cooldown row,
 * stamina and downed timers are the viewer's own, the chase meter is the worst survivor's for the
 * killer and the viewer's own otherwise, reveal markers go to the killer only, and coins and owned
 * characters are the viewer's. The viewer is therefore part of {@link #build}'s input.
 */
public final class StatePacket {

    /** Someone waiting to be dealt in, in queue order, with how many rounds they have waited. */
    public record QueueRow(String name, int waits) {
    }

    /** {@code active=false} means there is no game; nothing else is written to the wire then. */
    public boolean active;
    public int phase;
    public int phaseTicks;
    public int phaseLength;
    public int roundNumber;
    /** Ticks left in the round. */
    public int roundRemaining;
    public int roundLength;
    /** Ticks until the killer is released, 0 if already released or not in a round. */
    public int releaseTicks;
    public String mapName = "";
    public int lobbyCount;
    public int seats;
    public boolean bots;
    public boolean paused;
    /** The first few entries of the waiting queue, in queue order. */
    public final List<QueueRow> queue = new ArrayList<>();

    /**
     * These must stay distinct powers of two and below 256, since they are ORed together and sent
     * as one byte.
     */
    public static final int FLAG_BLOCKING = 1;
    public static final int FLAG_STUNNED = 2;
    public static final int FLAG_LOCKED = 4;

    public record Seat(String name, int role, int state, float hp, float maxHp, int lives,
                       int entityId, String character, int flags, boolean bot, int skill,
                       int downedTicks, int reviveTicks) {
    }

    /** Who is in the cast. {@code entityId} lets the client find the entity in its own world, -1 if none. */
    public final List<Seat> seatList = new ArrayList<>();

    /** Index into {@link #seatList} of the viewer, or -1. */
    public int you = -1;

    /** The viewer's own four cooldowns, ticks remaining; {@code max} lets the icons fill down. */
    public final int[] cooldowns = new int[4];
    public final int[] cooldownMax = new int[4];
    /** Downed ticks left for the viewer. */
    public int downedTicks;
    public int downedTotal;
    public int stunTicks;
    public int invulnerableTicks;
    public float stamina;
    public float staminaMax;
    public boolean exhausted;

    /** The viewer's chase meter. Killers see the highest meter among survivors still in play. */
    public float terror;
    public boolean chased;
    /** The viewer's remaining reveal ticks. */
    public int revealTicks;

    /** A labelled world position for the client to mark. */
    public record Marker(double x, double y, double z, String label) {
    }

    /** The exit gates currently open. */
    public final List<Marker> exits = new ArrayList<>();

    /** Killer only: where the survivors still in play are while a reveal is active. */
    public final List<Marker> reveals = new ArrayList<>();
    /** Markers over downed participants. */
    public final List<Marker> downed = new ArrayList<>();

    public String winner = "";
    public final List<String> results = new ArrayList<>();

    public int points;
    public int coins;
    public boolean lastStand;
    public String tier = "";
    public int finalPoints;
    public int coinsEarned;
    public final List<String> bonuses = new ArrayList<>();

    /** Shop characters this viewer owns, by id. */
    public final List<String> owned = new ArrayList<>();

    /** An empty, inactive packet ("no game"). */
    public static StatePacket inactive() {
        return new StatePacket();
    }

    public static StatePacket build(GameManager g, ServerPlayer viewer) {
        StatePacket s = new StatePacket();
        s.active = true;
        s.phase = g.phase().ordinal();
        // Clamped at zero so a negative phase count is never put on the wire.
        s.phaseTicks = Math.max(0, g.phaseTicks());
        s.phaseLength = g.phaseLength();
        s.roundNumber = g.roundNumber();
        s.roundRemaining = g.roundRemaining();
        s.roundLength = g.roundLength();
        if (g.phase() == Phase.ROUND) {
            // The wait before the killer's release, floored at zero. If Tuning.ticks gives 300 and
            // 120 ticks have elapsed, 180 is sent; from 300 elapsed on it stays 0. Outside ROUND
            // it keeps its default 0.
            s.releaseTicks = Math.max(0, Tuning.ticks(Tuning.killerReleaseSeconds) - g.roundElapsed());
        }
        s.mapName = g.mapName();
        s.lobbyCount = g.lobbyPlayers().size();
        s.seats = Tuning.playersPerRound;
        s.bots = Tuning.fillWithBots || Tuning.botsOnlyRounds;
        s.paused = g.paused;
        for (String[] row : g.queuePreview()) {
            // Only the first six queue entries are sent; the client never sees the rest of the
            // queue.
            if (s.queue.size() >= 6) {
                break;
            }
            // row[1] must be a decimal integer, or parseInt throws and the whole snapshot fails to
            // build.
            s.queue.add(new QueueRow(row[0], Integer.parseInt(row[1])));
        }

        int index = 0;
        for (Participant p : g.participants()) {
            LivingEntity e = p.entity(g.server());
            // Each state sets its own bit so the three can be combined and later tested one by
            // one. The result must fit the single byte it is encoded into.
            int flags = (p.vitals.shieldTicks > 0 ? FLAG_BLOCKING : 0)
                    | (p.vitals.stunTicks > 0 ? FLAG_STUNNED : 0)
                    | (p.lockedIn ? FLAG_LOCKED : 0);
            // skill is -1 for humans and entityId is -1 when no entity is found; both rely on sign
            // surviving the encoding.
            s.seatList.add(new Seat(p.name, p.role.ordinal(), p.vitals.state.ordinal(),
                (float) p.vitals.hp, (float) p.vitals.maxHp, p.vitals.lives,
                e != null ? e.m_19879_() : -1, p.characterId, flags,
                p.bot, p.bot ? p.skill.ordinal() : -1,
                p.vitals.downedTicks, p.reviveProgress));

            // Downed markers are sent to every viewer.
            if (p.vitals.state == LifeState.DOWNED && e != null) {
                // Seconds are rounded up so a marker never reads 0s while time remains: 21 ticks
                // shows 2s, 20 shows 1s, 1 shows 1s.
                s.downed.add(new Marker(e.m_20185_(), e.m_20186_() + 1.4, e.m_20189_(),
                    p.name + " " + ((p.vitals.downedTicks + 19) / 20) + "s"));
            }

            // The viewer's own seat: fill in the personal fields. Bots never match a viewer.
            if (!p.bot && viewer.m_20148_().equals(p.playerId)) {
                // If the viewer holds no seat, you stays -1 and every personal field keeps its
                // default. Coins and owned characters are still filled in below.
                s.you = index;
                // Both participant arrays must hold at least four entries, or arraycopy throws.
                System.arraycopy(p.cooldowns, 0, s.cooldowns, 0, 4);
                System.arraycopy(p.cooldownMax, 0, s.cooldownMax, 0, 4);
                s.downedTicks = p.vitals.downedTicks;
                s.downedTotal = p.vitals.downedTotal;
                s.stunTicks = p.vitals.stunTicks;
                s.invulnerableTicks = p.vitals.invulnerableTicks;
                s.stamina = (float) p.vitals.stamina;
                s.staminaMax = (float) Tuning.staminaMax;
                s.exhausted = p.vitals.exhausted;
                // terror starts at 0 and chased at false, so a killer with no survivor in play
                // sees an empty meter.
                if (p.isKiller()) {
                    for (Participant other : g.survivors()) {
                        if (other.vitals.inPlay()) {
                            s.terror = Math.max(s.terror, other.terror);
                            s.chased |= other.chased;
                        }
                    }
                } else {
                    s.terror = p.terror;
                    s.chased = p.chased;
                }
                s.revealTicks = p.revealTicks;
                s.points = p.points;
                s.tier = p.tier;
                s.finalPoints = p.finalPoints;
                s.coinsEarned = p.coinsEarned;
                s.bonuses.addAll(p.bonusLabels);

                // Survivors with no entity, or no longer in play, get no marker.
                if (p.isKiller() && p.revealTicks > 0) {
                    for (Participant other : g.survivors()) {
                        LivingEntity oe = other.entity(g.server());
                        if (oe != null && other.vitals.inPlay()) {
                            s.reveals.add(new Marker(oe.m_20185_(), oe.m_20186_() + oe.m_20206_() + 0.4,
                                oe.m_20189_(), other.name));
                        }
                    }
                }
            }
            index++;
        }

        // Open exits are sent throughout the round, not only after the killer's release.
        MapLayout layout = g.layout();
        // Exits are sent only in ROUND and only when a layout exists. Open gate names the layout
        // does not know are skipped.
        if (layout != null && g.phase() == Phase.ROUND) {
            for (String name : g.openGates()) {
                ExitGate gate = layout.exit(name);
                if (gate != null) {
                    Vec3 m = Arena.feet(g.mapOrigin(), gate.markerX, gate.markerZ);
                    s.exits.add(new Marker(m.f_82479_, m.f_82480_ + 1.0, m.f_82481_, "EXIT"));
                }
            }
        }

        // Outside RESULTS the winner stays empty and results stay empty.
        if (g.phase() == Phase.RESULTS) {
            s.winner = g.winner();
            s.results.addAll(g.results());
        }
        s.lastStand = g.lastStand();
        s.coins = g.coins(viewer);

        for (GameCharacter c : Characters.shop()) {
            if (g.owns(viewer, c)) {
                s.owned.add(c.id);
            }
        }
        return s;
    }

    /**
     * The write order here is the wire format. decode must read the same fields in the same order
     * with the same length limits; a single mismatch shifts every later field.
     */
    public static void encode(StatePacket s, FriendlyByteBuf buf) {
        buf.writeBoolean(s.active);
        // An inactive packet is a single false boolean.
        if (!s.active) {
            return;
        }
        buf.m_130130_(s.phase);
        buf.m_130130_(s.phaseTicks);
        buf.m_130130_(s.phaseLength);
        buf.m_130130_(s.roundNumber);
        // roundRemaining is the one timer written with writeInt, and decode reads it with readInt;
        // change both sides together.
        buf.writeInt(s.roundRemaining);
        buf.m_130130_(s.roundLength);
        buf.m_130130_(s.releaseTicks);
        buf.m_130072_(s.mapName, 64);
        buf.m_130130_(s.lobbyCount);
        buf.m_130130_(s.seats);
        buf.writeBoolean(s.bots);
        buf.writeBoolean(s.paused);
        buf.m_130130_(s.queue.size());
        for (QueueRow r : s.queue) {
            buf.m_130072_(r.name(), 64);
            buf.m_130130_(r.waits());
        }

        buf.m_130130_(s.seatList.size());
        for (Seat seat : s.seatList) {
            buf.m_130072_(seat.name(), 64);
            // writeByte keeps only the low 8 bits, and readByte gives them back signed. A skill of
            // -1 therefore returns as -1, but any byte field above 127 comes back negative.
            buf.writeByte(seat.role());
            buf.writeByte(seat.state());
            buf.writeFloat(seat.hp());
            buf.writeFloat(seat.maxHp());
            buf.writeByte(seat.lives());
            buf.writeInt(seat.entityId());
            buf.m_130072_(seat.character(), 64);
            buf.writeByte(seat.flags());
            buf.writeBoolean(seat.bot());
            buf.writeByte(seat.skill());
            buf.m_130130_(seat.downedTicks());
            buf.m_130130_(seat.reviveTicks());
        }
        // Written as a full int so -1, "no seat", survives.
        buf.writeInt(s.you);
        // Exactly four cooldown pairs, matching the fixed array length on both sides.
        for (int i = 0; i < 4; i++) {
            buf.m_130130_(s.cooldowns[i]);
            buf.m_130130_(s.cooldownMax[i]);
        }
        buf.m_130130_(s.downedTicks);
        buf.m_130130_(s.downedTotal);
        buf.m_130130_(s.stunTicks);
        buf.m_130130_(s.invulnerableTicks);
        buf.writeFloat(s.stamina);
        buf.writeFloat(s.staminaMax);
        buf.writeBoolean(s.exhausted);
        buf.writeFloat(s.terror);
        buf.writeBoolean(s.chased);
        buf.m_130130_(s.revealTicks);

        // The three marker lists go in this fixed order, which decode repeats.
        writeMarkers(buf, s.exits);
        writeMarkers(buf, s.reveals);
        writeMarkers(buf, s.downed);

        buf.m_130072_(s.winner, 128);
        buf.m_130130_(s.results.size());
        for (String line : s.results) {
            buf.m_130072_(line, 256);
        }
        buf.m_130130_(s.points);
        buf.m_130130_(s.coins);
        buf.writeBoolean(s.lastStand);
        // The tier string is limited to 8 characters, and decode uses the same limit.
        buf.m_130072_(s.tier, 8);
        buf.m_130130_(s.finalPoints);
        buf.m_130130_(s.coinsEarned);
        buf.m_130130_(s.bonuses.size());
        for (String b : s.bonuses) {
            buf.m_130072_(b, 64);
        }
        buf.m_130130_(s.owned.size());
        for (String id : s.owned) {
            buf.m_130072_(id, 64);
        }
    }

    /**
     * Reads into a fresh packet. When the first boolean is false, every other field keeps its
     * default, the same as inactive().
     */
    public static StatePacket decode(FriendlyByteBuf buf) {
        StatePacket s = new StatePacket();
        s.active = buf.readBoolean();
        if (!s.active) {
            return s;
        }
        s.phase = buf.m_130242_();
        s.phaseTicks = buf.m_130242_();
        s.phaseLength = buf.m_130242_();
        s.roundNumber = buf.m_130242_();
        s.roundRemaining = buf.readInt();
        s.roundLength = buf.m_130242_();
        s.releaseTicks = buf.m_130242_();
        s.mapName = buf.m_130136_(64);
        s.lobbyCount = buf.m_130242_();
        s.seats = buf.m_130242_();
        s.bots = buf.readBoolean();
        s.paused = buf.readBoolean();
        int queue = buf.m_130242_();
        for (int i = 0; i < queue; i++) {
            s.queue.add(new QueueRow(buf.m_130136_(64), buf.m_130242_()));
        }

        int seats = buf.m_130242_();
        for (int i = 0; i < seats; i++) {
            s.seatList.add(new Seat(buf.m_130136_(64), buf.readByte(), buf.readByte(),
                buf.readFloat(), buf.readFloat(), buf.readByte(), buf.readInt(),
                buf.m_130136_(64), buf.readByte(), buf.readBoolean(), buf.readByte(),
                buf.m_130242_(), buf.m_130242_()));
        }
        s.you = buf.readInt();
        for (int i = 0; i < 4; i++) {
            s.cooldowns[i] = buf.m_130242_();
            s.cooldownMax[i] = buf.m_130242_();
        }
        s.downedTicks = buf.m_130242_();
        s.downedTotal = buf.m_130242_();
        s.stunTicks = buf.m_130242_();
        s.invulnerableTicks = buf.m_130242_();
        s.stamina = buf.readFloat();
        s.staminaMax = buf.readFloat();
        s.exhausted = buf.readBoolean();
        s.terror = buf.readFloat();
        s.chased = buf.readBoolean();
        s.revealTicks = buf.m_130242_();

        readMarkers(buf, s.exits);
        readMarkers(buf, s.reveals);
        readMarkers(buf, s.downed);

        s.winner = buf.m_130136_(128);
        int results = buf.m_130242_();
        for (int i = 0; i < results; i++) {
            s.results.add(buf.m_130136_(256));
        }
        s.points = buf.m_130242_();
        s.coins = buf.m_130242_();
        s.lastStand = buf.readBoolean();
        s.tier = buf.m_130136_(8);
        s.finalPoints = buf.m_130242_();
        s.coinsEarned = buf.m_130242_();
        int bonuses = buf.m_130242_();
        for (int i = 0; i < bonuses; i++) {
            s.bonuses.add(buf.m_130136_(64));
        }
        int owned = buf.m_130242_();
        for (int i = 0; i < owned; i++) {
            s.owned.add(buf.m_130136_(64));
        }
        return s;
    }

    /**
     * A marker list is written as a count, then three doubles and a label of at most 64 characters
     * per marker. readMarkers must match this exactly.
     */
    private static void writeMarkers(FriendlyByteBuf buf, List<Marker> markers) {
        buf.m_130130_(markers.size());
        for (Marker m : markers) {
            buf.writeDouble(m.x());
            buf.writeDouble(m.y());
            buf.writeDouble(m.z());
            buf.m_130072_(m.label(), 64);
        }
    }

    private static void readMarkers(FriendlyByteBuf buf, List<Marker> into) {
        int n = buf.m_130242_();
        for (int i = 0; i < n; i++) {
            into.add(new Marker(buf.readDouble(), buf.readDouble(), buf.readDouble(), buf.m_130136_(64)));
        }
    }

    /**
     * The handler only queues the work instead of running it in place. DistExecutor calls onState
     * only on the client, so a dedicated server never reaches client code.
     */
    public static void handle(StatePacket packet, Supplier<NetworkEvent.Context> context) {
        context.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
                Dist.CLIENT,
                () -> () -> ClientPackets.onState(packet)));
        context.get().setPacketHandled(true);
    }
}
