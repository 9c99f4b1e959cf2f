// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

/** Visual-only here: it lives a few ticks and is removed. */
public class LightningBolt extends Entity {
    public LightningBolt(EntityType<? extends LightningBolt> type, Level level) { super(type, level); }

    @Override protected void m_8097_() {}
    public void m_20874_(boolean visualOnly) {} // it never sets fire or strikes anyway
    @Override public void m_8119_() { super.m_8119_(); if (f_19797_ > 8) m_146870_(); }
}
