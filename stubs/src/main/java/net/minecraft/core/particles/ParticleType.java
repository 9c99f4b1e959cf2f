// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.core.particles;

public class ParticleType<T extends ParticleOptions> {
    private final String name;

    public ParticleType(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
