// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingAttackEvent;

public abstract class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes = new HashMap<>();
    private final Map<MobEffect, MobEffectInstance> effects = new HashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health;
    public float f_20883_, f_20885_; // body yaw, head yaw
    public float f_20900_, f_20902_; // strafe, forward input
    public boolean f_20911_; // swinging
    public int f_20916_, f_20919_; // hurt time, death time
    protected boolean f_20899_; // jumping
    private int swingTime, noJumpDelay;
    private float speed;
    protected int hurtCooldown;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        AttributeSupplier s = type != null ? standin.ModLoader.ATTRIBUTES.get(type) : null;
        (s != null ? s : defaultAttributes()).fill(attributes);
        health = m_21233_();
        m_274367_(0.6f);
    }

    public static AttributeSupplier.Builder m_21183_() {
        return AttributeSupplier.m_22244_().m_22266_(Attributes.f_22276_).m_22266_(Attributes.f_22279_);
    }

    /** Attributes used when none were registered for the type. */
    protected AttributeSupplier defaultAttributes() { return m_21183_().m_22265_(); }

    @Override protected void m_8097_() {}

    /* attributes */
    public AttributeInstance m_21051_(Attribute a) { return attributes.get(a); }
    public double m_21133_(Attribute a) { AttributeInstance i = attributes.get(a); return i == null ? a.m_22082_() : i.m_22135_(); }
    public float m_6113_() { return speed; }

    private static final java.util.UUID SPRINT_ID = java.util.UUID.fromString("662a6b8d-da3e-4c1c-8813-96ea6097278d");
    @Override public void m_6858_(boolean sprinting) {
        super.m_6858_(sprinting);
        AttributeInstance a = m_21051_(Attributes.f_22279_);
        if (a == null) return;
        a.m_22120_(SPRINT_ID);
        if (sprinting) a.m_22118_(new net.minecraft.world.entity.ai.attributes.AttributeModifier(SPRINT_ID, "sprint", 0.3,
                net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.MULTIPLY_TOTAL));
    }
    public void m_7910_(float s) { speed = s; }

    /* health */
    public float m_21233_() { return (float) m_21133_(Attributes.f_22276_); }
    public void m_21153_(float h) { health = Math.max(0, Math.min(h, m_21233_())); }
    public boolean m_21224_() { return health <= 0; }
    @Override public boolean m_6084_() { return !m_213877_() && health > 0; }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (m_6673_(source) || m_21224_() || m_9236_() == null || m_9236_().f_46443_) return false;
        if (MinecraftForge.EVENT_BUS.post(new LivingAttackEvent(this, source, amount))) return false;
        // Every hit during the cooldown is refused here. The game uses a 20-tick window and
        // refuses hits only while more than 10 ticks of it remain, and even then it applies the
        // part of a stronger hit above the last one. Armour, knockback and the later hurt and
        // damage events are also skipped.
        if (hurtCooldown > 0) return false;
        hurtCooldown = 10;
        f_20916_ = 10;
        m_21153_(health - amount);
        if (m_21224_()) { m_6667_(source); m_5496_(m_5592_(), 1, 1); }
        else m_5496_(m_7975_(source), 1, 1);
        return true;
    }
    /**
     * No death event is posted and no loot drops here, unlike in the game.
     */
    public void m_6667_(DamageSource source) { health = 0; f_20919_ = 1; }
    protected SoundEvent m_7975_(DamageSource source) { return null; }
    protected SoundEvent m_5592_() { return null; }

    /**
     * Knockback resistance and the knockback event are skipped here, so the full strength always
     * applies.
     */
    public void m_147240_(double strength, double dx, double dz) {
        double len = Math.sqrt(dx * dx + dz * dz);
        if (strength <= 0 || len < 1e-5) return;
        Vec3 v = m_20184_();
        double kx = dx / len * strength, kz = dz / len * strength;
        m_20334_(v.f_82479_ / 2 - kx, m_20096_() ? Math.min(0.4, v.f_82480_ / 2 + strength) : v.f_82480_, v.f_82481_ / 2 - kz);
        f_19812_ = true;
    }

    /* effects */
    public boolean m_7292_(MobEffectInstance e) {
        // An equal or higher amplifier replaces the old instance outright, even with a shorter
        // duration; the game merges the two and keeps a weaker, longer effect hidden.
        MobEffectInstance old = effects.get(e.m_19544_());
        if (old != null && old.m_19564_() > e.m_19564_()) return false;
        effects.put(e.m_19544_(), e);
        effectModifier(e.m_19544_(), e);
        return true;
    }

    /** Puts (or with null takes off) the effect's attribute modifier. */
    private void effectModifier(MobEffect effect, MobEffectInstance e) {
        AttributeInstance a = effect.attribute == null ? null : m_21051_(effect.attribute);
        if (a == null) return;
        a.m_22120_(effect.modifierId());
        if (e != null) a.m_22118_(effect.modifier(e.m_19564_()));
    }
    public MobEffectInstance m_21124_(MobEffect e) { return effects.get(e); }
    public boolean m_21195_(MobEffect e) { effectModifier(e, null); return effects.remove(e) != null; }
    public boolean m_21219_() {
        boolean any = !effects.isEmpty();
        for (MobEffect e : effects.keySet()) effectModifier(e, null);
        effects.clear();
        return any;
    }

    /* equipment */
    public ItemStack m_6844_(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.f_41583_); }
    public void m_8061_(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }
    public ItemStack m_21205_() { return m_6844_(EquipmentSlot.MAINHAND); }
    public ItemStack m_21206_() { return m_6844_(EquipmentSlot.OFFHAND); }
    public void m_21011_(InteractionHand hand, boolean broadcast) { f_20911_ = true; swingTime = 0; }

    /* client-side look values the renderer reads */
    public float m_20998_(float partial) { return m_20089_() == Pose.SWIMMING ? 1 : 0; }
    public boolean m_6067_() { return false; }
    public boolean m_21255_() { return false; }
    @Override public void m_5616_(float yaw) { f_20885_ = yaw; }

    public boolean m_142582_(Entity other) {
        if (other.m_9236_() != m_9236_() || m_20280_(other) > 128 * 128) return false;
        return m_9236_().m_45547_(new ClipContext(m_146892_(), other.m_146892_(), ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, this)).m_6662_() == HitResult.Type.MISS;
    }

    /* tick: effects, AI, then travel with gravity and friction */
    @Override
    public void m_8119_() {
        super.m_8119_();
        if (hurtCooldown > 0) hurtCooldown--;
        if (f_20916_ > 0) f_20916_--;
        if (f_20911_ && ++swingTime >= 6) { f_20911_ = false; swingTime = 0; }
        for (Iterator<MobEffectInstance> it = effects.values().iterator(); it.hasNext();) {
            MobEffectInstance e = it.next();
            if (!e.tickDown()) { effectModifier(e.m_19544_(), null); it.remove(); }
        }
        if (m_21224_()) { if (++f_20919_ >= 20 && !(this instanceof net.minecraft.world.entity.player.Player)) m_146870_(); return; }
        m_8107_();
    }

    public void m_8107_() {
        if (noJumpDelay > 0) noJumpDelay--;
        if (!m_9236_().f_46443_) m_6140_();
        if (f_20899_ && m_20096_() && noJumpDelay == 0) { m_6135_(); noJumpDelay = 10; }
        m_7023_(new Vec3(f_20900_, 0, f_20902_));
    }

    protected void m_6140_() {}

    @Override protected void outOfWorld() { m_6469_(m_269291_().m_286105_(), 4); }

    public void m_6135_() {
        MobEffectInstance jb = m_21124_(MobEffects.f_19603_);
        double up = 0.42 + (jb != null ? 0.1 * (jb.m_19564_() + 1) : 0);
        Vec3 v = m_20184_();
        m_20334_(v.f_82479_, up, v.f_82481_);
        if (m_20142_()) {
            float r = m_146908_() * ((float) Math.PI / 180f);
            m_20334_(v.f_82479_ - Math.sin(r) * 0.2, up, v.f_82481_ + Math.cos(r) * 0.2);
        }
        f_19812_ = true;
    }

    public void m_7023_(Vec3 input) {
        boolean ground = m_20096_();
        // On the ground the raw speed is used here, while the game scales it by 0.216 / friction³
        // (about 1.33 times on ordinary blocks).
        float accel = ground ? m_6113_() : (m_20142_() ? 0.026f : 0.02f);
        double len = input.m_82556_();
        if (len > 1e-7) {
            Vec3 in = len > 1 ? input.m_82541_() : input;
            double s = Math.sin(m_146908_() * Math.PI / 180), c = Math.cos(m_146908_() * Math.PI / 180);
            double ix = in.f_82479_ * accel, iz = in.f_82481_ * accel;
            Vec3 v = m_20184_();
            m_20334_(v.f_82479_ + ix * c - iz * s, v.f_82480_, v.f_82481_ + iz * c + ix * s);
        }
        m_6478_(MoverType.SELF, m_20184_());
        Vec3 v = m_20184_();
        // A fixed 0.546 (0.6 × 0.91) is used here in place of the game's per-block slipperiness,
        // so ice and slime behave like other blocks.
        double f = ground || m_20096_() ? 0.546 : 0.91;
        m_20334_(v.f_82479_ * f, (v.f_82480_ - 0.08) * 0.98, v.f_82481_ * f);
    }
}
