// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;

import java.io.File;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

import javax.annotation.Nullable;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Overlay;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.worldselection.WorldOpenFlows;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelStorageSource;
import net.minecraftforge.client.event.ClientChatReceivedEvent;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.NamedGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import standin.ModLoader;

/** The client: settings, the open screen, the world and player it shows, sounds and a task queue. */
public class Minecraft implements Executor {
    private static final Logger LOGGER = LogManager.getLogger();
    private static Minecraft instance;

    public final Options f_91066_ = new Options();
    public final Font f_91062_ = new Font();
    public final File f_91069_;
    public final Gui f_91065_;
    @Nullable public Screen f_91080_;
    @Nullable public ClientLevel f_91073_;
    @Nullable public LocalPlayer f_91074_;
    /** The GUI-scaled window size screens are laid out in. */
    public int width = 427, height = 240;
    /** Set by whoever builds the renderers. */
    @Nullable public EntityRenderDispatcher entityRenderDispatcher;

    private final ForgeGui forgeGui = new ForgeGui();
    private final SoundManager sounds = new SoundManager();
    private final RenderTarget mainTarget = new RenderTarget(854, 480);
    private final LevelStorageSource levelSource;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();
    @Nullable private IntegratedServer server;
    @Nullable private ClientPacketListener connection;
    private volatile boolean running = true;

    public Minecraft(File gameDirectory) {
        this.f_91069_ = gameDirectory;
        this.levelSource = new LevelStorageSource(new File(gameDirectory, "saves"));
        this.f_91065_ = new Gui(this);
        instance = this;
    }

    public static Minecraft m_91087_() { return instance; }

    /** Runs the task on the client thread at the next tick. */
    @Override
    public void execute(Runnable task) { tasks.add(task); }

    /** Opens a screen (null closes it; with no world that means the title screen). Forge's Opening
     *  event may replace or cancel it; the screen is then laid out at the window size. */
    public void m_91152_(@Nullable Screen screen) {
        if (screen == null && f_91073_ == null) screen = new TitleScreen();
        if (screen != null) {
            ScreenEvent.Opening event = new ScreenEvent.Opening(f_91080_, screen);
            MinecraftForge.EVENT_BUS.post(event);
            if (event.isCanceled()) return;
            screen = event.getNewScreen();
        }
        f_91080_ = screen;
        if (screen != null) screen.init(this, width, height);
    }

    /** One client tick: queued tasks, ClientTickEvent START, the open screen, sounds, then END; then a
     *  local server's tick, after which the level and player follow its player (a stopped one: back to the title). */
    public void tick() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.START));
        if (f_91080_ != null) f_91080_.m_86600_();
        sounds.tick();
        MinecraftForge.EVENT_BUS.post(new TickEvent.ClientTickEvent(TickEvent.Phase.END));
        if (server == null) return;
        if (server.running()) server.tick();
        if (!server.running()) {
            leave();
            m_91152_(null);
        } else if (f_91074_ != null && f_91074_.followed() != null) {
            Level at = f_91074_.followed().m_9236_();
            if (f_91073_ == null || f_91073_.mirror() != at) {
                f_91073_ = new ClientLevel(connection, at.m_46472_(), at);
                f_91074_.setLevel(f_91073_);
            }
            f_91074_.sync();
        }
    }

    /** A chat line from the server: Forge's ClientChatReceivedEvent first, then (unless canceled) the
     *  chat window. System lines may be action-bar overlays. */
    public void receiveChat(Component message, boolean system, boolean overlay) {
        LOGGER.info("[CHAT] {}", message.getString());
        ClientChatReceivedEvent event = system ? new ClientChatReceivedEvent.System(message, overlay)
                : new ClientChatReceivedEvent(message);
        if (!MinecraftForge.EVENT_BUS.post(event) && !event.isCanceled()) f_91065_.m_93076_().addMessage(message);
    }

    /** Draws the HUD overlays (in a world) into a fresh recording; Forge's Pre event may hide each one. */
    public GuiGraphics renderHud(float partialTick) {
        GuiGraphics g = new GuiGraphics();
        if (f_91073_ == null) return g;
        for (NamedGuiOverlay overlay : List.copyOf(ModLoader.OVERLAYS)) {
            RenderGuiOverlayEvent.Pre pre = new RenderGuiOverlayEvent.Pre(overlay);
            if (MinecraftForge.EVENT_BUS.post(pre) || pre.isCanceled() || overlay.overlay() == null) continue;
            overlay.overlay().render(forgeGui, g, partialTick, width, height);
        }
        return g;
    }

    /** Draws the open screen into a fresh recording. */
    public GuiGraphics renderScreen() {
        GuiGraphics g = new GuiGraphics();
        if (f_91080_ != null) f_91080_.m_88315_(g, -1, -1, 0f);
        return g;
    }

    /** A key press: to the open screen if there is one, otherwise queued on the binding. In a world,
     *  attack fires Forge's InteractionKeyMappingTriggered and jump makes the player jump from the ground. */
    public void press(KeyMapping key) {
        if (f_91080_ != null) {
            if (!key.isMouse()) f_91080_.m_7933_(key.getKey(), 0, 0);
            return;
        }
        key.click();
        if (f_91074_ == null) return;
        if (key == f_91066_.f_92096_) MinecraftForge.EVENT_BUS.post(new InputEvent.InteractionKeyMappingTriggered(0));
        if (key == f_91066_.f_92089_ && f_91074_.m_20096_()) f_91074_.m_6135_();
    }

    /** Enters a world: the level, the local player, the connection and, for a local world, its
     *  server; then fires LoggingIn and closes the screen. */
    public void join(ClientLevel level, LocalPlayer player, ClientPacketListener connection,
                     @Nullable IntegratedServer server) {
        this.f_91073_ = level;
        this.f_91074_ = player;
        this.connection = connection;
        this.server = server;
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingIn(player));
        m_91152_(null);
    }

    /** Drops the world, player and connection (firing LoggingOut) and halts a local server. */
    private void leave() {
        LocalPlayer player = f_91074_;
        IntegratedServer local = server;
        f_91073_ = null;
        f_91074_ = null;
        connection = null;
        server = null;
        if (player != null || local != null) MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut(player));
        if (local != null) local.m_7570_(false);
    }

    public void m_91395_() { running = false; }

    public boolean isRunning() { return running; }

    public SoundManager m_91106_() { return sounds; }

    @Nullable public Overlay m_91265_() { return null; }

    public RenderTarget m_91385_() { return mainTarget; }

    @Nullable public EntityRenderDispatcher m_91290_() { return entityRenderDispatcher; }

    public boolean m_91090_() { return server != null; }

    public boolean m_91091_() { return server != null; }

    @Nullable public IntegratedServer m_91092_() { return server; }

    @Nullable public ClientPacketListener m_91403_() { return connection; }

    public LevelStorageSource m_91392_() { return levelSource; }

    public WorldOpenFlows m_231466_() { return new WorldOpenFlows(this, levelSource); }

    /** Leaves the world (stopping a local server), showing the given screen meanwhile. */
    public void m_91320_(Screen screen) {
        leave();
        m_91152_(screen);
    }

    public void m_91399_() { leave(); }
}
