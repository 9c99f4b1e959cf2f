package standin;

import com.mojang.authlib.GameProfile;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;

import com.selvinia.game.Tuning;
import com.selvinia.network.FxPacket;
import com.selvinia.network.StatePacket;
import io.netty.buffer.Unpooled;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.WorldDataConfiguration;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * Tests' host: loads the mod once, starts a stand-in dedicated server on a world folder, ticks it by
 * hand, logs players in and runs their typed commands, keeping every line and FxPacket each one was
 * sent. close() stops the server and puts back the tuning values it found.
 */
public final class TestServer implements AutoCloseable {
    public final MinecraftServer server;
    /** Lines the console was sent. */
    public final List<String> console = new ArrayList<>();
    private final Map<ServerPlayer, List<String>> sent = new HashMap<>();
    private final Map<ServerPlayer, List<FxPacket>> fx = new HashMap<>();
    private final Map<ServerPlayer, List<StatePacket>> states = new HashMap<>();
    private final BiConsumer<ServerPlayer, byte[]> savedToClient = SimpleChannel.toClient;
    /** Every tuning value as it was before this server, put back by close(). */
    private final Map<String, String> tuning = new HashMap<>();

    public TestServer(Path gameDir) {
        this(gameDir, null, false);
    }

    /**
     * A single-player world owned by the named player (log it in with join(owner, ...)), with
     * cheats (the owner's operator rights) on or off; owner null: a dedicated server.
     */
    public TestServer(Path gameDir, String owner, boolean cheats) {
        ModLoader.gameDir = gameDir;
        ModLoader.load(Dist.DEDICATED_SERVER);
        for (String name : Tuning.names()) tuning.put(name, Tuning.get(name));
        SimpleChannel.toClient = (player, bytes) -> {
            FriendlyByteBuf buf = new FriendlyByteBuf(Unpooled.wrappedBuffer(bytes));
            buf.skipBytes(buf.readInt());
            int id = buf.readInt();
            if (id == 0) fx.computeIfAbsent(player, k -> new ArrayList<>()).add(FxPacket.decode(buf));
            if (id == 2) states.computeIfAbsent(player, k -> new ArrayList<>()).add(StatePacket.decode(buf));
            savedToClient.accept(player, bytes);
        };
        server = new MinecraftServer(gameDir.resolve("world"), owner == null ? null : profile(owner),
                owner == null ? null : new LevelSettings(owner, GameType.ADVENTURE, false, Difficulty.NORMAL,
                        cheats, new GameRules(), WorldDataConfiguration.f_244649_));
        server.start();
    }

    private static GameProfile profile(String name) {
        return new GameProfile(UUID.nameUUIDFromBytes(name.getBytes()), name);
    }

    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) server.tick();
    }

    /** Logs a player in (an operator if op); what it is sent is kept, see lines(). */
    public ServerPlayer join(String name, boolean op) {
        GameProfile profile = profile(name);
        if (op) server.m_6846_().ops.add(profile.getId());
        ServerPlayer p = server.m_6846_().login(profile);
        List<String> lines = new ArrayList<>();
        p.messageListeners.add(c -> lines.add(c.getString()));
        sent.put(p, lines);
        return p;
    }

    /** Every line the player was sent so far. */
    public List<String> lines(ServerPlayer p) {
        return sent.get(p);
    }

    /** Every FxPacket (the mod's channel message 0) sent to the player so far, decoded from its bytes. */
    public List<FxPacket> fx(ServerPlayer p) {
        return fx.getOrDefault(p, List.of());
    }

    /** Every StatePacket (message 2) sent to the player so far, decoded from its bytes. */
    public List<StatePacket> states(ServerPlayer p) {
        return states.getOrDefault(p, List.of());
    }

    /** Ticks until done is true, at most max ticks; returns the ticks taken (fails the test past max). */
    public int tickUntil(BooleanSupplier done, int max) {
        for (int i = 0; i < max; i++) {
            if (done.getAsBoolean()) return i;
            server.tick();
        }
        if (done.getAsBoolean()) return max;
        throw new AssertionError("not reached in " + max + " ticks");
    }

    /** Short intermission, select, killer hold and results, set by the console's /es tune. */
    public void fastTimers() {
        for (String t : List.of("intermissionSeconds 0.5", "selectSeconds 0.5", "killerReleaseSeconds 0.5",
                "resultsSeconds 0.5")) run(null, "/es tune " + t);
    }

    /** Runs a typed line as the player (null: the console); returns the command's result. */
    public int run(ServerPlayer p, String line) {
        return server.runCommand(p, line, c -> console.add(c.getString()));
    }

    /** Runs a typed line as the player (null: the console); returns the lines it was sent meanwhile. */
    public List<String> reply(ServerPlayer p, String line) {
        List<String> to = p == null ? console : sent.get(p);
        int from = to.size();
        run(p, line);
        return List.copyOf(to.subList(from, to.size()));
    }

    @Override
    public void close() {
        if (server.running()) server.stop();
        SimpleChannel.toClient = savedToClient;
        tuning.forEach(Tuning::set);
    }
}
