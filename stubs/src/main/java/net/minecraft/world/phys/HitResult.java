// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.world.phys;

public abstract class HitResult {
    public enum Type { MISS, BLOCK, ENTITY }

    protected final Vec3 location;

    protected HitResult(Vec3 location) { this.location = location; }

    public abstract Type m_6662_();

    public Vec3 m_82450_() { return location; }
}
