// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.world.damagesource;

public class DamageSource {
    private final DamageType type;

    public DamageSource(DamageType type) { this.type = type; }

    public boolean m_276093_(DamageType t) { return type == t; }
    @Override public String toString() { return "DamageSource (" + type.f_268677_() + ")"; }
}
