// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraftforge.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR(""), CONFIGDIR("config");

    private final String sub;

    FMLPaths(String sub) { this.sub = sub; }

    /** Under the game directory the host chose (standin.ModLoader.gameDir). */
    public Path get() { return sub.isEmpty() ? standin.ModLoader.gameDir : standin.ModLoader.gameDir.resolve(sub); }
}
