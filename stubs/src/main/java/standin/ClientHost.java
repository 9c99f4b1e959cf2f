// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package standin;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.platform.InputConstants;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.worldselection.WorldOpenFlows;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.LevelSettings;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.network.simple.SimpleChannel;
import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.config.Configurator;

/**
 * `Host` with no arguments: a client on the game directory (./run or -Dselvinia.gameDir), starting on the
 * title screen, ticked 20 times a second together with its integrated server once a world is open. Typed
 * lines: screen, click TEXT, type TEXT, key NAME, hud, wait SECONDS, quit. The statics below are the same
 * steps for tests, which tick by hand.
 */
public final class ClientHost {
    /** One renderer set for the process (the mod builds its skins from its context once). */
    private static final EntityRenderDispatcher RENDERERS = new EntityRenderDispatcher();

    private ClientHost() {}

    /** Loads the mod for the client, creates Minecraft on gameDir and opens the title screen. Single-player
     *  worlds start an integrated server in this process (see openLocal). */
    public static Minecraft start(Path gameDir) {
        ModLoader.gameDir = gameDir;
        ModLoader.load(Dist.CLIENT);
        Minecraft mc = new Minecraft(gameDir.toFile());
        mc.entityRenderDispatcher = RENDERERS;
        ModLoader.loadClient(RENDERERS::context);
        WorldOpenFlows.starter = ClientHost::openLocal;
        SimpleChannel.clientThread = mc;
        SimpleChannel.serverThread = Runnable::run;
        mc.m_91152_(new TitleScreen());
        return mc;
    }

