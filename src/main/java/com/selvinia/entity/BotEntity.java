package com.selvinia.entity;

import com.selvinia.character.Characters;
import com.selvinia.character.GameCharacter;
import com.selvinia.game.BotSkill;
import com.selvinia.game.GameManager;
import com.selvinia.game.Participant;
import com.selvinia.game.Phase;
import com.selvinia.game.Role;
import com.selvinia.game.Tuning;

import java.util.UUID;
import java.util.function.IntPredicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.PathNavigationRegion;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.level.pathfinder.PathFinder;
import net.minecraft.world.level.pathfinder.WalkNodeEvaluator;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * A skill bot. No vanilla movement/combat goals: the {@link BotBrain} drives movement
 * through the navigator and combat through the state flags.
 */
public class BotEntity extends PathfinderMob {

    /** Base ground move speed attribute value. */
    public static final double BASE_SPEED = Math.sqrt(0.1);
    /** Sprint speed factor. */
    public static final double SPRINT = Math.sqrt(1.3);

    /** Hitbox height cap while crouching. */
    public static final float DUCK_HEIGHT = 1.5f;
    /**
     * The fixed id lets the crouch slowdown be found and removed again, so at most one copy is
     * ever applied.
     */
    private static final UUID DUCK_SLOW = UUID.fromString("5d0c1a52-3b7e-4f7a-9d61-0c8e2b7f4a11");

    /* bit flags, synced so server-side state and the client-side renderer agree */
    public static final int FLAG_BLOCKING = 1;
    public static final int FLAG_STUNNED = 1 << 1;
    public static final int FLAG_DOWNED = 1 << 2;
    public static final int FLAG_WINDUP = 1 << 3;
    /**
     * Flags live in one synced byte, so at most eight bits are available.
     */
    public static final int FLAG_KILLER = 1 << 4;

    private static final EntityDataAccessor<String> DATA_CHARACTER =
            SynchedEntityData.m_135353_(BotEntity.class, EntityDataSerializers.f_135030_);
    private static final EntityDataAccessor<Byte> DATA_FLAGS =
            SynchedEntityData.m_135353_(BotEntity.class, EntityDataSerializers.f_135027_);

    /** Client-side predicate by entity id, used by {@link #m_142038_()} to force a glow. */
    public static IntPredicate clientGlow = id -> false;

    private String participantKey = "";
    private BotSkill skill = BotSkill.MEDIUM;
    @Nullable private GameManager game;
    @Nullable private BotBrain brain;
    private boolean sneaking; // forces the crouching pose
    private int lastSprintJump;

    public void setSneaking(boolean sneaking) {
        this.sneaking = sneaking;
    }

    public BotEntity(EntityType<? extends BotEntity> type, Level level) {
        super(type, level);
        // Starting step height; during a round it is raised to at least Tuning.stepHeight.
        m_274367_(1.0f);
        m_21530_();
        f_21364_ = 0; // no experience reward
        if (m_21573_() instanceof GroundPathNavigation ground) {
            ground.m_7008_(true);
            ground.m_26477_(false);
        }
    }

    @Override
    protected PathNavigation m_6037_(Level level) {
        return new DuckingNavigation(this, level);
    }

    /** Navigation that plans with headroom capped at the crouch height, and replans toward
       {@link BotMoves#hop} targets when one exists. */
    static final class DuckingNavigation extends GroundPathNavigation {
        DuckingNavigation(Mob mob, Level level) {
            super(mob, level);
        }

        @Override
        protected PathFinder m_5532_(int maxVisitedNodes) {
            this.f_26508_ = new WalkNodeEvaluator() {
                @Override
                public void m_6028_(PathNavigationRegion region, Mob mob) {
                    super.m_6028_(region, mob);
                    // Headroom is planned as floor(min(height, DUCK_HEIGHT) + 1). A 1.8 tall
                    // character plans with 2 (floor of 2.5), so gaps it only fits through crouched
                    // still count as open; shouldDuck then crouches there.
                    this.f_77316_ = Mth.m_14143_(Math.min(mob.m_20206_(), DUCK_HEIGHT) + 1);
                }
            };
            this.f_26508_.m_77351_(true);
            return new PathFinder(this.f_26508_, maxVisitedNodes);
        }

        /** Replans toward the hop node (see {@link BotMoves#hop}) when there is one. */
        @Override
        public Path m_7864_(BlockPos target, int accuracy) {
            // With no hop node, the path goes to the requested target unchanged.
            BlockPos hop = BotMoves.hop(this.f_26494_, target);
            return super.m_7864_(hop != null ? hop : target, accuracy);
        }

