// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.food.FoodData;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.ForgeMod;

public abstract class Player extends LivingEntity {
    private final GameProfile profile;
    private final Abilities abilities = new Abilities();
    private final FoodData foodData = new FoodData();
    private Pose forcedPose;

    protected Player(Level level, GameProfile profile) {
        super(null, level);
        this.profile = profile;
        if (profile != null) m_20084_(profile.getId());
    }

    @Override
    protected AttributeSupplier defaultAttributes() {
        return LivingEntity.m_21183_().m_22268_(Attributes.f_22279_, 0.1).m_22266_(ForgeMod.STEP_HEIGHT_ADDITION.get()).m_22265_();
    }

    @Override protected float stepHeight() {
        return (float) (m_274421_() + m_21133_(ForgeMod.STEP_HEIGHT_ADDITION.get()));
    }

    @Override public float m_6113_() { return (float) m_21133_(Attributes.f_22279_); }

    public GameProfile m_36316_() { return profile; }
    public Abilities m_150110_() { return abilities; }
    public void m_6885_() {}
    public void m_5661_(Component message, boolean actionBar) {}
    public void m_6330_(SoundEvent sound, SoundSource source, float volume, float pitch) {}
    public FoodData m_36324_() { return foodData; }
    public boolean m_7500_() { return false; }
    public boolean m_5833_() { return false; }

    public Pose getForcedPose() { return forcedPose; }
    public void setForcedPose(Pose pose) { forcedPose = pose; }

    /** Pose follows the forced pose (Forge), else crouching while sneaking, else standing. */
    @Override
    public void m_8119_() {
        // Only the forced pose and sneaking choose the pose here, whereas Minecraft also picks
        // swimming, fall-flying, sleeping and spin-attack poses and keeps a crouch where standing
        // would not fit.
        Pose want = forcedPose != null ? forcedPose : m_6144_() ? Pose.CROUCHING : Pose.STANDING;
        if (want != m_20089_()) m_20124_(want);
        super.m_8119_();
    }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        return switch (pose) {
            case CROUCHING -> EntityDimensions.m_20395_(0.6f, 1.5f);
            case SWIMMING -> EntityDimensions.m_20395_(0.6f, 0.6f);
            default -> EntityDimensions.m_20395_(0.6f, 1.8f);
        };
    }

    @Override
    protected float m_6431_(Pose pose, EntityDimensions d) {
        return switch (pose) { case CROUCHING -> 1.27f; case SWIMMING -> 0.4f; default -> 1.62f; };
    }
}
