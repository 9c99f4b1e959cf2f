// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.core.BlockPos;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityEvent;

public abstract class Entity {
    private static final AtomicInteger IDS = new AtomicInteger(1);
    protected static final EntityDataAccessor<Byte> DATA_SHARED_FLAGS_ID =
            SynchedEntityData.m_135353_(Entity.class, EntityDataSerializers.f_135027_);

    private final EntityType<?> type;
    private Level level;
    private final int id = IDS.getAndIncrement();
    private UUID uuid = UUID.randomUUID();
    protected final SynchedEntityData f_19804_;
    protected final RandomSource random = RandomSource.create();
    private double x, y, z;
    private float yRot, xRot;
    public float f_19859_, f_19860_; // previous yaw / pitch
    private Vec3 motion = Vec3.f_82478_;
    private AABB box = new AABB(0, 0, 0, 0, 0, 0);
    private boolean onGround, removed;
    public boolean f_19862_, f_19863_; // horizontal / vertical collision
    public boolean f_19812_, f_19864_; // has impulse, hurt marked
    public float f_19789_; // fall distance
    public int f_19797_; // tick count
    private Pose pose = Pose.STANDING;
    protected EntityDimensions dimensions;
    private float eyeHeight;
    private float maxUpStep;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.f_19804_ = new SynchedEntityData(this);
        f_19804_.m_135372_(DATA_SHARED_FLAGS_ID, (byte) 0);
        m_8097_();
        this.dimensions = m_6972_(pose);
        this.eyeHeight = m_6431_(pose, dimensions);
        m_6034_(0, 0, 0);
    }

    protected abstract void m_8097_();

    public EntityType<?> m_6095_() { return type; }
    public Level m_9236_() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public int m_19879_() { return id; }
    public UUID m_20148_() { return uuid; }
    public void m_20084_(UUID uuid) { this.uuid = uuid; }
    public SynchedEntityData m_20088_() { return f_19804_; }
    public RandomSource m_217043_() { return random; }
    public DamageSources m_269291_() { return DamageSources.INSTANCE; }

    /* position and rotation */
    public double m_20185_() { return x; }
    public double m_20186_() { return y; }
    public double m_20189_() { return z; }
    public Vec3 m_20182_() { return new Vec3(x, y, z); }
    public BlockPos m_20183_() { return BlockPos.m_274561_(x, y, z); }
    public double m_20188_() { return y + eyeHeight; }
    public Vec3 m_146892_() { return new Vec3(x, y + eyeHeight, z); }
    public void m_6034_(double x, double y, double z) {
        this.x = x; this.y = y; this.z = z;
        float w = dimensions.f_20377_ / 2;
        box = new AABB(x - w, y, z - w, x + w, y + dimensions.f_20378_, z + w);
    }
    public void m_6027_(double x, double y, double z) { m_7678_(x, y, z, yRot, xRot); }
    public void m_146884_(Vec3 p) { m_6034_(p.f_82479_, p.f_82480_, p.f_82481_); }
    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        m_6034_(x, y, z); m_146922_(yRot); m_146926_(xRot); f_19859_ = yRot; f_19860_ = xRot;
    }
    public void m_6021_(double x, double y, double z) { m_7678_(x, y, z, yRot, xRot); }
    public float m_146908_() { return yRot; }
    public float m_146909_() { return xRot; }
    public void m_146922_(float yRot) { this.yRot = yRot; }
    /**
     * Pitch is clamped to [-90, 90] here, but the game's setter stores any finite value as given
     * and clamps only when the entity turns.
     */
    public void m_146926_(float xRot) { this.xRot = Math.max(-90, Math.min(90, xRot)); }
    public void m_5616_(float headYaw) {}
    /**
     * The partial tick is ignored here, so the current pitch and yaw are always used; for partial
     * ticks below 1 the game blends them with the previous values.
     */
    public Vec3 m_20252_(float partial) { return Vec3.m_82498_(xRot, yRot); }
    public AABB m_20191_() { return box; }
    public float m_20205_() { return dimensions.f_20377_; }
    public float m_20206_() { return dimensions.f_20378_; }
    public double m_20270_(Entity o) { return Math.sqrt(m_20280_(o)); }
    public double m_20280_(Entity o) { return m_20275_(o.x, o.y, o.z); }
    public double m_20238_(Vec3 p) { return m_20275_(p.f_82479_, p.f_82480_, p.f_82481_); }
    public double m_20275_(double ox, double oy, double oz) {
        double dx = x - ox, dy = y - oy, dz = z - oz;
        return dx * dx + dy * dy + dz * dz;
    }

    /* motion */
    public Vec3 m_20184_() { return motion; }
    public void m_20256_(Vec3 v) { motion = v; }
    public void m_20334_(double x, double y, double z) { motion = new Vec3(x, y, z); }
    public boolean m_20096_() { return onGround; }
    public float m_274421_() { return maxUpStep; }
    protected float stepHeight() { return maxUpStep; }
    public void m_274367_(float step) { maxUpStep = step; }

    /** Moves by the given offset, stopped by block collision boxes; steps up ledges up to maxUpStep. */
    public void m_6478_(MoverType type, Vec3 d) {
        // Only the level's block boxes stop the move here, and the mover type is ignored; the game
        // also collides with the world border and with solid entities.
        double dx = d.f_82479_, dy = d.f_82480_, dz = d.f_82481_;
        List<double[]> solids = solids(box, dx, dy, dz);
        double[] b = {box.f_82288_, box.f_82289_, box.f_82290_, box.f_82291_, box.f_82292_, box.f_82293_};
        double[] moved = collide(b, dx, dy, dz, solids);
        boolean hCol = moved[0] != dx || moved[2] != dz;
        float maxUpStep = stepHeight();
        if (hCol && maxUpStep > 0 && (onGround || (dy < 0 && moved[1] != dy))) {
            List<double[]> s2 = solids(box, dx, maxUpStep, dz);
            double[] up = collide(b, 0, maxUpStep, 0, s2);
            double[] b2 = shift(b, up);
            double[] hor = collide(b2, dx, 0, dz, s2);
            double[] b3 = shift(b2, hor);
            double[] down = collide(b3, 0, -up[1] + Math.min(0, dy), 0, s2);
            double[] step = {hor[0], up[1] + down[1], hor[2]};
            if (step[0] * step[0] + step[2] * step[2] > moved[0] * moved[0] + moved[2] * moved[2] + 1e-7) moved = step;
        }
        f_19862_ = Math.abs(moved[0] - dx) > 1e-5 || Math.abs(moved[2] - dz) > 1e-5;
        f_19863_ = moved[1] != dy;
        onGround = f_19863_ && dy < 0;
        m_6034_(x + moved[0], y + moved[1], z + moved[2]);
        if (onGround) f_19789_ = 0;
        else if (moved[1] < 0) f_19789_ -= moved[1];
        motion = new Vec3(moved[0] != dx ? 0 : motion.f_82479_, f_19863_ ? 0 : motion.f_82480_, moved[2] != dz ? 0 : motion.f_82481_);
    }

    private static double[] shift(double[] b, double[] m) {
        return new double[] {b[0] + m[0], b[1] + m[1], b[2] + m[2], b[3] + m[0], b[4] + m[1], b[5] + m[2]};
    }

    /** Block collision boxes around the swept box. */
    private List<double[]> solids(AABB a, double dx, double dy, double dz) {
        List<double[]> out = new ArrayList<>();
        if (level == null) return out;
        AABB swept = new AABB(Math.min(a.f_82288_, a.f_82288_ + dx), Math.min(a.f_82289_, a.f_82289_ + dy), Math.min(a.f_82290_, a.f_82290_ + dz),
                Math.max(a.f_82291_, a.f_82291_ + dx), Math.max(a.f_82292_, a.f_82292_ + dy), Math.max(a.f_82293_, a.f_82293_ + dz));
        for (AABB b : level.blockBoxes(swept)) out.add(new double[] {b.f_82288_, b.f_82289_, b.f_82290_, b.f_82291_, b.f_82292_, b.f_82293_});
        return out;
    }

    private static double[] collide(double[] b, double dx, double dy, double dz, List<double[]> solids) {
        for (double[] s : solids) dy = clip(b, s, 1, dy);
        b = shift(b, new double[] {0, dy, 0});
        boolean xFirst = Math.abs(dx) >= Math.abs(dz);
        for (int pass = 0; pass < 2; pass++) {
            if ((pass == 0) == xFirst) { for (double[] s : solids) dx = clip(b, s, 0, dx); b = shift(b, new double[] {dx, 0, 0}); }
            else { for (double[] s : solids) dz = clip(b, s, 2, dz); b = shift(b, new double[] {0, 0, dz}); }
        }
        return new double[] {dx, dy, dz};
    }

    /** Limits movement d of box b along axis so it doesn't enter s. */
    private static double clip(double[] b, double[] s, int axis, double d) {
        for (int a = 0; a < 3; a++) if (a != axis && (b[a + 3] <= s[a] + 1e-7 || b[a] >= s[a + 3] - 1e-7)) return d;
        if (d > 0 && b[axis + 3] <= s[axis] + 1e-7) return Math.min(d, s[axis] - b[axis + 3]);
        if (d < 0 && b[axis] >= s[axis + 3] - 1e-7) return Math.max(d, s[axis + 3] - b[axis]);
        return d;
    }

    /* tick */
    public void m_8119_() {
        f_19859_ = yRot; f_19860_ = xRot;
        f_19797_++;
        // A fixed floor of -128 is used here, where the game uses the level's minimum build height
        // minus 64; its base tick also handles fire, fluids and portals, which this tick skips.
        if (y < -128) outOfWorld();
    }
    protected void outOfWorld() { m_146870_(); }

    /* pose and size */
    public Pose m_20089_() { return pose; }
    public void m_20124_(Pose p) { pose = p; m_6210_(); }
    public EntityDimensions m_6972_(Pose pose) { return type != null ? type.m_20680_() : EntityDimensions.m_20395_(0.6f, 1.8f); }
    protected float m_6431_(Pose pose, EntityDimensions d) { return d.f_20378_ * 0.85f; }
    public void m_6210_() {
        EntityDimensions want = m_6972_(pose);
        EntityEvent.Size ev = new EntityEvent.Size(this, pose, want, m_6431_(pose, want));
        MinecraftForge.EVENT_BUS.post(ev);
        dimensions = ev.getNewSize();
        eyeHeight = ev.getNewEyeHeight();
        m_6034_(x, y, z);
    }

    /** A synched value was set or received. */
    public void m_7350_(EntityDataAccessor<?> key) { }

    /* flags */
    protected boolean m_20291_(int bit) { return (f_19804_.m_135370_(DATA_SHARED_FLAGS_ID) & (1 << bit)) != 0; }
    protected void m_20115_(int bit, boolean on) {
        byte f = f_19804_.m_135370_(DATA_SHARED_FLAGS_ID);
        f19804set((byte) (on ? f | (1 << bit) : f & ~(1 << bit)));
    }
    private void f19804set(byte b) { f_19804_.m_135381_(DATA_SHARED_FLAGS_ID, b); }
    public boolean m_20142_() { return m_20291_(3); }
    public void m_6858_(boolean s) { m_20115_(3, s); }
    public boolean m_6144_() { return m_20291_(1); }
    public boolean m_6047_() { return pose == Pose.CROUCHING; }
    public boolean m_6069_() { return m_20291_(4); }
    /**
     * Only the water block at the feet position counts here; the game tracks water by fluid
     * overlap, so waterlogged blocks and partial contact count there.
     */
    public boolean m_20069_() { return level != null && level.m_8055_(m_20183_()).m_60734_() == Blocks.f_49990_; }
    public boolean m_20145_() { return m_20291_(5); }
    public boolean m_142038_() { return m_20291_(6); }
    public boolean m_6060_() { return m_20291_(0); }
    public void m_20095_() { m_20115_(0, false); }
    /**
     * Always white here; the game gives the team's colour when the entity is on a team that has
     * one.
     */
    public int m_19876_() { return 0xFFFFFF; }

    /* life */
    public boolean m_6084_() { return !removed; }
    public boolean m_213877_() { return removed; }
    public void m_146870_() { removed = true; }
    /**
     * Never true here; the game reports removed entities, and entities marked invulnerable, as
     * immune to most sources.
     */
    public boolean m_6673_(DamageSource source) { return false; }
    public boolean m_6469_(DamageSource source, float amount) { return false; }
    public boolean m_142391_() { return true; }
    /**
     * This body is empty, so no sound is played; the game plays the sound at the entity unless the
     * entity is silent.
     */
    public void m_5496_(SoundEvent sound, float volume, float pitch) {}
}
