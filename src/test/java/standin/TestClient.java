package standin;

import com.selvinia.game.Tuning;
import com.selvinia.online.LocalLaunch;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.function.BiConsumer;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.worldselection.WorldOpenFlows;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.simple.SimpleChannel;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Tests' client, started the way `Host` starts one (ClientHost.start: the mod loaded for the client, the
 * title screen open) and ticked by hand; a single-player world's integrated server ticks with it. Input
 * goes through the same steps as the host's typed commands. close() leaves any world and restores the
 * stand-in's static hooks and the tuning values.
 */
public final class TestClient implements AutoCloseable {
    public final Minecraft mc;
    /** Lines the console was sent by run(). */
    public final List<String> console = new ArrayList<>();

    private final BiConsumer<ServerPlayer, byte[]> toClient = SimpleChannel.toClient;
    private final Consumer<byte[]> toServer = SimpleChannel.toServer;
    private final Supplier<ServerPlayer> localPlayer = SimpleChannel.localPlayer;
    private final Executor serverThread = SimpleChannel.serverThread, clientThread = SimpleChannel.clientThread;
    /** Every tuning value as it was before this client (a world's config and single-player seats change them). */
    private final Map<String, String> tuning = new HashMap<>();
    private final int bots = LocalLaunch.bots;

    public TestClient(Path gameDir) {
        for (String name : Tuning.names()) tuning.put(name, Tuning.get(name));
        mc = ClientHost.start(gameDir);
    }

    /** Client ticks (each also ticks a running integrated server). */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) mc.tick();
    }

    /** Ticks until the condition holds; fails after max ticks. Returns the ticks taken. */
    public int tickUntil(BooleanSupplier done, int max, String what) {
        for (int i = 0; i < max; i++) {
            if (done.getAsBoolean()) return i;
            mc.tick();
        }
        if (done.getAsBoolean()) return max;
        throw new AssertionError("not within " + max + " ticks: " + what + "\n" + String.join("\n", ClientHost.screen(mc)));
    }

    public Screen screen() { return mc.f_91080_; }

    /** Presses the open screen's button with this label; fails if there is none or it is inactive. */
    public void click(String label) {
        if (!ClientHost.click(mc, label)) throw new AssertionError("no active button \"" + label + "\" on\n"
                + String.join("\n", ClientHost.screen(mc)));
    }

    /** Types into the focused box. */
    public void type(String text) { ClientHost.type(mc, text); }

    /** Presses a key by name (escape, enter, attack, jump, chat, command, ability_1..3, shop, players). */
    public void key(String name) {
        if (!ClientHost.key(mc, name)) throw new AssertionError("unknown key " + name);
    }

    /** The strings the open screen draws, in drawing order. */
    public List<String> drawn() { return texts(mc.renderScreen()); }

    /** The strings the HUD overlays draw, in drawing order. */
    public List<String> hud() {
        return texts(net.minecraft.client.renderer.GameRenderer.render(mc, 0f, net.minecraft.client.renderer.GameRenderer.NONE).hud());
    }

    private static List<String> texts(GuiGraphics g) {
        List<String> out = new ArrayList<>();
        for (GuiGraphics.Text t : g.texts()) out.add(t.text());
        return out;
    }

    /** The running integrated server, or null. */
    public IntegratedServer server() { return mc.m_91092_(); }

    /** The local player's player on the integrated server, or null. */
    public ServerPlayer player() { return mc.f_91074_ == null ? null : mc.f_91074_.followed(); }

    /** Title -> Single Player -> bots (1-4) -> Play: the world opens with the local player in it. */
    public void singlePlayer(int bots) {
        click("Single Player");
        for (int i = 0; i < 3; i++) click("-");
        for (int i = 1; i < bots; i++) click("+");
        click("Play");
        if (server() == null) throw new AssertionError("no integrated server after Play");
    }

    /** Runs a command on the integrated server as the console (operator), e.g. to shorten timers. */
    public int run(String line) {
        return server().runCommand(null, line, c -> console.add(c.getString()));
    }

    /** Puts the local player (on the server) on open ground dist blocks (within 3) from the entity, nearest
     *  its height and the player's side of it, as a teleport would. */
    public void standNear(net.minecraft.world.entity.Entity e, double dist) {
        net.minecraft.world.level.Level level = e.m_9236_();
        // Toward where the player is first (inside the map), then turning away from that bit by bit.
        double toPlayer = Math.atan2(player().m_20189_() - e.m_20189_(), player().m_20185_() - e.m_20185_());
        for (int dr = 0; dr <= 3; dr = dr <= 0 ? 1 - dr : -dr) {
            double r = Math.max(1, dist + dr);
            for (int da = 0; da <= 180; da = da <= 0 ? 15 - da : -da) {
                double a = toPlayer + Math.toRadians(da);
                int x = (int) Math.floor(e.m_20185_() + r * Math.cos(a)), z = (int) Math.floor(e.m_20189_() + r * Math.sin(a));
                for (int dy = 0; dy <= 24; dy = dy <= 0 ? 1 - dy : -dy) {
                    int y = (int) Math.floor(e.m_20186_()) + dy;
                    if (!level.m_8055_(new net.minecraft.core.BlockPos(x, y - 1, z)).m_60795_()
                            && level.m_8055_(new net.minecraft.core.BlockPos(x, y, z)).m_60795_()
                            && level.m_8055_(new net.minecraft.core.BlockPos(x, y + 1, z)).m_60795_()) {
                        player().m_6021_(x + 0.5, y, z + 0.5);
                        return;
                    }
                }
            }
        }
        throw new AssertionError("no ground " + dist + " blocks from " + e);
    }

    /** From the lobby into a round as an operator would: select and results shortened, the next killer
     *  forced (a name or participant key), /es start; on the select screen the local player clicks the
     *  character card (if given) and LOCK IN. Returns once the client is in the round. */
    public void startRound(String killer, String card) {
        run("es tune selectSeconds 3");
        run("es tune resultsSeconds 1");
        com.selvinia.game.GameManager.get(server()).forceKiller(killer);
        run("es start");
        tickUntil(() -> screen() instanceof com.selvinia.client.CharacterSelectScreen, 40, "the select screen");
        if (card != null) click(card);
        click("LOCK IN");
        tickUntil(com.selvinia.client.ClientState::inRound, 200, "the round");
    }

    @Override
    public void close() {
        if (mc.f_91073_ != null || mc.m_91092_() != null) mc.m_91399_();
        mc.m_91152_(null); // back on the title screen, as after leaving (the mod clears its launch mode there)
        mc.f_91080_ = null; // one tick with no screen stops the menu theme, whose state is static,
        mc.tick();          // so the next test's client starts it afresh
        WorldOpenFlows.starter = null;
        SimpleChannel.toClient = toClient;
        SimpleChannel.toServer = toServer;
        SimpleChannel.localPlayer = localPlayer;
        SimpleChannel.serverThread = serverThread;
        SimpleChannel.clientThread = clientThread;
        ServerLifecycleHooks.currentServer = null;
        tuning.forEach(Tuning::set);
        LocalLaunch.bots = bots;
    }
}
