/*
 * A gravel projectile that a thrower uses against the Killer. Collision is allowed only with a
 * participant who is the Killer, and only on the server. An entity hit stuns and blinds that
 * Killer, crediting the thrower's participant when there is one. Any impact then bursts particles,
 * plays a sound and discards the entity. The `GameManager` comes from the constructor or, when
 * that is null, from `GameManager.current()`.
 */
package com.selvinia.entity;

import com.selvinia.game.Combat;
import com.selvinia.game.GameManager;
import com.selvinia.game.Participant;
import com.selvinia.game.Tuning;
import com.selvinia.reg.ESEntities;

import javax.annotation.Nullable;

import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

/**
 * Thrown gravel: only hits the Killer, who is stunned and blinded for a moment.
 */
public class ThrownGravel extends ThrowableItemProjectile {

    @Nullable
    private GameManager game;

    /**
     * This constructor leaves `game` null, so `game()` falls back to the current manager.
     */
    public ThrownGravel(EntityType<? extends ThrownGravel> type, Level level) {
        super(type, level);
    }

    public ThrownGravel(Level level, LivingEntity shooter, GameManager game) {
        super(ESEntities.GRAVEL.get(), shooter, level);
        this.game = game;
    }

    @Nullable
    private GameManager game() {
        return game != null ? game : GameManager.current();
    }

    @Override
    protected Item m_7881_() {
        return Items.f_42329_;
    }

    @Override
    protected float m_7139_() {
        return 0.03F;
    }

    @Override
    protected boolean m_5603_(Entity entity) {
        // On the client nothing collides, so the hit logic below runs only server-side.
        if (!super.m_5603_(entity) || this.m_9236_().f_46443_) {
            return false;
        }
        GameManager game = this.game();
        Participant p = game != null ? game.participant(entity) : null;
        return p != null && p.isKiller();
    }

    @Override
    protected void m_5790_(EntityHitResult hit) {
        super.m_5790_(hit);
        GameManager game = this.game();
        if (game == null || this.m_9236_().f_46443_ || !(hit.m_82443_() instanceof LivingEntity living)) {
            return;
        }
        Participant killer = game.participant(living);
        // `thrower` is null when the owner is missing or not a participant; it is passed on as is.
        Participant thrower = this.m_19749_() != null ? game.participant(this.m_19749_()) : null;
        // Re-checked here because the entity hit path does its own participant lookup.
        if (killer != null && killer.isKiller()) {
            Combat.stunKiller(game, killer, living, Tuning.ticks(Tuning.gravelStunSeconds), "dirt", thrower);
            Combat.blind(killer, living, Tuning.ticks(Tuning.gravelBlindSeconds));
        }
    }

    @Override
    protected void m_6532_(HitResult hit) {
        super.m_6532_(hit);
        // Effects run only on the server, and discarding afterwards limits each projectile to a
        // single impact.
        if (!this.m_9236_().f_46443_) {
            ((ServerLevel) this.m_9236_()).m_8767_(
                new BlockParticleOption(ParticleTypes.f_123794_, Blocks.f_50493_.m_49966_()),
                this.m_20185_(), this.m_20186_(), this.m_20189_(), 24, 0.25, 0.25, 0.25, 0.1);
            this.m_5496_(SoundEvents.f_11993_, 1.0F, 1.0F);
            this.m_146870_();
        }
    }

    @Override
    public boolean m_142391_() {
        return false;
    }
}
