// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.world.entity;

import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.JumpControl;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.control.MoveControl;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public abstract class Mob extends LivingEntity {
    protected int f_21364_ = 5; // experience reward
    protected final MoveControl f_21342_;
    protected final LookControl f_21365_;
    protected final JumpControl f_21343_;
    protected final PathNavigation f_21344_;
    private boolean persistent;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        f_21342_ = new MoveControl(this);
        f_21365_ = new LookControl(this);
        f_21343_ = new JumpControl(this);
        f_21344_ = m_6037_(level);
    }

    public static AttributeSupplier.Builder m_21552_() {
        return LivingEntity.m_21183_().m_22268_(Attributes.f_22277_, 16.0);
    }

    @Override protected AttributeSupplier defaultAttributes() { return m_21552_().m_22265_(); }

    protected PathNavigation m_6037_(Level level) { return new GroundPathNavigation(this, level); }
    public PathNavigation m_21573_() { return f_21344_; }
    public MoveControl m_21566_() { return f_21342_; }
    public LookControl m_21563_() { return f_21365_; }
    public JumpControl m_21569_() { return f_21343_; }
    public void m_21530_() { persistent = true; }
    public boolean m_6785_(double distance) { return !persistent; }
    protected boolean m_8028_() { return true; }
    public boolean m_6573_(Player player) { return true; }
    public void m_6862_(boolean jumping) { f_20899_ = jumping; }
    @Override public void m_7910_(float speed) { super.m_7910_(speed); f_20902_ = speed; }

    /**
     * Only path navigation, the custom AI step and the move, look and jump controls run here, in
     * that order; Minecraft's Mob also ticks its sensing and its target and goal selectors in this
     * step.
     */
    @Override
    protected void m_6140_() {
        f_21344_.m_7638_();
        m_8024_();
        f_21342_.m_8126_();
        f_21365_.m_8128_();
        f_21343_.m_8124_();
        f_20883_ = m_146908_();
    }

    protected void m_8024_() {}
}
