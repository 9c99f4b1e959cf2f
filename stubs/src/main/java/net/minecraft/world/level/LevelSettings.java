// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.world.level;

import net.minecraft.world.Difficulty;

public final class LevelSettings {
    private final GameType gameType;
    private final boolean hardcore;
    private final Difficulty difficulty;
    private final boolean allowCommands;
    private final GameRules gameRules;
    private final WorldDataConfiguration dataConfiguration;

    /**
     * The name argument is dropped, so this stub has no levelName(), as Minecraft's settings do.
     */
    public LevelSettings(String name, GameType gameType, boolean hardcore, Difficulty difficulty,
                         boolean allowCommands, GameRules gameRules, WorldDataConfiguration dataConfiguration) {
        this.gameType = gameType;
        this.hardcore = hardcore;
        this.difficulty = difficulty;
        this.allowCommands = allowCommands;
        this.gameRules = gameRules;
        this.dataConfiguration = dataConfiguration;
    }

    public GameType gameType() { return gameType; }
    public Difficulty difficulty() { return difficulty; }
    public boolean allowCommands() { return allowCommands; }
    public GameRules gameRules() { return gameRules; }
}
