/*
 * Runs a round-based killer-versus-survivors game on a Minecraft server: one manager per server
 * (or a detached sandbox copy) is advanced once per tick through the LOBBY, INTERMISSION, SELECT,
 * ROUND and RESULTS phases. enterSelect builds the participant list, picks the killer from a
 * persistent wait queue, hands out characters and starts an incremental map build that tickSelect
 * drives to completion before startRound places everyone. tickRound then updates every participant
 * each tick, opens exits on the round clock and calls endRound, which scores, pays coins and leads
 * through finishResults and cleanupRound back to intermission or the lobby. The participants map,
 * openGates, layout and builder are shared by all of these steps and are rebuilt or cleared at
 * each round boundary.
 */
package com.selvinia.game;

import com.selvinia.SelviNia;
import com.selvinia.ability.Ability;
import com.selvinia.ability.Heal;
import com.selvinia.character.Characters;
import com.selvinia.character.GameCharacter;
import com.selvinia.entity.BotEntity;
import com.selvinia.entity.ThrownGravel;
import com.selvinia.entity.ThrownPickaxe;
import com.selvinia.map.ExitGate;
import com.selvinia.map.LobbyLayout;
import com.selvinia.map.MapBuilder;
import com.selvinia.map.MapLayout;
import com.selvinia.map.MapVerifier;
import com.selvinia.map.Maps;
import com.selvinia.map.Palette;
import com.selvinia.network.ESNetwork;
import com.selvinia.network.FxPacket;
import com.selvinia.network.OpenSelectPacket;
import com.selvinia.network.StatePacket;
import com.selvinia.reg.ESEntities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.IntFunction;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeMod;

/**
 * A single instance holds all game state; the static helpers below (clearBody, yawToward,
 * botSpeedFactor, playedCharacter) are the only members usable without one.
 */
public final class GameManager {

    /**
     * Generated once when the class loads and shared by every manager; sendToLobby draws a random
     * entry from its survivorSpawns, so that list must hold at least one spawn or rng.nextInt
     * throws.
     */
    public static final MapLayout LOBBY = LobbyLayout.generate();

    /**
     * Fixed modifier ids let setModifier find, replace or remove exactly its own modifier on an
     * attribute each tick, and let clearBody strip all of them by id without touching modifiers
     * added elsewhere.
     */
    private static final UUID KILLER_SPEED = UUID.fromString("7e51d2a0-3c4b-4f7e-9b1a-0e5f00000001");
    private static final UUID STUN_SLOW = UUID.fromString("7e51d2a0-3c4b-4f7e-9b1a-0e5f00000002");
    private static final UUID DOWNED_SLOW = UUID.fromString("7e51d2a0-3c4b-4f7e-9b1a-0e5f00000003");
    private static final UUID SPEED_BOOST = UUID.fromString("7e51d2a0-3c4b-4f7e-9b1a-0e5f00000004");
    private static final UUID SURVIVOR_SPRINT = UUID.fromString("7e51d2a0-3c4b-4f7e-9b1a-0e5f00000007");
    private static final UUID STEP_UP = UUID.fromString("7e51d2a0-3c4b-4f7e-9b1a-0e5f00000005");
    private static final UUID SURVIVOR_SPEED = UUID.fromString("7e51d2a0-3c4b-4f7e-9b1a-0e5f00000006");

    /**
     * Amplifiers handed to the jump effect in applyBody; a downed or stunned player is given
     * NO_JUMP, while a downed or stunned bot gets -1, which removes the effect instead.
     */
    private static final int KILLER_JUMP = 0;
    private static final int SURVIVOR_JUMP = 1;
    private static final int NO_JUMP = 250;

    /**
     * Set only by get; sandbox managers are never stored here, so current() and playedCharacter
     * never see them.
     */
    @Nullable private static GameManager instance;

    private final MinecraftServer server;
    /**
     * When true, tick, announce and sendState return at once, so a sandbox manager changes only
     * through direct calls such as addSandboxParticipant, award or useAbility.
     */
    private final boolean sandbox;

    private final Random rng = new Random();
    private Phase phase = Phase.LOBBY;
    /**
     * phaseTicks counts down from phaseLength; phaseLength keeps the starting value so tickSelect
     * can measure how long select has run and status can tell whether a timer exists at all.
     */
    private int phaseTicks;
    private int phaseLength;
    /**
     * roundNumber rises in every enterSelect that gets past the player check, even if that select
     * is later abandoned; roundsCompleted rises only in endRound and is what stopAfterRounds
     * compares against.
     */
    private int roundNumber;
    private int roundsCompleted;
    /**
     * Counts non-sandbox ticks and paces periodic work: the missing-arena error every 1200 ticks,
     * the pending-player scan every 40 and state packets every 5.
     */
    private int tickCount;
    /**
     * Stays false while the arena is missing, so the lobby is built on the first tick that finds
     * the arena.
     */
    private boolean lobbyBuilt;

    /**
     * Keyed by the player's UUID string for humans and by the bot key for bots; insertion order
     * puts humans before bots, which sets the order for killer candidates, character assignment,
     * spawn handout and result lines.
     */
    private final LinkedHashMap<String, Participant> participants = new LinkedHashMap<>();
    /**
     * Players in optedOut are invisible to inGame and movePendingPlayers until join removes them.
     */
    private final Set<UUID> optedOut = new HashSet<>();
    /**
     * Players waiting to be sent to the lobby on the next tick; movePendingPlayers drains it.
     */
    private final Set<UUID> pendingLobby = new HashSet<>();
    /**
     * Players who were last sent a live StatePacket, so each gets exactly one inactive packet once
     * they stop being in the game.
     */
    private final Set<UUID> hudActive = new HashSet<>();

    @Nullable private Maps.GameMap map;
    @Nullable private MapLayout layout;
    @Nullable private MapBuilder builder;
    /**
     * roundElapsed counts up each round tick and remaining time is roundLength minus it;
     * checkLastStand and setRemainingSeconds move the clock by rewriting roundElapsed alone.
     */
    private int roundElapsed;
    private int roundLength;
    /**
     * Names of the opened exits; empty means the exits are still shut. Insertion order keeps the
     * opening order for packets and logs.
     */
    private final Set<String> openGates = new LinkedHashSet<>();
    private final List<String> results = new ArrayList<>();
    private String winner = "";
    /**
     * Latches true the first time last stand fires in a round so it fires once; startRound clears
     * it.
     */
    private boolean lastStandCalled;

    /**
     * forcedKiller is consumed only when takeForcedKiller matches someone; forcedSkill stays in
     * force for every bot until it is set back to null.
     */
    @Nullable private String forcedKiller;
    @Nullable private BotSkill forcedSkill;

    /**
     * Both are plain toggles: verifyEachRound runs runVerify at each round start, and a
     * stopAfterRounds above zero stops the server once that many rounds have completed.
     */
    public boolean verifyEachRound;
    public int stopAfterRounds;

    /**
     * Never reset, so it counts boundary returns over the manager's whole life and is logged with
     * each round's end.
     */
    private int boundsFixes;

    private GameManager(MinecraftServer server, boolean sandbox) {
        this.server = server;
        this.sandbox = sandbox;
    }

    /**
     * Replaces the stored manager whenever it belongs to another server object, so state from an
     * earlier server session is dropped instead of reused.
     */
    public static GameManager get(MinecraftServer server) {
        if (instance == null || instance.server != server) {
            instance = new GameManager(server, false);
        }
        return instance;
    }

    @Nullable public static GameManager current() { return instance; }

    public static void shutdown() { instance = null; }

    /**
     * Starts directly in ROUND so award, lastStand and useAbility work without going through
     * select; the result is returned but not stored in instance.
     */
    public static GameManager sandbox(MinecraftServer server) {
        GameManager g = new GameManager(server, true);
        g.phase = Phase.ROUND;
        return g;
    }

    public MinecraftServer server() { return server; }
    public boolean isSandbox() { return sandbox; }

    @Nullable
    public ServerLevel arena() { return Arena.level(server); }

    public Phase phase() { return phase; }
    public int phaseTicks() { return phaseTicks; }

    public int phaseLength() { return phaseLength; }

    public int roundNumber() { return roundNumber; }
    /**
     * Example: with roundLength 6000 and roundElapsed 1200 this returns 4800.
     */
    public int roundRemaining() { return roundLength - roundElapsed; }

    public int roundLength() { return roundLength; }

    public int roundElapsed() { return roundElapsed; }
    public String mapName() { return map != null ? map.displayName() : ""; }
    @Nullable public MapLayout layout() { return layout; }

