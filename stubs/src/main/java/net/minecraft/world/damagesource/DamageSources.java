// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.world.damagesource;

public class DamageSources {
    public static final DamageSources INSTANCE = new DamageSources();

    public DamageSource m_287172_() { return new DamageSource(DamageTypes.f_286979_); }
    public DamageSource m_286105_() { return new DamageSource(DamageTypes.f_268724_); }
}
