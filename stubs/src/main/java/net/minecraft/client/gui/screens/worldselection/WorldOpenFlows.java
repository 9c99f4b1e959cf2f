// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.client.gui.screens.worldselection;

import java.io.File;
import java.util.function.Function;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.RegistryAccess;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.levelgen.WorldDimensions;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.levelgen.presets.WorldPreset;
import net.minecraft.world.level.levelgen.presets.WorldPresets;
import net.minecraft.world.level.storage.LevelStorageSource;

/** Creating and opening single-player worlds under saves/. Starting the integrated server for
 *  one is done by the installed starter. */
public class WorldOpenFlows {
    /** Starts the integrated server for a world directory; settings are null for an existing world. */
    public interface Starter {
        void start(Minecraft minecraft, File worldDir, @Nullable LevelSettings settings, @Nullable WorldOptions options);
    }

    public static Starter starter;

    private final Minecraft minecraft;
    private final LevelStorageSource source;

    public WorldOpenFlows(Minecraft minecraft, LevelStorageSource source) {
        this.minecraft = minecraft;
        this.source = source;
    }

    /** Opens an existing world. */
    public void m_233133_(Screen parent, String name) {
        if (starter != null) starter.start(minecraft, source.worldDir(name), null, null);
    }

    /** Creates the world's directory and starts it with the given settings. The dimensions are only
     *  resolved from the preset (the stand-in's server reads the mod's dimension files itself). */
    public void m_233157_(String name, LevelSettings settings, WorldOptions options,
                          Function<RegistryAccess, WorldDimensions> dimensions) {
        dimensions.apply(new RegistryAccess().with(WorldPresets.f_226438_, new WorldPreset()));
        File dir = source.worldDir(name);
        dir.mkdirs();
        if (starter != null) starter.start(minecraft, dir, settings, options);
    }
}
