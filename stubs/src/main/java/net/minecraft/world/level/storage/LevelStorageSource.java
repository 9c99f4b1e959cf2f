// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.world.level.storage;

import java.io.File;

/** The saves folder: one directory per world. */
public class LevelStorageSource {
    private final File saves;

    public LevelStorageSource(File saves) { this.saves = saves; }

    public boolean m_78255_(String name) { return new File(saves, name).isDirectory(); }

    public File worldDir(String name) { return new File(saves, name); }
}