    /**
     * Walks the old layout's explicit block entries, translates each packed key by origin and
     * writes the same replacement state over every entry that is not Palette.AIR, counting the
     * writes for the log line. AIR entries are skipped and not counted.
     */
    private static void clearLayout(ServerLevel level, MapLayout old, BlockPos origin) {
        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        int cleared = 0;
        for (Map.Entry<Long, Palette> e : old.explicitBlocks().entrySet()) {
            if (e.getValue() == Palette.AIR) continue;
            long k = e.getKey();
            // The mutable position is reused for every entry instead of allocating one per block.
            pos.m_122178_(origin.m_123341_() + MapLayout.keyX(k),
                    origin.m_123342_() + MapLayout.keyY(k),
                    origin.m_123343_() + MapLayout.keyZ(k));
            level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 2);
            cleared++;
        }
        SelviNia.LOG.info("[es] cleared the old " + old.mapId + " map: " + cleared + " blocks");
    }
    /**
     * Depends on the current layout's floating flag, so enterSelect reads it before swapping
     * layouts to keep the previous map's origin.
     */
    public BlockPos mapOrigin() {
        return layout != null && layout.floating ? Arena.SKY_ORIGIN : Arena.MAP_ORIGIN;
    }
    public Set<String> openGates() { return Collections.unmodifiableSet(openGates); }
    public boolean exitsOpen() { return !openGates.isEmpty(); }
    /**
     * Returns the live list, which endRound clears and refills each round.
     */
    public List<String> results() { return results; }
    public String winner() { return winner; }
    public Random rng() { return rng; }

    public Collection<Participant> participants() { return participants.values(); }

    public void addSandboxParticipant(Participant p) { participants.put(p.key, p); }
    @Nullable public Participant participant(String key) { return participants.get(key); }

    /**
     * A bot matches only if its participant still points at this very entity, so an older bot
     * entity carrying the same key is not treated as the participant.
     */
    @Nullable
    public Participant participant(Entity entity) {
        if (entity instanceof BotEntity bot) {
            Participant p = participants.get(bot.participantKey());
            return p != null && p.botEntity == bot ? p : null;
        }
        if (entity instanceof ServerPlayer player) {
            return participants.get(player.m_20148_().toString());
        }
        return null;
    }

    /**
     * Returns the first KILLER in insertion order; enterSelect gives that role to exactly one key,
     * and the result is null once the killer has been dropped from the map.
     */
    @Nullable
    public Participant killer() {
        for (Participant p : participants.values()) if (p.isKiller()) return p;
        return null;
    }

    /**
     * Every non-killer regardless of state, so dead and escaped survivors are included; callers
     * that need players still in play filter on vitals.inPlay().
     */
    public List<Participant> survivors() {
        List<Participant> list = new ArrayList<>();
        for (Participant p : participants.values()) if (!p.isKiller()) list.add(p);
        return list;
    }

    public boolean inGame(ServerPlayer player) {
        // A player counts as in the game when they have not opted out and stand in the arena
        // dimension.
        return !optedOut.contains(player.m_20148_()) && Arena.is(player.m_9236_());
    }

    public List<ServerPlayer> gamePlayers() {
        List<ServerPlayer> list = new ArrayList<>();
        for (ServerPlayer p : server.m_6846_().m_11314_()) if (inGame(p)) list.add(p);
        return list;
    }

    /**
     * Game players who are not participants; while a round runs this leaves out everyone playing
     * it.
     */
    public List<ServerPlayer> lobbyPlayers() {
        List<ServerPlayer> list = new ArrayList<>();
        for (ServerPlayer p : gamePlayers()) {
            if (!participants.containsKey(p.m_20148_().toString())) list.add(p);
        }
        return list;
    }

    public void log(String message) {
        SelviNia.LOG.info((sandbox ? "[es][sandbox] " : "[es] ") + message);
    }

    /**
     * Client-side hook mapping an entity id to a character id; the default answers null for every
     * id.
     */
    public static IntFunction<String> clientCharacter = id -> null;
    public boolean paused;

    @Nullable
    public static GameCharacter playedCharacter(Player player) {
        if (player.m_9236_().f_46443_) return Characters.get(clientCharacter.apply(player.m_19879_()));
        GameManager g = current();
        if (g == null || g.phase != Phase.ROUND || !(player instanceof ServerPlayer sp)) return null;
        Participant p = g.participant(sp);
        return p != null && p.vitals.inPlay() ? p.character() : null;
    }

    /**
     * Only the INTERMISSION countdown checks paused; select, round and results timers keep
     * running.
     */
    public String setPaused(boolean on) {
        paused = on;
        log("intermission " + (on ? "paused" : "resumed"));
        return on ? "Intermission paused. /selvinia pause false to let it run again."
                : "Intermission running again.";
    }

    /**
     * Each tick runs the arena check, the one-time lobby build, pending moves and the phase step
     * in that order, then pushes state every fifth tick.
     */
    public void tick() {
        if (sandbox) return;
        tickCount++;

        ServerLevel arena = arena();
        if (arena == null) {
            // Logged on the first tick and every 1200th after, so a missing dimension does not
            // flood the log.
            if (tickCount == 1 || tickCount % 1200 == 0) {
                SelviNia.LOG.error(
                        "[es] the arena dimension is missing -- is the mod's data pack loaded?");
            }
            return;
        }
        if (!lobbyBuilt) {
            buildLobby(arena);
            lobbyBuilt = true;
        }

        movePendingPlayers();

        switch (phase) {
            case LOBBY -> {
                if (canStart()) enterIntermission();
            }
            case INTERMISSION -> {
                // Intermission drops back to LOBBY as soon as starting conditions fail, and counts
                // down only while not paused.
                if (!canStart()) {
                    setPhase(Phase.LOBBY, 0);
                } else if (!paused && --phaseTicks <= 0) {
                    enterSelect();
                }
            }
            case SELECT -> tickSelect();
            case ROUND -> tickRound();
            case RESULTS -> {
                // When the results timer runs out, finishResults cleans up and picks the next
                // phase.
                if (--phaseTicks <= 0) finishResults();
            }
        }

        if (tickCount % 5 == 0) sendState();
    }

    /**
     * With botsOnlyRounds a round may start with no humans. Otherwise one lobby human suffices
     * when bots fill seats, else two are needed; for example one human with fillWithBots off gives
     * false.
     */
    private boolean canStart() {
        if (Tuning.botsOnlyRounds) return true;
        int humans = lobbyPlayers().size();
        return humans > 0 && (Tuning.fillWithBots || humans >= 2);
    }

    /**
     * Sends state at once so clients see the new phase without waiting for the five-tick cadence,
     * and resets phaseLength together with phaseTicks.
     */
    private void setPhase(Phase next, int ticks) {
        if (next != phase) log("phase " + phase + " -> " + next);
        phase = next;
        phaseTicks = ticks;
        phaseLength = ticks;
        sendState();
    }

    private void enterIntermission() {
        setPhase(Phase.INTERMISSION, Tuning.ticks(Tuning.intermissionSeconds));
    }

    private void enterSelect() {
        ServerLevel arena = arena();
        List<ServerPlayer> humans = lobbyPlayers();
        // Seats are clamped to 2..10, so a playersPerRound of 12 gives 10. Extra humans beyond the
        // seats are cut in lobby order; with 3 humans and bot filling on, 7 bots join.
        int seats = Mth.m_14045_(Tuning.playersPerRound, 2, 10);
        if (humans.size() > seats) humans = humans.subList(0, seats);

        int bots = Tuning.fillWithBots || Tuning.botsOnlyRounds ? seats - humans.size() : 0;
        // Under two participants or no arena, the round never forms and the phase returns to LOBBY
        // with the old participants untouched.
        if (humans.size() + bots < 2 || arena == null) {
            setPhase(Phase.LOBBY, 0);
            return;
        }

        // Previous round entries are dropped here before the new humans, then the numbered bots,
        // are inserted.
        participants.clear();
        for (ServerPlayer p : humans) {
            Participant part = Participant.human(p);
            participants.put(part.key, part);
        }
        for (int i = 1; i <= bots; i++) {
            Participant b = Participant.bot(i);
            // A forced skill overrides the random roll for every bot in the round.
            b.skill = forcedSkill != null ? forcedSkill : BotSkill.roll(rng);
            participants.put(b.key, b);
        }

        roundNumber++;
        KillerQueueData queue = KillerQueueData.get(server);
        List<String> keys = new ArrayList<>(participants.keySet());
        // A forced killer wins over the queue; otherwise KillerQueue.pick chooses among this
        // round's keys using the stored waits.
        String killerKey = takeForcedKiller();
        if (killerKey == null) killerKey = KillerQueue.pick(keys, queue.waits, rng);
        // The wait is read before record updates the waits, so the log shows how long the chosen
        // killer had waited before this pick.
        int waited = queue.waits.getOrDefault(killerKey, 0);
        KillerQueue.record(keys, killerKey, queue.waits);
        queue.m_77762_();

        // Bots start locked in so only humans can hold select open; resetForRound runs here and
        // again in startRound.
        for (Participant p : participants.values()) {
            p.role = p.key.equals(killerKey) ? Role.KILLER : Role.SURVIVOR;
            p.lockedIn = p.bot;
            p.resetForRound();
        }

        assignCharacters();

        map = Maps.random(rng);
        long seed = rng.nextLong();
        // The old layout and origin are captured before the swap because mapOrigin reads the new
        // layout afterwards. An old floating map is cleared only when the new map uses a different
        // origin.
        MapLayout previous = layout;
        BlockPos previousOrigin = mapOrigin();
        layout = map.generator().apply(seed);
        if (previous != null && previous.floating
                && !previousOrigin.equals(mapOrigin())) {
            clearLayout(arena, previous, previousOrigin);
        }

        // The builder forces the map's chunks now; tickSelect builds in steps and cleanupRound
        // releases the chunks.
        builder = new MapBuilder(arena, layout, mapOrigin());
        builder.forceChunks();
        openGates.clear();
        results.clear();
        winner = "";

        // SELECT state is sent before the select screens open, so clients already know the phase
        // when the packet arrives.
        setPhase(Phase.SELECT, Tuning.ticks(Tuning.selectSeconds));

        for (Participant p : participants.values()) {
            ServerPlayer sp = p.player(server);
            if (sp != null) {
                ESNetwork.toPlayer(sp, new OpenSelectPacket(p.role.ordinal(), p.characterId));
            }
        }

        Participant killer = killer();
        log("round " + roundNumber + " select: map=" + map.id() + " seed=" + seed
                + " killer=" + (killer != null ? killer.name : "?") + " (waited " + waited + ")"
                + " players=" + names(participants.values()));
        log("round " + roundNumber + " features: " + layout.features);
    }

    /**
     * Humans are handled before bots so they get their role defaults first. A human killer always
     * gets the killer default; survivors receive distinct characters through the shared held set.
     * Bots then roll random characters, with bot survivors steered away from any held id.
     */
    private void assignCharacters() {
        Set<String> held = new HashSet<>();

        for (Participant p : participants.values()) {
            if (p.bot) continue;
            if (p.isKiller()) {
                p.characterId = Characters.defaultFor(Role.KILLER).id;
            } else {
                p.characterId = freeSurvivor(held, Characters.defaultFor(Role.SURVIVOR).id, false);
                held.add(p.characterId);
            }
        }

        for (Participant p : participants.values()) {
            if (!p.bot) continue;
            if (p.isKiller()) {
                p.characterId = Characters.randomFor(Role.KILLER, rng).id;
            } else {
                p.characterId = freeSurvivor(held, Characters.randomFor(Role.SURVIVOR, rng).id, true);
                held.add(p.characterId);
            }
        }
    }

    /**
     * Returns want when nobody holds it. Otherwise picks a free, unheld survivor, randomly or the
     * first in forRole order; if none is left it returns want anyway, so two survivors may then
     * share a character.
     */
    private String freeSurvivor(Set<String> held, String want, boolean random) {
        if (!held.contains(want)) return want;
        List<GameCharacter> free = Characters.forRole(Role.SURVIVOR).stream()
                .filter(c -> c.free() && !held.contains(c.id)).toList();
        if (free.isEmpty()) return want;
        return random ? free.get(rng.nextInt(free.size())).id : free.get(0).id;
    }

    /**
     * Matches the forced value against names or keys without case. The force is cleared only on a
     * match, so a name that is not in this round stays pending for later rounds.
     */
    @Nullable
    private String takeForcedKiller() {
        if (forcedKiller == null) return null;
        for (Participant p : participants.values()) {
            if (p.name.equalsIgnoreCase(forcedKiller) || p.key.equalsIgnoreCase(forcedKiller)) {
                forcedKiller = null;
                return p.key;
            }
        }
        return null;
    }

    /**
     * Ignored outside SELECT, for unknown ids, for a character of the other role and for
     * characters the player does not own.
     */
    public void selectCharacter(ServerPlayer player, String characterId, boolean lock) {
        if (phase != Phase.SELECT) return;
        Participant p = participants.get(player.m_20148_().toString());
        GameCharacter c = Characters.get(characterId);
        if (p == null || c == null || c.role != p.role) return;
        if (!owns(player, c)) return;

        // Two survivors may not share a character. When a human holds the pick, the request is
        // refused with a message. When a bot holds it, the bot is moved instead.
        if (c.role == Role.SURVIVOR && !c.id.equals(p.characterId)) {
            for (Participant o : participants.values()) {
                if (o == p || o.role != Role.SURVIVOR || !c.id.equals(o.characterId)) continue;
                if (!o.bot) {
                    player.m_213846_(Component.m_237113_(o.name + " is already the " + c.name().getString() + ".")
                            .m_130940_(ChatFormatting.RED));
                    return;
                }
                String old = p.characterId;
                // held leaves out the bot and the requester but includes the new pick, so the bot
                // may take the requester's old character. Example: a player on A picks B held by a
                // bot; A is not held, so the bot gets A.
                Set<String> held = new HashSet<>();
                for (Participant other : participants.values()) {
                    if (other == o || other == p || other.role != Role.SURVIVOR) continue;
                    held.add(other.characterId);
                }
                held.add(c.id);
                o.characterId = freeSurvivor(held, old, true);
                log("select: " + o.name + " moved to " + o.characterId + " so " + p.name + " can be " + c.id);
            }
        }

        p.characterId = c.id;
        // Locking only ever sets the flag; a later call with lock false does not unlock.
        if (lock) p.lockedIn = true;
    }

    private void tickSelect() {
        // Advances the build by a budget of 48,000 per tick; step returns true on the call that
        // finishes, so the timing line is logged once.
        if (builder != null && !builder.done()) {
            if (builder.step(48_000)) {
                log(String.format("map built: %d blocks changed in %.0f ms",
                        builder.changed, builder.nanos / 1e6));
            }
        }

        // Humans who logged out or left the game during select are dropped. Losing the killer or
        // falling below two participants abandons the round.
        participants.values().removeIf(p -> !p.bot
                && (p.player(server) == null || optedOut.contains(p.playerId)));
        // Leaving without a killer or with fewer than two participants makes the round unplayable.
        if (killer() == null || participants.size() < 2) {
            abortToLobby("a player left during character select");
            return;
        }

        // The round starts when the timer runs out, or when everyone is locked and at least 40
        // ticks have passed since select opened. Either way it also waits for the build, so select
        // can run past its timer while phaseTicks goes negative.
        phaseTicks--;
        boolean allLocked = participants.values().stream().allMatch(p -> p.lockedIn);
        boolean ready = phaseTicks <= 0 || (allLocked && phaseLength - phaseTicks >= 40);
        if (!ready) return;
        if (builder == null || !builder.done()) return;
        startRound();
    }

    /**
     * Cleanup runs before the phase change so players are already back in the lobby when LOBBY
     * state is sent.
     */
    private void abortToLobby(String reason) {
        log("round " + roundNumber + " abandoned: " + reason);
        cleanupRound();
        setPhase(Phase.LOBBY, 0);
    }

    private void startRound() {
        ServerLevel arena = arena();
        if (arena == null || layout == null) {
            abortToLobby("no arena");
            return;
        }

        // Runs on the freshly built map before anyone is placed on it.
        if (verifyEachRound) runVerify();

        // Spawns are shuffled, and survivors take them in turn, wrapping by modulo when they
        // outnumber them: with 4 spawns the fifth survivor reuses the first shuffled spawn. The
        // killer always uses killerSpawn.
        List<int[]> spawns = new ArrayList<>(layout.survivorSpawns);
        Collections.shuffle(spawns, rng);
        Vec3 centre = Arena.feet(mapOrigin(), 0, 0);
        int next = 0;

        for (Participant p : participants.values()) {
            int[] s = p.isKiller() ? layout.killerSpawn : spawns.get(next++ % spawns.size());
            Vec3 at = Arena.feet(mapOrigin(), s[0], s[1]);
            // Each participant faces the map centre at local 0,0.
            float yaw = yawToward(at, centre);
            p.resetForRound();

            if (p.bot) {
                BotEntity bot = ESEntities.BOT.get().m_20615_(arena);
                // A bot that cannot be created is skipped and gets no botEntity.
                if (bot == null) continue;
                bot.setup(this, p.key, p.role, p.characterId, p.skill);
                bot.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, yaw, 0);
                bot.m_5616_(yaw);
                bot.f_20883_ = yaw;
                arena.m_7967_(bot);
                p.botEntity = bot;
            } else {
                ServerPlayer sp = p.player(server);
                // A human who disconnected between select and start is marked dead at once with a
                // fate for the results.
                if (sp == null) {
                    p.vitals.kill();
                    p.fate = "left before the round";
                    continue;
                }
                resetPlayer(sp);
                sp.m_8999_(arena, at.f_82479_, at.f_82480_, at.f_82481_, yaw, 0);
                sp.m_143403_(GameType.ADVENTURE);
            }
        }

        Participant killer = killer();
        if (killer != null) {
            // The killer begins stunned for killerReleaseSeconds, and applyBody's stun modifier
            // holds them still while survivors spread out.
            killer.vitals.stunTicks = Tuning.ticks(Tuning.killerReleaseSeconds);
        }

        roundElapsed = 0;
        // Round length is fixed from the survivor count at the start, including any human just
        // marked as having left.
        roundLength = RoundClock.roundLengthTicks(survivors().size());
        lastStandCalled = false;
        setPhase(Phase.ROUND, 0);

        for (Participant p : participants.values()) {
            fx(p, FxPacket.Kind.ROUND_START, p.role.ordinal());
        }
        log("round " + roundNumber + " start: survivors=" + survivors().size()
                + " length=" + roundLength / 20 + "s");
    }

    /**
     * Each round tick advances the clock, updates every participant, then checks, in order, for a
     * departed killer, exit opening, overtime, an empty field and last stand.
     */
    private void tickRound() {
        ServerLevel arena = arena();
        if (arena == null || layout == null) {
            return;
        }
        roundElapsed++;
        int remaining = roundLength - roundElapsed;

        Participant killer = killer();
        LivingEntity killerEntity = killer != null ? killer.entity(server) : null;

        boolean killerGone = false;
        // Walks a snapshot of the participants.
        for (Participant p : List.copyOf(participants.values())) {
            LivingEntity e = p.entity(server);
            // A human standing in another dimension counts as absent; bots are not checked for
            // dimension.
            if (e != null && !p.bot && e.m_9236_() != arena) e = null;

            // A missing killer ends the round after the loop; a missing survivor is killed once,
            // as inPlay turns false after kill.
            if (e == null) {
                if (p.isKiller()) {
                    killerGone = true;
                } else if (p.vitals.inPlay()) {
                    p.vitals.kill();
                    p.fate = p.bot ? "vanished" : "left the game";
                    log("left: " + p.name);
                }
                continue;
            }

            Vec3 pos = e.m_20182_();
            // Velocity is the per-tick position change, left unchanged on a participant's first
            // tick when there is no earlier position.
            if (p.lastPos != null) p.velocity = pos.m_82546_(p.lastPos);
            p.lastPos = pos;

            p.vitals.tickTimers();
            for (int k = 0; k < p.cooldowns.length; k++) {
                if (p.cooldowns[k] > 0) p.cooldowns[k]--;
            }

            // Killer timers and the killer character's abilities are ticked here; survivors still
            // in play go through tickSurvivor.
            if (p.isKiller()) {
                if (p.revealTicks > 0) p.revealTicks--;
                if (p.blindTicks > 0) p.blindTicks--;
                for (Ability a : p.character().abilities) a.tick(this, p, e);
            } else if (p.vitals.inPlay()) {
                tickSurvivor(p, e, killer, killerEntity);
            }

            // Dead or escaped survivors no longer get bounds checks or body modifiers.
            if (p.vitals.inPlay() || p.isKiller()) {
                keepInBounds(p, e);
                applyBody(p, e);
            }
        }

        if (killerGone) {
            endRound("the killer left");
            return;
        }

        // Exits open once, when RoundClock says so for the remaining time and none are open yet.
        if (openGates.isEmpty() && RoundClock.exitsShouldOpen(remaining)) {
            openExits();
        }
        // When overtime runs out, every survivor still in play is killed and removed before the
        // round ends.
        if (RoundClock.overtimeOver(remaining)) {
            for (Participant s : survivors()) {
                if (s.vitals.inPlay()) {
                    s.vitals.kill();
                    s.fate = "shut in when the exits closed";
                    log("killed: " + s.name + " (the exits closed)");
                    removeFromRound(s, false);
                }
            }
            endRound("time ran out");
            return;
        }

        long alive = survivors().stream().filter(s -> s.vitals.inPlay()).count();
        if (alive == 0) {
            endRound("no survivors left in play");
            return;
        }

        // Checked only after the empty-field test, so last stand needs one survivor still in play.
        checkLastStand();

        // Every 8 ticks each open gate's marker gets a particle burst one block above its feet
        // position.
        if (!openGates.isEmpty() && roundElapsed % 8 == 0) {
            for (String name : openGates) {
                ExitGate g = layout.exit(name);
                if (g == null) continue;
                Vec3 m = Arena.feet(mapOrigin(), g.markerX, g.markerZ);
                arena.m_8767_(ParticleTypes.f_123810_, m.f_82479_, m.f_82480_ + 1.0, m.f_82481_,
                        6, 0.8, 1.2, 0.8, 0.02);
            }
        }
    }

    /**
     * Heal.channel runs first, so it also runs for downed survivors; downed survivors then skip
     * stamina, chase and escape handling.
     */
    private void tickSurvivor(Participant p, LivingEntity e, @Nullable Participant killer,
                              @Nullable LivingEntity ke) {
        Heal.channel(this, p, e);
        if (p.vitals.state == LifeState.DOWNED) {
            tickDowned(p, e);
            return;
        }

        p.vitals.tickStamina(e.m_20142_());

        boolean wasChased = p.chased;
        if (killer != null && ke != null && ke.m_9236_() == e.m_9236_()) {
            double d = ke.m_20270_(e);
            // Terror falls linearly from 1 at 4 blocks or closer to 0 at 44 or farther; at 24
            // blocks it is 1 - 20/40 = 0.5.
            p.terror = (float) Mth.m_14008_(1.0 - (d - 4.0) / 40.0, 0.0, 1.0);
            if (roundElapsed % 5 == 0) {
                // Chase is refreshed every 5 ticks: within 18 blocks, killer not stunned and the
                // killer entity's m_142582_ check on e passing. Terror and chase drop to zero when
                // there is no killer entity in the same level.
                p.chased = d < 18.0 && killer.vitals.stunTicks <= 0 && ke.m_142582_(e);
            }
        } else {
            p.terror = 0;
            p.chased = false;
        }
        if (p.chased) {
            p.chaseTicks++;
            // A point award every 20 ticks of chase; when a chase ends, the escape award is paid
            // only if it lasted chaseEscapeSeconds.
            if (p.chaseTicks % 20 == 0) award(p, Tuning.pointsPerChaseSecond, "Chased");
        } else if (wasChased) {
            if (p.chaseTicks >= Tuning.ticks(Tuning.chaseEscapeSeconds)) {
                award(p, Tuning.pointsPerChaseEscape, "Lost him");
            }
            p.chaseTicks = 0;
        }

        // Only ALIVE survivors can escape, and only through an open gate; the position is taken
        // relative to the map origin before the zone test.
        if (p.vitals.state != LifeState.ALIVE || openGates.isEmpty() || layout == null) return;
        double rx = e.m_20185_() - mapOrigin().m_123341_();
        double rz = e.m_20189_() - mapOrigin().m_123343_();
        for (String name : openGates) {
            ExitGate g = layout.exit(name);
            if (g != null && g.inZone(rx, rz)) {
                p.vitals.escape();
                p.fate = "escaped through the " + name + " gate";
                fx(p, FxPacket.Kind.ESCAPED, 0);
                announce(Component.m_237113_(p.name + " escaped!").m_130940_(ChatFormatting.GREEN));
                log("escaped: " + p.name + " via " + name);
                removeFromRound(p, true);
                return;
            }
        }
    }

    private void tickDowned(Participant p, LivingEntity e) {
        // The helper is the first ALIVE survivor within reviveRange; squared distances are
        // compared, so no square root is needed.
        Participant helper = null;
        for (Participant o : survivors()) {
            if (o == p || o.vitals.state != LifeState.ALIVE) continue;
            LivingEntity oe = o.entity(server);
            if (oe != null && oe.m_20280_(e) <= Tuning.reviveRange * Tuning.reviveRange) {
                helper = o;
                break;
            }
        }
        // Progress grows only on ticks with a helper nearby and resets on any tick without one; it
        // is not tied to one helper, so helpers may take turns.
        if (helper != null) {
            p.reviveProgress++;
            if (p.reviveProgress >= Tuning.ticks(Tuning.reviveSeconds)) {
                p.reviveProgress = 0;
                p.vitals.revive();
                helper.revives++;
                award(helper, Tuning.pointsPerRevive, "Revive");
                fx(p, FxPacket.Kind.GOT_UP, 0);
                e.m_9236_().m_6263_(null, e.m_20185_(), e.m_20186_(), e.m_20189_(),
                        SoundEvents.f_12275_, SoundSource.PLAYERS, 0.6F, 1.4F);
                announce(Component.m_237113_(helper.name + " got " + p.name + " up.")
                        .m_130940_(ChatFormatting.GREEN));
                log("revived: " + p.name + " by " + helper.name);
            }
            return;
        }
        p.reviveProgress = 0;
        // Without help, vitals.tickDowned advances the bleed-out and returns true once the
        // survivor dies.
        if (p.vitals.tickDowned()) {
            p.fate = "bled out";
            fx(p, FxPacket.Kind.KILLED, 0);
            announce(Component.m_237113_(p.name + " bled out.").m_130940_(ChatFormatting.DARK_RED));
            log("killed: " + p.name + " (nobody came)");
            removeFromRound(p, false);
        }
    }

    /**
     * True when exactly one survivor is in play and either last stand has fired this round or no
     * exit is open; the latch keeps it true after exits later open.
     */
    public boolean lastStand() {
        if (phase != Phase.ROUND) return false;
        int left = 0;
        for (Participant p : participants.values()) {
            if (!p.isKiller() && p.vitals.inPlay()) left++;
        }
        return left == 1 && (lastStandCalled || openGates.isEmpty());
    }

    /**
     * Allowed space is a square of layout.radius + 5 around the origin and y of at least 59; with
     * radius 40 that is |x| and |z| up to 45. Anyone outside goes back to a spawn, survivors to
     * the first survivor spawn.
     */
    private void keepInBounds(Participant p, LivingEntity e) {
        if (layout == null) return;
        double rx = e.m_20185_() - mapOrigin().m_123341_();
        double rz = e.m_20189_() - mapOrigin().m_123343_();
        int lim = layout.radius + 5;
        if (Math.abs(rx) <= lim && Math.abs(rz) <= lim && e.m_20186_() >= 59) return;
        int[] s = p.isKiller() ? layout.killerSpawn : layout.survivorSpawns.get(0);
        Vec3 at = Arena.feet(mapOrigin(), s[0], s[1]);
        e.m_6021_(at.f_82479_, at.f_82480_, at.f_82481_);
        boundsFixes++;
        log("bounds: returned " + p.name + " from " + (int) rx + "," + (int) rz);
    }

    /**
     * Recomputes every movement modifier each tick from role, character and vitals; setModifier
     * leaves unchanged ones alone, so steady states cause no attribute churn.
     */
    private void applyBody(Participant p, LivingEntity e) {
        Vitals v = p.vitals;
        boolean downed = v.state == LifeState.DOWNED;
        boolean stunned = v.stunTicks > 0;
        boolean isBot = e instanceof BotEntity;

        // long_steve uses its own killer bonus; all other killers share killerSpeedBonus.
        double killerBonus = "long_steve".equals(p.characterId)
                ? Tuning.longSteveSpeedBonus : Tuning.killerSpeedBonus;
        setModifier(e, Attributes.f_22279_, KILLER_SPEED, "selvinia killer speed",
                scaled(isBot, killerBonus), AttributeModifier.Operation.MULTIPLY_BASE, p.isKiller());

        double survivorBonus = Tuning.survivorSpeedBonus + (!p.isKiller() && lastStand()
                ? Tuning.lastStandSpeedBonus : 0);
        setModifier(e, Attributes.f_22279_, SURVIVOR_SPEED, "selvinia survivor speed",
                scaled(isBot, survivorBonus), AttributeModifier.Operation.MULTIPLY_BASE, !p.isKiller());

        // MULTIPLY_TOTAL multiplies speed by one plus the amount, so -1.0 stops a stunned entity
        // completely, bots included since this amount is not scaled.
        setModifier(e, Attributes.f_22279_, STUN_SLOW, "selvinia stun",
                -1.0, AttributeModifier.Operation.MULTIPLY_TOTAL, stunned);
        // For players the downed modifier leaves 0.3 of total speed; for bots it is scaled to
        // sqrt(0.3) - 1, about -0.45.
        setModifier(e, Attributes.f_22279_, DOWNED_SLOW, "selvinia downed",
                scaled(isBot, -0.7), AttributeModifier.Operation.MULTIPLY_TOTAL, downed);
        setModifier(e, Attributes.f_22279_, SPEED_BOOST, "selvinia boost",
                scaled(isBot, 0.3), AttributeModifier.Operation.MULTIPLY_TOTAL,
                v.speedBoostTicks > 0 && !stunned && !downed);
        setModifier(e, Attributes.f_22279_, SURVIVOR_SPRINT, "selvinia survivor sprint",
                scaled(isBot, Tuning.survivorSprintBonus), AttributeModifier.Operation.MULTIPLY_TOTAL,
                !p.isKiller() && e.m_20142_() && !stunned && !downed);

        if (e instanceof ServerPlayer sp) {
            float wantHeight = downed ? 0.6F : p.character().height;
            // Calls m_6210_ only when the current height differs from the wanted one by over 0.01,
            // 0.6 when downed, the character's height otherwise.
            if (Math.abs(sp.m_20206_() - wantHeight) > 0.01F) sp.m_6210_();
            // Adds stepHeight minus 0.6 through the step height attribute.
            setModifier(sp, ForgeMod.STEP_HEIGHT_ADDITION.get(),
                    STEP_UP, "selvinia step", Tuning.stepHeight - 0.6,
                    AttributeModifier.Operation.ADDITION, true);

            Pose pose = downed ? Pose.SWIMMING : null;
            if (sp.getForcedPose() != pose) sp.setForcedPose(pose);

            boolean sprintLocked = downed || stunned || (!p.isKiller() && !v.canSprint());
            // Vanilla sprinting needs a food level above 6, so pinning food at 6 blocks sprinting
            // while locked and 20 allows it; any sprint already going is stopped.
            int food = sprintLocked ? 6 : 20;
            if (sp.m_36324_().m_38702_() != food) sp.m_36324_().m_38705_(food);
            if (sprintLocked && sp.m_20142_()) sp.m_6858_(false);

            int wantJump = downed || stunned ? NO_JUMP : jumpLevel(p);
            MobEffectInstance jump = sp.m_21124_(MobEffects.f_19603_);
            if (wantJump < 0) {
                if (jump != null) sp.m_21195_(MobEffects.f_19603_);
            } else if (jump == null || jump.m_19564_() != wantJump) {
                if (jump != null) sp.m_21195_(MobEffects.f_19603_);
                sp.m_7292_(new MobEffectInstance(MobEffects.f_19603_, 2400, wantJump, false, false, false));
            }
        } else if (e instanceof BotEntity bot) {
            // Bots get the same rules through direct calls: step height, downed, blocking and
            // stunned flags, and a stopped sprint once stamina runs out.
            bot.m_274367_((float) Tuning.stepHeight);
            bot.setDowned(downed);
            bot.setBlocking(v.shieldTicks > 0);
            bot.setStunned(stunned);
            if (!p.isKiller() && !v.canSprint() && bot.m_20142_()) {
                bot.m_6858_(false);
                bot.m_21573_().m_26517_(1.0);
            }

            int botJump = downed || stunned ? -1 : jumpLevel(p);
            MobEffectInstance botEffect = bot.m_21124_(MobEffects.f_19603_);
            if (botJump < 0) {
                if (botEffect != null) bot.m_21195_(MobEffects.f_19603_);
            } else if (botEffect == null || botEffect.m_19564_() != botJump) {
                if (botEffect != null) bot.m_21195_(MobEffects.f_19603_);
                bot.m_7292_(new MobEffectInstance(MobEffects.f_19603_, 2400, botJump, false, false, false));
            }
        }
    }

    /**
     * Maps a speed fraction to one whose square equals the original factor: 0.3 becomes sqrt(1.3)
     * - 1, about 0.14. Fractions below -1 are clamped to give -1.
     */
    public static double botSpeedFactor(double fraction) {
        return Math.sqrt(Math.max(0.0, 1.0 + fraction)) - 1.0;
    }

    private static int jumpLevel(Participant p) {
        return !p.isKiller() && Tuning.survivorJumpBoost ? SURVIVOR_JUMP : KILLER_JUMP;
    }

    /**
     * Players get the fraction as given; bots get botSpeedFactor's reduced value.
     */
    private static double scaled(boolean bot, double fraction) {
        return bot ? botSpeedFactor(fraction) : fraction;
    }

    /**
     * Does nothing when the entity lacks the attribute. When on, the modifier is replaced only if
     * missing or its amount differs; when off, any modifier with the id is removed.
     */
    private static void setModifier(LivingEntity e, Attribute attribute,
                                    UUID id, String name, double amount,
                                    AttributeModifier.Operation op, boolean on) {
        AttributeInstance inst = e.m_21051_(attribute);
        if (inst == null) return;
        AttributeModifier existing = inst.m_22111_(id);
        if (on) {
            if (existing == null || existing.m_22218_() != amount) {
                if (existing != null) inst.m_22120_(id);
                inst.m_22118_(new AttributeModifier(id, name, amount, op));
            }
        } else if (existing != null) {
            inst.m_22120_(id);
        }
    }

    /**
     * Passes on as false, so the amount and operation are unused and only removal happens.
     */
    public static void clearBody(LivingEntity e) {
        for (UUID id : new UUID[] { KILLER_SPEED, SURVIVOR_SPEED, STUN_SLOW, DOWNED_SLOW, SPEED_BOOST, SURVIVOR_SPRINT }) {
            setModifier(e, Attributes.f_22279_, id, "", 0, AttributeModifier.Operation.ADDITION, false);
        }
        setModifier(e, ForgeMod.STEP_HEIGHT_ADDITION.get(),
                STEP_UP, "", 0, AttributeModifier.Operation.ADDITION, false);
    }

    /**
     * Opens two gates when the round has five or more survivors, counting dead and escaped ones,
     * and one otherwise, never more than the layout has. Gates are picked from a shuffled copy of
     * the exits.
     */
    private void openExits() {
        ServerLevel arena = arena();
        if (arena == null || layout == null) return;
        int count = survivors().size() >= 5 ? 2 : 1;
        List<ExitGate> gates = new ArrayList<>(layout.exits);
        Collections.shuffle(gates, rng);
        for (int i = 0; i < count && i < gates.size(); i++) {
            ExitGate g = gates.get(i);
            openGates.add(g.name);
            MapBuilder.openGate(arena, mapOrigin(), g);
        }
        for (ServerPlayer sp : gamePlayers()) {
            sp.m_6330_(SoundEvents.f_11699_, SoundSource.MASTER, 1.0F, 0.5F);
            sp.m_6330_(SoundEvents.f_11860_, SoundSource.MASTER, 0.4F, 1.2F);
            // The packet carries the count and the comma-joined gate names.
            ESNetwork.toPlayer(sp, new FxPacket(FxPacket.Kind.EXIT_OPEN, openGates.size(),
                    String.join(",", openGates)));
        }
        log("exits opened: " + openGates);
    }

    public void onDowned(Participant p, @Nullable Participant by) {
        fx(p, FxPacket.Kind.DOWNED, p.vitals.downedTotal);
        announce(Component.m_237113_(p.name + " is down! ("
                + p.vitals.lives + (p.vitals.lives == 1 ? " life" : " lives") + " left)")
                .m_130940_(ChatFormatting.RED));
        // If the downed entity is a Mob, its m_21573_ object gets m_26573_.
        if (p.entity(server) instanceof Mob mob) mob.m_21573_().m_26573_();
        log("downed: " + p.name + " by " + (by != null ? by.name : "?") + " lives=" + p.vitals.lives);
    }

    public void onKilled(Participant p, String cause) {
        p.fate = "killed by " + cause;
        fx(p, FxPacket.Kind.KILLED, 0);
        announce(Component.m_237113_(p.name + " was killed.").m_130940_(ChatFormatting.DARK_RED));
        log("killed: " + p.name + " (" + cause + ")");
        removeFromRound(p, false);
    }

    /**
     * Bursts particles one block above the entity, then sends a human to spectator after a reset.
     * An escaped bot is discarded, a killed bot goes through dieForGame. An absent entity is
     * skipped entirely.
     */
    private void removeFromRound(Participant p, boolean escaped) {
        LivingEntity e = p.entity(server);
        if (e == null) return;
        ServerLevel el = (ServerLevel) e.m_9236_();
        el.m_8767_(escaped ? ParticleTypes.f_123810_ : ParticleTypes.f_123746_,
                e.m_20185_(), e.m_20186_() + 1.0, e.m_20189_(), 30, 0.3, 0.6, 0.3, 0.05);
        if (e instanceof ServerPlayer sp) {
            resetPlayer(sp);
            sp.m_143403_(GameType.SPECTATOR);
        } else if (e instanceof BotEntity bot) {
            if (escaped) bot.m_146870_(); else bot.dieForGame();
        }
    }

    private void endRound(String reason) {
        // The phase guard makes repeat calls no-ops once RESULTS has begun.
        if (phase != Phase.ROUND) return;
        List<Participant> survivors = survivors();
        List<Participant> escaped = survivors.stream().filter(s -> s.vitals.state == LifeState.ESCAPED).toList();
        List<Participant> dead = survivors.stream().filter(s -> s.vitals.state != LifeState.ESCAPED).toList();
        // No escapes, or no survivors at all, gives the killer's win; all escaped gives the
        // survivors' win; otherwise a count such as 2 OF 4 ESCAPED.
        winner = escaped.isEmpty() ? "THE KILLER WINS"
                : escaped.size() == survivors.size() ? "SURVIVORS WIN"
                : escaped.size() + " OF " + survivors.size() + " ESCAPED";

        results.clear();
        CoinData purse = CoinData.get(server);
        for (Participant p : participants.values()) {
            if (p.isKiller()) {
                // The killer's bonuses depend on downs landed, whether anyone escaped and whether
                // every survivor escaped; the last is guarded so an empty survivor list does not
                // count.
                List<Score.Bonus> bonuses = Score.killerBonuses(p.downsLanded, !escaped.isEmpty(),
                        !survivors.isEmpty() && escaped.size() == survivors.size());
                int total = Score.finalPoints(p.points, bonuses);
                Score.Tier tier = Score.tier(total);
                int coins = Score.coins(total);
                p.finalPoints = total;
                p.tier = tier.name();
                p.coinsEarned = coins;
                p.bonusLabels = bonuses.stream().map(b -> b.label() + " x" + trim(b.multiplier())).toList();
                StringBuilder line = new StringBuilder(p.character().name().getString() + ": " + p.name
                        + " -- " + tier.name() + "  " + total + " pts");
                if (!bonuses.isEmpty()) {
                    line.append(" (").append(p.points).append(" base, ")
                            .append(String.join(", ", p.bonusLabels)).append(')');
                }
                line.append("  ").append(p.hitsLanded).append(" hits, ").append(p.downsLanded).append(" downs");
                line.append("  +").append(coins).append(" coins");
                results.add(line.toString());
                // Coins go only to humans with a player id; bot scores appear in results but are
                // never paid.
                if (!p.bot && p.playerId != null) purse.add(p.playerId, coins);
            } else {
                boolean got = p.vitals.state == LifeState.ESCAPED;
                boolean died = p.vitals.state == LifeState.DEAD;
                // Survivor bonuses come from escape, death and stuns dealt.
                List<Score.Bonus> bonuses = Score.bonuses(got, died, p.stuns);
                int total = Score.finalPoints(p.points, bonuses);
                Score.Tier tier = Score.tier(total);
                int coins = Score.coins(total);
                p.finalPoints = total;
                p.tier = tier.name();
                p.coinsEarned = coins;
                p.bonusLabels = bonuses.stream().map(b -> b.label() + " x" + trim(b.multiplier())).toList();
                StringBuilder line = new StringBuilder(p.name + " -- " + tier.name() + "  " + total + " pts");
                if (!bonuses.isEmpty()) {
                    line.append(" (").append(p.points).append(" base, ")
                            .append(String.join(", ", p.bonusLabels)).append(')');
                }
                line.append("  +").append(coins).append(" coins");
                results.add(line.toString());
                if (!p.bot && p.playerId != null) purse.add(p.playerId, coins);
            }
            // Each remaining bot entity gets m_26573_ on its m_21573_ object.
            if (p.botEntity != null) p.botEntity.m_21573_().m_26573_();
        }

        roundsCompleted++;
        // The results phase starts before the results packet goes out, so clients already hold
        // RESULTS state when it arrives.
        setPhase(Phase.RESULTS, Tuning.ticks(Tuning.resultsSeconds));
        for (ServerPlayer sp : gamePlayers()) {
            ESNetwork.toPlayer(sp, new FxPacket(FxPacket.Kind.RESULTS,
                    escaped.isEmpty() ? 1 : 0, winner));
        }
        log("round " + roundNumber + " over: " + winner + " escaped=" + names(escaped)
                + " dead=" + names(dead) + " reason=" + reason + " boundsFixes=" + boundsFixes);
        for (String line : results) log("score: " + line);
    }

    /**
     * Cleanup always runs first; the debug stop then takes priority over starting another
     * intermission.
     */
    private void finishResults() {
        cleanupRound();
        if (stopAfterRounds > 0 && roundsCompleted >= stopAfterRounds) {
            log("stopping the server after " + roundsCompleted + " rounds (debug stopafter)");
            server.m_7570_(false);
            return;
        }
        if (canStart()) {
            enterIntermission();
        } else {
            setPhase(Phase.LOBBY, 0);
        }
    }

    /**
     * Removes bot entities, returns in-game players to the lobby and purges thrown gravel,
     * pickaxes, stray bots and item entities in a box around the map origin sized from radius plus
     * margin and 48. Chunks are released and participants and gates cleared.
     */
    private void cleanupRound() {
        ServerLevel arena = arena();
        for (Participant p : participants.values()) {
            if (p.botEntity != null && !p.botEntity.m_213877_()) p.botEntity.m_146870_();
            p.botEntity = null;
            ServerPlayer sp = p.player(server);
            if (sp != null && inGame(sp)) sendToLobby(sp);
        }
        if (arena != null && layout != null) {
            int r = layout.radius + layout.margin;
            AABB box = new AABB(mapOrigin()).m_82377_(r, 48, r);
            for (Entity e : arena.m_6249_(null, box,
                    x -> x instanceof ThrownGravel || x instanceof ThrownPickaxe
                            || x instanceof BotEntity || x instanceof ItemEntity)) {
                e.m_146870_();
            }
        }
        if (builder != null) builder.releaseChunks();
        participants.clear();
        openGates.clear();
    }

    public void onLogin(ServerPlayer player) {
        // Login queues a lobby move only with autoJoin on and the player not opted out.
        if (Tuning.autoJoin && !optedOut.contains(player.m_20148_())) {
            pendingLobby.add(player.m_20148_());
        }
    }

    public void onLogout(ServerPlayer player) {
        pendingLobby.remove(player.m_20148_());
        hudActive.remove(player.m_20148_());
        // Strips this manager's modifiers and forced pose so none are saved with the logged-out
        // player.
        clearBody(player);
        player.setForcedPose(null);
    }

    public void requestLobby(ServerPlayer player) {
        if (!optedOut.contains(player.m_20148_())) pendingLobby.add(player.m_20148_());
    }

    private void movePendingPlayers() {
        // Runs when someone is pending or every 40th tick; the periodic pass also sends, under
        // autoJoin, any player found outside the arena.
        if (pendingLobby.isEmpty() && tickCount % 40 != 0) return;
        // Iterates a snapshot of the online players.
        for (ServerPlayer p : List.copyOf(server.m_6846_().m_11314_())) {
            if (optedOut.contains(p.m_20148_())) continue;
            boolean pending = pendingLobby.remove(p.m_20148_());
            if (!pending && !(Tuning.autoJoin && !Arena.is(p.m_9236_()))) continue;
            sendToLobby(p);
        }
    }

    public void sendToLobby(ServerPlayer player) {
        ServerLevel arena = arena();
        if (arena == null) return;
        resetPlayer(player);
        // Random lobby spawn facing the lobby centre at local 0,0.
        int[] s = LOBBY.survivorSpawns.get(rng.nextInt(LOBBY.survivorSpawns.size()));
        Vec3 at = Arena.feet(Arena.LOBBY_ORIGIN, s[0], s[1]);
        player.m_8999_(arena, at.f_82479_, at.f_82480_, at.f_82481_,
                yawToward(at, Arena.feet(Arena.LOBBY_ORIGIN, 0, 0)), 0);
        player.m_143403_(GameType.ADVENTURE);
    }

    /**
     * Clears the opt-out so the queued move is not skipped by movePendingPlayers.
     */
    public void join(ServerPlayer player) {
        optedOut.remove(player.m_20148_());
        pendingLobby.add(player.m_20148_());
    }

    /**
     * A survivor in play is marked dead at once. A killer is not, but once moved out of the arena
     * tickRound finds them absent and ends the round.
     */
    public void leave(ServerPlayer player) {
        optedOut.add(player.m_20148_());
        Participant p = participants.get(player.m_20148_().toString());
        if (p != null && phase == Phase.ROUND && p.vitals.inPlay() && !p.isKiller()) {
            p.vitals.kill();
            p.fate = "left the game";
        }
        resetPlayer(player);
        ServerLevel overworld = server.m_129783_();
        BlockPos spawn = overworld.m_220360_();
        player.m_8999_(overworld, spawn.m_123341_() + 0.5, spawn.m_123342_(),
                spawn.m_123343_() + 0.5, 0, 0);
        // The player is moved to the overworld spawn and given the server's default game mode.
        player.m_143403_(server.m_130008_());
        hudActive.remove(player.m_20148_());
        ESNetwork.toPlayer(player, StatePacket.inactive());
    }

    /**
     * Clears this manager's modifiers and pose, then restores health and food before the player is
     * moved.
     */
    public void resetPlayer(ServerPlayer player) {
        clearBody(player);
        player.setForcedPose(null);
        player.m_21219_();
        player.m_21153_(player.m_21233_());
        player.m_36324_().m_38705_(20);
        player.m_36324_().m_38717_(5);
        player.m_20095_();
        player.m_6858_(false);
    }

    public void fx(Participant p, FxPacket.Kind kind, int arg) {
        ServerPlayer sp = p.player(server);
        if (sp != null) ESNetwork.toPlayer(sp, new FxPacket(kind, arg, ""));
    }

    /**
     * Ignored for non-positive amounts or outside ROUND; a pendingPoints entry starting at 0 is
     * queued along with the points packet.
     */
    public void award(Participant p, int points, String reason) {
        if (points <= 0 || phase != Phase.ROUND) return;
        p.points += points;
        p.pendingPoints.add(new int[] { points, 0 });
        ServerPlayer sp = p.player(server);
        if (sp != null) ESNetwork.toPlayer(sp, new FxPacket(FxPacket.Kind.POINTS, points, reason));
    }

    private void checkLastStand() {
        // Fires once per round, only with one survivor left and no exit open yet.
        if (lastStandCalled || !lastStand() || !openGates.isEmpty()) return;
        lastStandCalled = true;

        // The clock is rewound so exactly lastStandSeconds' worth of ticks remain, whatever time
        // was left.
        int want = Tuning.ticks(Tuning.lastStandSeconds);
        roundElapsed = roundLength - want;
        openGates.clear();
        for (Participant s : survivors()) {
            // The last survivor is revived if downed and has both health and max health set to
            // lastStandHealth.
            if (!s.vitals.inPlay()) continue;
            if (s.vitals.state == LifeState.DOWNED) s.vitals.revive();
            s.vitals.maxHp = Tuning.lastStandHealth;
            s.vitals.hp = Tuning.lastStandHealth;
            log("last stand: " + s.name + " up to " + (int) Tuning.lastStandHealth + " health");
        }
        for (ServerPlayer sp : gamePlayers()) {
            ESNetwork.toPlayer(sp, new FxPacket(FxPacket.Kind.LAST_STAND, 0, ""));
        }
        announce(Component.m_237113_("Last one standing -- the clock is back to "
                + RoundClock.format(want) + ".").m_130940_(ChatFormatting.GOLD));
        log("last stand: clock set to " + RoundClock.format(want));
    }

    public void announce(Component message) {
        if (sandbox) return;
        for (ServerPlayer sp : gamePlayers()) sp.m_213846_(message);
    }

    /**
     * Players in the game get a full state packet and are marked active; players no longer in it
     * get one inactive packet, after which hudActive no longer lists them.
     */
    private void sendState() {
        if (sandbox) return;
        for (ServerPlayer sp : server.m_6846_().m_11314_()) {
            if (inGame(sp)) {
                ESNetwork.toPlayer(sp, StatePacket.build(this, sp));
                hudActive.add(sp.m_20148_());
            } else if (hudActive.remove(sp.m_20148_())) {
                ESNetwork.toPlayer(sp, StatePacket.inactive());
            }
        }
    }

    /**
     * Lists lobby humans with their queue waits, adds numbered bots for the seats left when bots
     * are on, and sorts rows by wait, highest first. Outside LOBBY and INTERMISSION no humans are
     * listed.
     */
    public List<String[]> queuePreview() {
        KillerQueueData queue = KillerQueueData.get(server);
        List<String[]> rows = new ArrayList<>();
        List<ServerPlayer> humans = phase == Phase.LOBBY || phase == Phase.INTERMISSION
                ? lobbyPlayers() : List.of();
        int seats = Mth.m_14045_(Tuning.playersPerRound, 2, 10);
        for (ServerPlayer p : humans) {
            rows.add(new String[] { p.m_36316_().getName(),
                    String.valueOf(queue.waits.getOrDefault(p.m_20148_().toString(), 0)) });
        }
        if (Tuning.fillWithBots || Tuning.botsOnlyRounds) {
            // Example: 10 seats and 3 humans add Bot 1 to Bot 7, each looked up under its own bot
            // key.
            for (int i = 1; i <= seats - Math.min(humans.size(), seats); i++) {
                rows.add(new String[] { "Bot " + i,
                        String.valueOf(queue.waits.getOrDefault("bot:" + i, 0)) });
            }
        }
        rows.sort((a, b) -> Integer.parseInt(b[1]) - Integer.parseInt(a[1]));
        return rows;
    }

    /**
     * Refused outside ROUND, while the participant cannot act, for keys the character lacks,
     * during cooldown, or when the entity is missing or fails m_6084_.
     */
    public boolean useAbility(@Nullable Participant p, AbilityKey key) {
        if (p == null || phase != Phase.ROUND || !p.vitals.canAct()) return false;
        Ability ability = p.character().ability(key);
        if (ability == null || p.cooldowns[key.ordinal()] > 0) return false;
        LivingEntity e = p.entity(server);
        if (e == null || !e.m_6084_()) return false;
        // The cooldown starts only when the ability reports a successful use; cooldownMax keeps
        // the full length.
        if (!ability.use(this, p, e)) return false;
        int cd = ability.cooldownTicks();
        p.cooldowns[key.ordinal()] = cd;
        p.cooldownMax[key.ordinal()] = cd;
        if (key != AbilityKey.PRIMARY) log("ability: " + p.name + " used " + ability.id());
        return true;
    }

    /**
     * Builds the whole lobby in one call with its chunks forced only for the duration.
     */
    private void buildLobby(ServerLevel arena) {
        MapBuilder b = new MapBuilder(arena, LOBBY, Arena.LOBBY_ORIGIN);
        b.forceChunks();
        b.buildNow();
        b.releaseChunks();
        log(String.format("lobby built: %d blocks changed in %.0f ms", b.changed, b.nanos / 1e6));
    }

    public void rebuildLobby() {
        ServerLevel arena = arena();
        if (arena != null) buildLobby(arena);
    }

    public List<String> runVerify() {
        ServerLevel arena = arena();
        // Refuses unless a map is fully built, so it cannot check a half-finished build.
        if (arena == null || layout == null || builder == null || !builder.done()) {
            SelviNia.LOG.info("[es][verify] no map is built right now");
            return List.of("no map is built right now");
        }
        List<String> lines = MapVerifier.verify(arena, layout, mapOrigin(), openGates);
        for (String line : lines) SelviNia.LOG.info("[es][verify] " + line);
        return lines;
    }

    /**
     * Skips the intermission timer but still requires the usual start conditions.
     */
    public String forceStart() {
        if (phase != Phase.LOBBY && phase != Phase.INTERMISSION) {
            return "A round is already under way (" + phase + ").";
        }
        if (!canStart()) return "Not enough players to start.";
        enterSelect();
        return "Starting.";
    }

    public String forceEnd() {
        // A running round is scored normally; a select in progress is abandoned without scores.
        if (phase == Phase.ROUND) {
            endRound("ended by command");
            return "Round ended.";
        }
        if (phase == Phase.SELECT) {
            abortToLobby("ended by command");
            return "Character select cancelled.";
        }
        return "No round to end.";
    }

    /**
     * Sets elapsed so remaining equals Tuning.ticks(seconds); seconds beyond the round length make
     * roundElapsed negative.
     */
    public String setRemainingSeconds(double seconds) {
        if (phase != Phase.ROUND) return "No round is running.";
        roundElapsed = roundLength - Tuning.ticks(seconds);
        return "Clock set to " + RoundClock.format(roundRemaining()) + ".";
    }

    public void forceKiller(@Nullable String nameOrKey) {
        forcedKiller = nameOrKey;
    }

    public void forceBotSkill(@Nullable BotSkill skill) {
        forcedSkill = skill;
    }

    public String openExitsNow() {
        if (phase != Phase.ROUND) return "No round is running.";
        if (!openGates.isEmpty()) return "Already open: " + openGates;
        openExits();
        return "Opened " + openGates + ".";
    }

    public List<String> status() {
        List<String> lines = new ArrayList<>();
        // Remaining phase time is shown as phaseTicks / 20, only when the phase has a timer.
        lines.add("Phase " + phase + (phaseLength > 0 ? " (" + phaseTicks / 20 + "s left)" : "")
                + ", round " + roundNumber + ", " + Tuning.playersPerRound
                + " seats, bots " + (Tuning.fillWithBots ? "on" : "off")
                + (Tuning.botsOnlyRounds ? ", bots-only allowed" : ""));
        if (phase == Phase.ROUND) {
            lines.add("Map " + mapName() + ", clock " + RoundClock.format(roundRemaining())
                    + ", open gates " + openGates);
        }
        for (Participant p : participants.values()) {
            lines.add(" - " + p.name + (p.bot ? " [" + p.skill.id + "]" : "") + " " + p.role
                    + " " + p.characterId + " " + p.vitals.state + " hp=" + (int) p.vitals.hp
                    + " lives=" + p.vitals.lives + (p.vitals.stunTicks > 0 ? " stunned" : ""));
        }
        return lines;
    }

    /**
     * Formats to two decimals and strips trailing zeros and a bare point: 1.50 becomes 1.5, 2.00
     * becomes 2, 1.25 stays.
     */
    private static String trim(double value) {
        String s = String.format("%.2f", value);
        while (s.endsWith("0")) s = s.substring(0, s.length() - 1);
        return s.endsWith(".") ? s.substring(0, s.length() - 1) : s;
    }

    public int coins(ServerPlayer player) {
        return CoinData.get(server).coins(player.m_20148_());
    }

    /**
     * Free characters are owned by everyone; paid ones need a purchase recorded in CoinData.
     */
    public boolean owns(ServerPlayer player, GameCharacter character) {
        return character.free() || CoinData.get(server).owns(player.m_20148_(), character.id);
    }

    /**
     * Refuses unknown or free characters, ones already owned and ones the player cannot afford, in
     * that order.
     */
    public String buy(ServerPlayer player, String characterId) {
        GameCharacter c = Characters.get(characterId);
        if (c == null || c.free()) return "That one is not for sale.";
        CoinData purse = CoinData.get(server);
        if (purse.owns(player.m_20148_(), c.id)) return "You already have " + c.name().getString() + ".";
        int have = purse.coins(player.m_20148_());
        if (have < c.price) {
            return c.name().getString() + " costs " + c.price + " coins. You have " + have + ".";
        }
        purse.buy(player.m_20148_(), c.id, c.price);
        log("shop: " + player.m_36316_().getName() + " bought " + c.id + " for " + c.price);
        return "Bought " + c.name().getString() + ".";
    }

    /**
     * Yaw in degrees from atan2(-dx, dz): facing +z gives 0 and a target along +x gives -90.
     */
    public static float yawToward(Vec3 from, Vec3 to) {
        return (float) Math.toDegrees(
                Math.atan2(-(to.f_82479_ - from.f_82479_), to.f_82481_ - from.f_82481_));
    }

    /**
     * Bots are listed with their skill id in parentheses.
     */
    private static String names(Collection<Participant> list) {
        return "[" + String.join(", ", list.stream()
                .map(p -> p.bot ? p.name + " (" + p.skill.id + ")" : p.name).toList()) + "]";
    }
}
