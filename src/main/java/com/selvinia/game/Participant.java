package com.selvinia.game;

import com.selvinia.ability.Ability;
import com.selvinia.character.Characters;
import com.selvinia.character.GameCharacter;
import com.selvinia.entity.BotEntity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * One seat in the cast — human or bot — keyed by a stable string. Holds the chosen character, the
 * cooldowns, the effect timers and the round score.
 */
public final class Participant {
    /**
     * A human's key is their UUID string and a bot's is "bot:<seat>". UUID strings contain no
     * colon, so the two formats cannot collide.
     */
    public final String key;
    public final String name;
    public final boolean bot;
    @Nullable public final UUID playerId;
    /**
     * Humans always get seat 0; only bots carry a real seat number.
     */
    public final int seat;

    /** Role for the current round. */
    public Role role = Role.SURVIVOR;
    public BotSkill skill = BotSkill.MEDIUM;
    /** Selected character id; an unknown id falls back to the role's default character. */
    public String characterId = Characters.STEVE.id;
    /** Whether the character choice is locked in. */
    public boolean lockedIn;

    // ===== per-round core state (reset by {@link #resetForRound}) =====
    public Vitals vitals = Vitals.survivor();
    /**
     * Always null for humans.
     */
    @Nullable public BotEntity botEntity; // bot only

    // Remaining cooldown per ability, indexed by AbilityKey.ordinal(); cooldownMax holds the value
    // each cooldown was last set to.
    public final int[] cooldowns = new int[AbilityKey.values().length];
    public final int[] cooldownMax = new int[AbilityKey.values().length];
    // Effect timers.
    public int revealTicks;
    public int blindTicks;
    public int lungeTicks;
    public boolean lungeHit;
    public int slashWindupTicks;
    public float terror;
    public boolean chased;
    public int chaseTicks;
    public int reviveProgress;
    public int healTicks;
    public double healLastHp;

    // ===== round score =====
    public int points;
    public int stuns;
    public int revives;
    /** Queued point awards not yet banked. */
    public final List<int[]> pendingPoints = new ArrayList<>();

    // Hits, downs and stuns this participant landed this round.
    public int hitsLanded;
    public int downsLanded;
    public int stunsLanded;

    // ===== results (frozen at round end) =====
    public String fate = "";
    public int finalPoints;
    public String tier = "";
    public int coinsEarned;
    public List<String> bonusLabels = List.of();

    // ===== transient =====
    @Nullable public Vec3 lastPos;
    public Vec3 velocity = Vec3.f_82478_;

    private Participant(String key, String name, boolean bot, @Nullable UUID pid, int seat) {
        this.key = key;
        this.name = name;
        this.bot = bot;
        this.playerId = pid;
        this.seat = seat;
    }

    public static Participant human(ServerPlayer p) {
        return new Participant(p.m_20148_().toString(), p.m_36316_().getName(), false, p.m_20148_(), 0);
    }

    public static Participant bot(int seat) {
        return new Participant("bot:" + seat, "Bot " + seat, true, null, seat);
    }

    @Nullable
    public LivingEntity entity(MinecraftServer server) {
        if (bot) return botEntity == null || botEntity.m_213877_() ? null : botEntity;
        return playerId == null ? null : server.m_6846_().m_11259_(playerId);
    }

    @Nullable
    public ServerPlayer player(MinecraftServer server) {
        // Always null for bots, even if a player happens to share the bot's name.
        return bot || playerId == null ? null : server.m_6846_().m_11259_(playerId);
    }

    public GameCharacter character() {
        GameCharacter c = Characters.get(characterId);
        // Never returns null as long as the role's default character exists.
        return c != null ? c : Characters.defaultFor(role);
    }

    public boolean isKiller() {
        return role == Role.KILLER;
    }

    /** Can this ability be used right now? */
    public boolean ready(AbilityKey key) {
        Ability ability = character().ability(key);
        // Requires that the character has this ability, that its cooldown has expired (zero or
        // below counts), and that the vitals allow acting.
        return ability != null && cooldowns[key.ordinal()] <= 0 && vitals.canAct();
    }

    /** Reset per-round state (score/effects/cooldowns) for a fresh round. */
    public void resetForRound() {
        // Vitals depend on the role, so the role must be assigned before this is called.
        vitals = role == Role.KILLER ? Vitals.killer() : Vitals.survivor();
        Arrays.fill(cooldowns, 0);
        Arrays.fill(cooldownMax, 0);
        revealTicks = blindTicks = lungeTicks = 0;
        lungeHit = false;
        slashWindupTicks = 0;
        terror = 0;
        chased = false;
        chaseTicks = 0;
        reviveProgress = 0;
        healTicks = 0;
        healLastHp = 0;
        // Results from the last round are wiped as well. Role, skill, characterId, lockedIn and
        // botEntity are kept across rounds.
        points = stuns = revives = 0;
        pendingPoints.clear();
        hitsLanded = downsLanded = stunsLanded = 0;
        fate = "";
        finalPoints = 0;
        tier = "";
        coinsEarned = 0;
        bonusLabels = List.of();
        lastPos = null;
        velocity = Vec3.f_82478_;
    }
}
