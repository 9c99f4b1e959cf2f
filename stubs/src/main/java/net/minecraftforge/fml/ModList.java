// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraftforge.fml;

public final class ModList {
    private static final ModList INSTANCE = new ModList();

    public static ModList get() { return INSTANCE; }

    public boolean isLoaded(String modid) { return standin.ModLoader.MODS.contains(modid); }
}
