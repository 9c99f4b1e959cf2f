// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.world.level.levelgen;

public class WorldOptions {
    private final long seed;

    public WorldOptions(long seed, boolean generateStructures, boolean bonusChest) { this.seed = seed; }

    public long seed() { return seed; }
}