        @Override
        public Path m_6570_(Entity target, int accuracy) {
            BlockPos hop = BotMoves.hop(this.f_26494_, target.m_20183_());
            // A hop turns an entity chase into a block path; otherwise the normal entity path is
            // used.
            return hop != null ? super.m_7864_(hop, accuracy) : super.m_6570_(target, accuracy);
        }
    }

    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.m_21552_()
                .m_22268_(Attributes.f_22276_, 20.0)
                .m_22268_(Attributes.f_22279_, BASE_SPEED)
                .m_22268_(Attributes.f_22277_, 80.0);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_CHARACTER, "steve");
        this.f_19804_.m_135372_(DATA_FLAGS, (byte) 0);
    }

    /** Binds the bot to its game, participant, role, character and skill. */
    public void setup(GameManager game, String key, Role role, String characterId, BotSkill skill) {
        this.game = game;
        this.participantKey = key;
        this.skill = skill;
        this.f_19804_.m_135381_(DATA_CHARACTER, characterId);
        setFlag(FLAG_KILLER, role == Role.KILLER);
        // The brain is replaced on every setup, so a role change takes effect only through setup.
        this.brain = role == Role.KILLER ? new KillerBrain() : new SurvivorBrain();
        // Recomputes the hitbox, since the new character sets the height.
        m_6210_(); // the character decides the hitbox size
    }

    /** The character arrives as synched data on a client too, so the hitbox follows it there. */
    @Override
    public void m_7350_(EntityDataAccessor<?> key) {
        super.m_7350_(key);
        if (DATA_CHARACTER.equals(key)) m_6210_();
    }

    public String participantKey() {
        return participantKey;
    }

    public BotSkill skill() {
        return skill;
    }

    public String characterId() {
        return this.f_19804_.m_135370_(DATA_CHARACTER);
    }

    /** Re-skins the bot in place without a full setup. */
    public void setCharacterForPreview(String id, boolean killer) {
        // Leaves the game, brain and skill untouched; the hitbox follows the data update.
        this.f_19804_.m_135381_(DATA_CHARACTER, id);
        setFlag(FLAG_KILLER, killer);
    }

    private boolean flag(int bit) {
        return (this.f_19804_.m_135370_(DATA_FLAGS) & bit) != 0;
    }

    private void setFlag(int bit, boolean on) {
        byte flags = this.f_19804_.m_135370_(DATA_FLAGS);
        // Writes only on a real change, so an unchanged value is never resynced.
        byte next = (byte) (on ? (flags | bit) : (flags & ~bit));
        if (next != flags) {
            this.f_19804_.m_135381_(DATA_FLAGS, next);
        }
    }

    /* --- state seam: the brain owns timings, the entity owns reading --- */

    /** Sets only the shared sprinting flag. */
    @Override
    public void m_6858_(boolean sprinting) {
        // Bypasses the superclass and only flips shared flag 3.
        m_20115_(3, sprinting);
    }

    public boolean isKillerBot() {
        return flag(FLAG_KILLER);
    }

    public boolean isDowned() {
        return flag(FLAG_DOWNED);
    }

    public void setDowned(boolean downed) {
        setFlag(FLAG_DOWNED, downed);
    }

    public boolean isShieldUp() {
        return flag(FLAG_BLOCKING);
    }

    public void setBlocking(boolean blocking) {
        setFlag(FLAG_BLOCKING, blocking);
    }

    public boolean isStunned() {
        return flag(FLAG_STUNNED);
    }

    public void setStunned(boolean stunned) {
        setFlag(FLAG_STUNNED, stunned);
    }

    public boolean isWindingUp() {
        return flag(FLAG_WINDUP);
    }

    public void setWindup(boolean windup) {
        setFlag(FLAG_WINDUP, windup);
    }

    @Override
    protected void m_8024_() {
        super.m_8024_();
        // Bots of a sandbox game, or of a game that is no longer current, stay inert.
        if (game == null || brain == null || game.isSandbox() || game != GameManager.current()) return;
        Participant self = game.participant(this);
        if (self == null) return;
        // Between rounds the path is dropped and sprint cleared, so the bot does not coast into
        // the next round.
        if (game.phase() != Phase.ROUND) {
            // frozen between rounds
            m_21573_().m_26573_();
            m_6858_(false);
            return;
        }
        // Step height never drops below 1.0, whatever Tuning.stepHeight says, and is set only when
        // it differs.
        float step = (float) Math.max(1.0, Tuning.stepHeight);
        if (m_274421_() != step) m_274367_(step);
        brain.tick(game, self, this);
        // Runs after the brain so it sees this tick's path and sprint state.
        jumpLikeAPerson();
    }

    /**
     * Jumps when blocked, sprint-jumps while running straight, and survivors add random juke
     * jumps while sprinting. Sprint and juke jumps need a safe landing.
     */
    private void jumpLikeAPerson() {
        if (isDowned() || isStunned()) return;
        if (!m_20096_()) return;
        // A bot blocked sideways while following a path jumps first; sprint and juke jumps wait.
        if (this.f_19862_ && !m_21573_().m_26571_()) {
            m_21569_().m_24901_();
            return;
        }
        Vec3 v = m_20184_();
        // sprint-jump only while moving basically straight ahead (horizontal velocity within ~25° of yaw)
        if (m_20142_() && !m_21573_().m_26571_() && f_19797_ - lastSprintJump > 10
                && v.f_82479_ * v.f_82479_ + v.f_82481_ * v.f_82481_ > 0.04 && !m_6047_()) {
            Vec3 facing = Vec3.m_82498_(0, m_146908_());
            // along is the cosine between horizontal velocity and facing; above 0.9 means within
            // about 25.8°.
            double along = (v.f_82479_ * facing.f_82479_ + v.f_82481_ * facing.f_82481_)
                    / Math.sqrt(v.f_82479_ * v.f_82479_ + v.f_82481_ * v.f_82481_);
            if (along > 0.9 && roomOverhead() && SurvivorBrain.safeLanding(this, 1.4)) {
                lastSprintJump = f_19797_;
                m_21569_().m_24901_();
                return;
            }
        }
        // the juke: randomized single jump while sprinting
        if (!isKillerBot() && m_20142_()
                && m_217043_().m_188503_(jukeOdds()) == 0
                && SurvivorBrain.safeLanding(this, 1.0)) {
            m_21569_().m_24901_();
        }
    }

    /** Enough headroom for a sprint jump: two empty blocks above the head, straight up. */
    private boolean roomOverhead() {
        // Checks the block 0.2 above the hitbox top and the one above that.
        BlockPos head = BlockPos.m_274561_(
                m_20185_(), m_20186_() + m_20206_() + 0.2, m_20189_());
        return m_9236_().m_8055_(head).m_60812_(m_9236_(), head).m_83281_()
                && m_9236_().m_8055_(head.m_7494_()).m_60812_(m_9236_(), head.m_7494_()).m_83281_();
    }

    /**
     * Higher numbers mean rarer jukes, so harder bots juke more often.
     */
    private int jukeOdds() {
        return switch (skill) {
            case LOW -> 90;
            case MEDIUM -> 60;
            case HARD -> 35;
        };
    }

    /** No jumping while downed or stunned. */
    @Override
    public void m_6135_() {
        if (isDowned() || isStunned()) return;
        super.m_6135_();
    }

    /**
     * Server side: picks the pose (downed, crouching or standing) and applies the crouch
     * slowdown while ducking.
     */
    @Override
    public void m_8119_() {
        super.m_8119_();
        // Pose and slowdown are decided only on the server for a living bot; the pose then reaches
        // clients.
        if (m_9236_().f_46443_ || !m_6084_()) return;
        // Downed wins over sneaking and ducking.
        Pose want = isDowned() ? Pose.SWIMMING
                : (sneaking || shouldDuck()) ? Pose.CROUCHING : Pose.STANDING;
        if (m_20089_() != want) {
            m_20124_(want);
        }
        boolean ducking = want == Pose.CROUCHING;
        AttributeInstance speed = m_21051_(Attributes.f_22279_);
        // Toggles only when having the modifier disagrees with ducking, so it is added or removed
        // once per change.
        if (speed != null && (speed.m_22111_(DUCK_SLOW) != null) != ducking) {
            if (ducking) {
                speed.m_22118_(new AttributeModifier(
                        DUCK_SLOW, "selvinia duck", GameManager.botSpeedFactor(-0.7),
                        AttributeModifier.Operation.MULTIPLY_TOTAL));
            } else {
                speed.m_22120_(DUCK_SLOW);
            }
        }
        // Repeated every tick while ducking, because the brain may set sprint again.
        if (ducking) {
            m_6858_(false);
            m_21573_().m_26517_(1.0);
        }
    }

    /** Duck when there's no standing room here, or the way ahead fits crouched but not standing. */
    private boolean shouldDuck() {
        float full = characterHeight();
        // The 0.01 margin means a character of exactly 1.5 never ducks.
        if (full <= DUCK_HEIGHT + 0.01f) return false; // already shorter than a duck
        Vec3 at = m_20182_();
        // No standing room where the bot already is forces a crouch regardless of heading.
        if (!room(at, 0.1, full)) return true;
        Vec3 dir = heading();
        if (dir == null) return false;
        for (double ahead : new double[] {0.6, 1.4}) {
            Vec3 p = at.m_82549_(dir.m_82490_(ahead));
            // Probes 0.6 and 1.4 blocks ahead. A clear band from 1.05 to 1.5 but a blocked band
            // from 1.5 up to full height means a low ceiling it can pass crouched; starting at
            // 1.05 ignores a step at the feet.
            if (room(p, 1.05, 1.5) && !room(p, 1.5, full)) return true;
        }
        return false;
    }

    /** True when nothing collides between the two heights over our footprint. */
    private boolean room(Vec3 at, double yFrom, double yTo) {
        // Shrunk by 0.001 so walls merely touching the sides do not count as collisions.
        double w = m_20205_() / 2 - 0.001;
        return m_9236_().m_45756_(this, new AABB(
                at.f_82479_ - w, at.f_82480_ + yFrom, at.f_82481_ - w,
                at.f_82479_ + w, at.f_82480_ + yTo, at.f_82481_ + w));
    }

    @Nullable
    private Vec3 heading() {
        Path path = m_21573_().m_26570_();
        Vec3 dir = Vec3.f_82478_;
        if (path != null && !path.m_77392_()) {
            BlockPos next = path.m_77400_();
            dir = new Vec3(
                    next.m_123341_() + 0.5 - m_20185_(), 0, next.m_123343_() + 0.5 - m_20189_());
        }
        // A next node within 0.2 blocks horizontally gives no usable direction.
        if (dir.m_82556_() < 0.04) {
            // no useful path direction: fall back to the horizontal velocity
            Vec3 v = m_20184_();
            dir = new Vec3(v.f_82479_, 0, v.f_82481_);
        }
        // Returns null when both path and velocity give less than 0.01 blocks of horizontal
        // motion.
        return dir.m_82556_() < 0.0001 ? null : dir.m_82541_();
    }

    /** Height of the current character, 1.8 if unknown. */
    private float characterHeight() {
        GameCharacter c = Characters.get(characterId());
        return c != null ? c.height : 1.8f;
    }

    /** Size by pose: downed is small, crouching is capped at DUCK_HEIGHT, otherwise the character height. */
    @Override
    public EntityDimensions m_6972_(Pose pose) {
        if (pose == Pose.SWIMMING) return EntityDimensions.m_20395_(0.6f, 0.6f); // downed
        // min keeps characters shorter than DUCK_HEIGHT from growing when they crouch.
        if (pose == Pose.CROUCHING) return EntityDimensions.m_20395_(0.6f, Math.min(characterHeight(), DUCK_HEIGHT));
        return EntityDimensions.m_20395_(0.6f, characterHeight());
    }

    /** Eye height follows the pose. */
    @Override
    protected float m_6431_(Pose pose, EntityDimensions dimensions) {
        if (pose == Pose.CROUCHING) return Math.min(characterHeight(), DUCK_HEIGHT) * 0.85f;
        if (pose == Pose.SWIMMING) return 0.4f;
        return characterHeight() * 0.9f;
    }

    /* --- damage: only these two damage types can hurt a bot --- */

    @Override
    public boolean m_6673_(DamageSource source) {
        // Every damage type except these two is ignored.
        return !source.m_276093_(DamageTypes.f_286979_) && !source.m_276093_(DamageTypes.f_268724_);
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Ignored sources are rejected before the superclass sees them.
        if (m_6673_(source)) return false;
        return super.m_6469_(source, amount);
    }

    /** Kills the bot through the generic kill damage source. */
    public void dieForGame() {
        // Health goes to zero before the death call.
        m_21153_(0.0f);
        m_6667_(m_269291_().m_287172_());
    }

    @Override
    public boolean m_142391_() {
        return false;
    }

    @Override
    public boolean m_6785_(double distance) {
        return false;
    }

    @Override
    protected boolean m_8028_() {
        return false;
    }

    @Override
    public boolean m_6573_(Player player) {
        return false;
    }

    /* --- sounds --- */

    @Override
    protected SoundEvent m_7975_(DamageSource source) {
        return SoundEvents.f_12323_;
    }

    @Override
    protected SoundEvent m_5592_() {
        return SoundEvents.f_12322_;
    }

    /** Team color: red for the killer, light blue for survivors. */
    @Override
    public int m_19876_() {
        return isKillerBot() ? 0xFF3030 : 0x60E0FF;
    }

    /** Client side: glows when {@link #clientGlow} says so, otherwise the usual rule. */
    @Override
    public boolean m_142038_() {
        if (m_9236_().f_46443_ && clientGlow.test(m_19879_())) return true;
        return super.m_142038_();
    }
}
