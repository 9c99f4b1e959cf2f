// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.server;

import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemNotFoundException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.stream.Stream;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.LevelSettings;
import net.minecraftforge.event.RegisterCommandsEvent;

import com.mojang.authlib.GameProfile;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * A server: create it with its world directory, call start(), then tick() (20 a second, or by hand),
 * and halt (m_7570_) or stop() at the end. Levels: the overworld plus each data/NS/dimension/NAME.json.
 */
public class MinecraftServer {
    private final Path worldDir;
    private final boolean singleplayer;
    private final GameProfile owner;
    private GameType defaultGameType = GameType.SURVIVAL;
    private boolean cheats;
    private final Commands commands = new Commands();
    private final GameRules gameRules = new GameRules();
    private final PlayerList playerList = new PlayerList(this);
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private int tickCount;
    private boolean running, ticking, halted;

    /**
     * owner: the single-player owner (null for a dedicated server). settings: a new world's settings,
     * or null to read them back from {world}/level.json (survival, no cheats if there is none).
     */
    public MinecraftServer(Path worldDir, GameProfile owner, LevelSettings settings) {
        this.worldDir = worldDir;
        this.owner = owner;
        this.singleplayer = owner != null;
        Path file = worldDir.resolve("level.json");
        if (settings != null) {
            defaultGameType = settings.gameType();
            cheats = settings.allowCommands();
            gameRules.copyFrom(settings.gameRules());
        } else if (Files.isRegularFile(file)) {
            try {
                JsonObject o = JsonParser.parseString(Files.readString(file)).getAsJsonObject();
                defaultGameType = GameType.valueOf(o.get("gameType").getAsString());
                cheats = o.get("cheats").getAsBoolean();
                gameRules.load(o.getAsJsonObject("gameRules"));
            } catch (IOException | RuntimeException e) {
                throw new IllegalStateException("could not read " + file, e);
            }
        }
    }

    public Commands commands() { return commands; }

    /** 4 for an operator or for the single-player owner with cheats on, else 0. */
    public int permissionLevel(GameProfile profile) {
        return playerList.m_11303_(profile) || (cheats && m_7779_(profile)) ? 4 : 0;
    }

    /** Runs a typed command line as the player (or the console, full permission, if player is null). */
    public int runCommand(ServerPlayer player, String line, Consumer<Component> console) {
        CommandSourceStack source = player == null ? new CommandSourceStack(this, null, 4, console)
                : new CommandSourceStack(this, player, permissionLevel(player.m_36316_()), player::m_213846_);
        return commands.performPrefixedCommand(source, line);
    }

    public Path worldDir() { return worldDir; }

    public boolean running() { return running; }

    /** Loads the SERVER configs, creates the levels, registers commands, fires ServerStartedEvent. */
    public void start() {
        ServerLifecycleHooks.currentServer = this;
        standin.ModLoader.loadServerConfigs(worldDir);
        levels.put(Level.f_46428_, new ServerLevel(this, Level.f_46428_));
        for (ResourceLocation id : dimensionsInResources()) {
            ResourceKey<Level> key = ResourceKey.m_135785_(Registries.f_256858_, id);
            if (!levels.containsKey(key)) levels.put(key, new ServerLevel(this, key));
        }
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
        running = true;
        save();
        MinecraftForge.EVENT_BUS.post(new ServerStartedEvent(this));
    }

    /** One server tick: ServerTickEvent START, every level ticks, ServerTickEvent END. */
    public void tick() {
        if (!running) return;
        tickCount++;
        ticking = true;
        try {
            MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.START, () -> true, this));
            for (ServerLevel level : List.copyOf(levels.values())) level.m_8793_(() -> true);
            MinecraftForge.EVENT_BUS.post(new TickEvent.ServerTickEvent(TickEvent.Phase.END, () -> true, this));
        } finally {
            ticking = false;
        }
        if (halted) stop();
        else if (tickCount % 6000 == 0) save();
    }

    /** Writes level.json (game mode, cheats, game rules) and every level's dirty saved data. */
    public void save() {
        JsonObject o = new JsonObject();
        o.addProperty("gameType", defaultGameType.name());
        o.addProperty("cheats", cheats);
        o.add("gameRules", gameRules.save());
        try {
            Files.createDirectories(worldDir);
            Files.writeString(worldDir.resolve("level.json"), o.toString());
        } catch (IOException e) {
            throw new IllegalStateException("could not write level.json", e);
        }
        for (ServerLevel level : levels.values()) level.m_8895_().save();
    }

    /** ServerStoppingEvent, players disconnected, data saved; the server is then stopped. */
    public void stop() {
        if (!running) return;
        MinecraftForge.EVENT_BUS.post(new ServerStoppingEvent(this));
        for (ServerPlayer p : List.copyOf(playerList.m_11314_()))
            p.f_8906_.m_9942_(Component.m_237113_("Server closed"));
        save();
        running = false;
        standin.ModLoader.unloadServerConfigs();
        if (ServerLifecycleHooks.currentServer == this) ServerLifecycleHooks.currentServer = null;
    }

    /** Halts the server: it stops at the end of the current tick (at once if not ticking). */
    public void m_7570_(boolean waitForShutdown) {
        halted = true;
        if (!ticking) stop();
    }

    public ServerLevel m_129783_() { return levels.get(Level.f_46428_); }

    public ServerLevel m_129880_(ResourceKey<Level> key) { return levels.get(key); }

    public PlayerList m_6846_() { return playerList; }

    public int m_129921_() { return tickCount; }

    public GameRules m_129900_() { return gameRules; }

    public GameType m_130008_() { return defaultGameType; }

    public boolean m_129792_() { return singleplayer; }

    public boolean m_7779_(GameProfile profile) { return owner != null && owner.equals(profile); }

    public int m_7416_() { return playerList.m_11314_().size(); }

    /** Whether the world is open to other players; an integrated server overrides it. */
    public boolean m_6992_() { return false; }

    /** Opens the world to others on a port; only an integrated server can. */
    public boolean m_7386_(GameType mode, boolean cheats, int port) { return false; }

    /** Every data/NS/dimension/NAME.json on the classpath, as NS:NAME. */
    static List<ResourceLocation> dimensionsInResources() {
        List<ResourceLocation> found = new ArrayList<>();
        try {
            for (URL url : Collections.list(MinecraftServer.class.getClassLoader().getResources("data"))) {
                URI uri = url.toURI();
                Path root;
                if ("jar".equals(uri.getScheme())) {
                    FileSystem fs;
                    try { fs = FileSystems.getFileSystem(uri); }
                    catch (FileSystemNotFoundException e) { fs = FileSystems.newFileSystem(uri, Map.of()); }
                    root = fs.getPath("/data");
                } else root = Path.of(uri);
                try (Stream<Path> files = Files.walk(root, 3)) {
                    files.filter(p -> root.relativize(p).getNameCount() == 3 && p.getFileName().toString().endsWith(".json")
                                    && p.getParent().getFileName().toString().equals("dimension"))
                            .forEach(p -> {
                                String name = p.getFileName().toString();
                                String ns = p.getParent().getParent().getFileName().toString();
                                found.add(new ResourceLocation(ns, name.substring(0, name.length() - 5)));
                            });
                }
            }
        } catch (IOException | java.net.URISyntaxException e) {
            throw new IllegalStateException("could not list dimensions", e);
        }
        return found;
    }
}