    /** The local player's profile: -Dselvinia.name or "Player", with an offline UUID. */
    public static GameProfile profile() {
        String name = System.getProperty("selvinia.name", "Player");
        return new GameProfile(UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)), name);
    }

    /** Starts the integrated server for the world and joins it: the server's player is logged in, its
     *  messages and channel packets reach this client, and the client's level and player follow it. */
    static void openLocal(Minecraft mc, File worldDir, LevelSettings settings, WorldOptions options) {
        GameProfile profile = profile();
        IntegratedServer server = new IntegratedServer(worldDir.toPath(), profile, settings);
        SimpleChannel.toClient = (p, bytes) -> {
            if (profile.getId().equals(p.m_20148_())) SimpleChannel.receiveOnClient(bytes);
        };
        server.start();
        ServerPlayer sp = server.m_6846_().login(profile);
        SimpleChannel.localPlayer = () -> sp;
        SimpleChannel.toServer = bytes -> SimpleChannel.receiveOnServer(sp, bytes);
        ClientPacketListener connection = new ClientPacketListener(new ClientPacketListener.Link() {
            @Override public void sendCommand(String command) { server.runCommand(sp, command, sp::m_213846_); }

            @Override public void disconnect() { sp.f_8906_.m_9942_(Component.m_237113_("Disconnected")); }
        });
        connection.addPlayer(profile);
        ClientLevel level = new ClientLevel(connection, sp.m_9236_().m_46472_(), sp.m_9236_());
        LocalPlayer player = new LocalPlayer(level, profile, connection);
        player.follow(sp);
        sp.messageListeners.add(message -> mc.receiveChat(message, true, false));
        sp.f_8906_.disconnectListeners.add(reason -> mc.execute(() -> {
            if (mc.f_91074_ != player) return;
            mc.m_91399_();
            mc.m_91152_(null);
        }));
        mc.join(level, player, connection, server);
    }

    // ---- the typed commands, for the host and for tests

    /** The open screen: its class and title, its buttons (inactive ones marked) and boxes, and the
     *  strings drawn, a row per line. */
    public static List<String> screen(Minecraft mc) {
        List<String> out = new ArrayList<>();
        Screen s = mc.f_91080_;
        if (s == null) {
            out.add("screen: none (in game)");
            return out;
        }
        out.add("screen: " + s.getClass().getSimpleName() + " \"" + s.getTitle().getString() + "\"");
        // Drawn first: some screens set their buttons' labels and states while drawing.
        List<String> drawn = rows(mc.renderScreen());
        StringBuilder buttons = new StringBuilder();
        for (AbstractWidget w : s.widgets()) {
            if (!w.visible) continue;
            if (w instanceof Button b) buttons.append(" [").append(b.getMessage().getString()).append(b.f_93623_ ? "]" : " (off)]");
            if (w instanceof EditBox e) out.add("  box: \"" + e.m_94155_() + "\"");
        }
        if (buttons.length() > 0) out.add("  buttons:" + buttons);
        for (String row : drawn) out.add("  | " + row);
        return out;
    }

    /** The HUD overlays' strings (of a frame drawn now), a row per line. */
    public static List<String> hud(Minecraft mc) {
        return rows(net.minecraft.client.renderer.GameRenderer.render(mc, 0f, net.minecraft.client.renderer.GameRenderer.NONE).hud());
    }

    /** Strings drawn, joined by row (same y) in drawing order. */
    private static List<String> rows(GuiGraphics g) {
        Map<Integer, StringBuilder> rows = new LinkedHashMap<>();
        for (GuiGraphics.Text t : g.texts()) {
            if (t.text().isBlank()) continue;
            StringBuilder row = rows.computeIfAbsent(t.y(), y -> new StringBuilder());
            if (row.length() > 0) row.append("  ");
            row.append(t.text());
        }
        List<String> out = new ArrayList<>();
        rows.values().forEach(r -> out.add(r.toString()));
        return out;
    }

    /** Presses the open screen's button with this label; false if there is none or it is inactive. */
    public static boolean click(Minecraft mc, String label) {
        return mc.f_91080_ != null && mc.f_91080_.click(label);
    }

    /** Types the text into the open screen's focused box. */
    public static void type(Minecraft mc, String text) {
        if (mc.f_91080_ != null) for (char c : text.toCharArray()) mc.f_91080_.charTyped(c);
    }

    /** Presses a key by name: escape, enter, attack, jump, chat, command, or a mod key (ability_1, shop, ...).
     *  False for an unknown name. */
    public static boolean key(Minecraft mc, String name) {
        switch (name) {
            case "escape" -> {
                if (mc.f_91080_ != null) mc.f_91080_.m_7933_(InputConstants.KEY_ESCAPE, 0, 0);
                else if (mc.f_91073_ != null) mc.m_91152_(new PauseScreen(true));
            }
            case "enter" -> {
                if (mc.f_91080_ != null) mc.f_91080_.m_7933_(InputConstants.KEY_RETURN, 0, 0);
            }
            case "attack" -> mc.press(mc.f_91066_.f_92096_);
            case "jump" -> mc.press(mc.f_91066_.f_92089_);
            case "chat" -> mc.press(mc.f_91066_.f_92098_);
            case "command" -> mc.press(mc.f_91066_.f_92100_);
            default -> {
                for (KeyMapping k : ModLoader.KEYS) {
                    if (k.getName().endsWith("." + name)) {
                        mc.press(k);
                        return true;
                    }
                }
                return false;
            }
        }
        return true;
    }

    /** Runs one typed line (not wait/quit) and returns what it prints. */
    public static List<String> command(Minecraft mc, String line) {
        int sp = line.indexOf(' ');
        String cmd = sp < 0 ? line : line.substring(0, sp), arg = sp < 0 ? "" : line.substring(sp + 1);
        return switch (cmd) {
            case "screen" -> screen(mc);
            case "hud" -> {
                List<String> out = new ArrayList<>(List.of(mc.f_91073_ == null ? "hud: none (no world)" : "hud:"));
                hud(mc).forEach(row -> out.add("  | " + row));
                yield out;
            }
            case "click" -> click(mc, arg) ? List.of() : List.of("no active button \"" + arg + "\"");
            case "type" -> {
                type(mc, arg);
                yield List.of();
            }
            case "key" -> key(mc, arg) ? List.of() : List.of("unknown key " + arg);
            default -> List.of("commands: screen, click TEXT, type TEXT, key NAME, hud, wait SECONDS, quit");
        };
    }

    public static void main(String[] args) throws Exception {
        Configurator.setRootLevel(Level.INFO);
        Path gameDir = Path.of(System.getProperty("selvinia.gameDir", "run")).toAbsolutePath();
        // UPnP discovery goes to this machine (a standin.UpnpGateway), never to the LAN's multicast group.
        if (System.getProperty("selvinia.upnp.discovery") == null) System.setProperty("selvinia.upnp.discovery", "127.0.0.1:1900");
        LinkedBlockingQueue<Runnable> tasks = new LinkedBlockingQueue<>();
        Minecraft mc = start(gameDir);
        System.out.println("Client on " + gameDir + "; type screen, click TEXT, type TEXT, key NAME, hud, wait SECONDS, quit");

        Thread input = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    String cmd = line.trim();
                    if (cmd.isEmpty()) continue;
                    if (cmd.equals("quit")) break;
                    if (cmd.startsWith("wait")) {
                        Thread.sleep((long) (1000 * Double.parseDouble(cmd.substring(4).trim())));
                        continue;
                    }
                    FutureTask<List<String>> task = new FutureTask<>(() -> {
                        try {
                            return command(mc, cmd);
                        } catch (RuntimeException e) {
                            e.printStackTrace(System.out);
                            return List.of("failed: " + e);
                        }
                    });
                    tasks.add(task);
                    for (String out : task.get()) System.out.println(out);
                }
            } catch (Exception e) {
                System.out.println("input closed: " + e);
            }
            tasks.add(mc::m_91395_);
        }, "Client input");
        input.setDaemon(true);
        input.start();

        long next = System.nanoTime();
        while (mc.isRunning()) {
            Runnable typed = tasks.poll(); // a typed line per tick, so a key's effect shows to the next line
            if (typed != null) typed.run();
            if (!mc.isRunning()) break;
            mc.tick();
            // A frame per tick: the world's renderers and the HUD, then the open screen (no pixels).
            net.minecraft.client.renderer.GameRenderer.render(mc, 0f, net.minecraft.client.renderer.GameRenderer.NONE);
            mc.renderScreen();
            next += 50_000_000L;
            long wait = next - System.nanoTime();
            if (wait > 0) Thread.sleep(wait / 1_000_000L, (int) (wait % 1_000_000L));
            else next = System.nanoTime();
        }
        if (mc.f_91073_ != null) mc.m_91399_();
        System.out.println("Client stopped");
        System.exit(0);
    }
}
