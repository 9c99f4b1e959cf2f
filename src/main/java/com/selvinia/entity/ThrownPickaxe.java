/*
 * A thrown pickaxe for the Killer's ranged attack. Collision is accepted on the server only, and
 * only with non-Killer participants whose state is ALIVE. An entity hit routes damage through
 * `Combat.hitSurvivor`, tagged "pickaxe". Only a HURT outcome applies the slowing effect. Any
 * impact bursts item particles, plays a sound and discards the entity. The `GameManager` comes
 * from the constructor or from `GameManager.current()`.
 */
package com.selvinia.entity;

import com.selvinia.game.Combat;
import com.selvinia.game.GameManager;
import com.selvinia.game.HitOutcome;
import com.selvinia.game.LifeState;
import com.selvinia.game.Participant;
import com.selvinia.game.Tuning;
import com.selvinia.reg.ESEntities;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * The Killer's pickaxe toss: damages a living survivor at range and slows them
 * when the hit lands. It never hits the Killer and is discarded on impact.
 */
public class ThrownPickaxe extends ThrowableItemProjectile {

    @Nullable
    private GameManager game;

    /**
     * This constructor leaves `game` null, so `game()` falls back to the current manager.
     */
    public ThrownPickaxe(EntityType<? extends ThrownPickaxe> type, Level level) {
        super(type, level);
    }

    public ThrownPickaxe(Level level, LivingEntity shooter, GameManager game) {
        super(ESEntities.PICKAXE.get(), shooter, level);
        this.game = game;
    }

    @Nullable
    private GameManager game() {
        return game != null ? game : GameManager.current();
    }

    @Override
    protected Item m_7881_() {
        return Items.f_42385_;
    }

    @Override
    protected float m_7139_() {
        // `KillerBrain` passes this same 0.02 when aiming the throw, so changing one without the
        // other skews its aim.
        return 0.02F;
    }

    @Override
    protected boolean m_5603_(Entity entity) {
        if (!super.m_5603_(entity) || this.m_9236_().f_46443_) {
            return false;
        }
        GameManager game = this.game();
        Participant p = game != null ? game.participant(entity) : null;
        // Downed or otherwise non-ALIVE survivors are not collided with.
        return p != null && !p.isKiller() && p.vitals.state == LifeState.ALIVE;
    }

    @Override
    protected void m_5790_(EntityHitResult hit) {
        super.m_5790_(hit);
        GameManager game = this.game();
        Entity shooter = this.m_19749_();
        // A non-living or missing shooter aborts the hit, because `hitSurvivor` needs the thrower
        // entity.
        if (game == null || this.m_9236_().f_46443_ || !(shooter instanceof LivingEntity thrower)) {
            return;
        }
        Participant source = game.participant(shooter);
        Participant target = game.participant(hit.m_82443_());
        if (source == null || target == null) {
            return;
        }
        // The outcome decides the slow: only HURT applies it, so other outcomes deal no slow.
        HitOutcome outcome = Combat.hitSurvivor(game, source, thrower, target, Tuning.pickaxeDamage, "pickaxe", false);
        if (outcome == HitOutcome.HURT && hit.m_82443_() instanceof LivingEntity living) {
            // The effect lasts `Tuning.pickaxeSlowSeconds` converted to ticks, with amplifier 1.
            living.m_7292_(new MobEffectInstance(MobEffects.f_19597_, Tuning.ticks(Tuning.pickaxeSlowSeconds), 1, false, true, true));
        }
    }

    @Override
    protected void m_6532_(HitResult hit) {
        super.m_6532_(hit);
        // Effects run only on the server, and discarding afterwards limits each projectile to a
        // single impact.
        if (!this.m_9236_().f_46443_) {
            ((ServerLevel) this.m_9236_()).m_8767_(
                new ItemParticleOption(ParticleTypes.f_123752_, new ItemStack(Items.f_42385_)),
                this.m_20185_(), this.m_20186_(), this.m_20189_(), 12, 0.15, 0.15, 0.15, 0.08);
            this.m_5496_(SoundEvents.f_12018_, 0.8F, 1.3F);
            this.m_146870_();
        }
    }

    @Override
    public boolean m_142391_() {
        return false;
    }
}
