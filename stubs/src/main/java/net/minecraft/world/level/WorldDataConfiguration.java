// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.world.level;

public final class WorldDataConfiguration {
    public static final WorldDataConfiguration f_244649_ = new WorldDataConfiguration();

    private WorldDataConfiguration() {}
}
