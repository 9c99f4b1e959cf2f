// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.world.damagesource;

public class DamageTypes {
    public static final DamageType f_286979_ = new DamageType("genericKill");
    public static final DamageType f_268724_ = new DamageType("outOfWorld");
}
