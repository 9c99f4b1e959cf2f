// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;
import java.util.jar.JarFile;
import java.util.stream.Stream;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterDimensionSpecialEffectsEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.client.gui.overlay.NamedGuiOverlay;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.config.ModConfigEvent;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegisterEvent;

/**
 * Loads the mod: constructs the @Mod class, subscribes its @Mod.EventBusSubscriber classes for this side,
 * then fires the mod-bus steps. What the steps register is kept here for the other stand-ins.
 */
public final class ModLoader {
    public static final String MODID = "selvinia";
    private static final String MOD_CLASS = "com.selvinia.SelviNia";
    private static final byte[] SUBSCRIBER = "Lnet/minecraftforge/fml/common/Mod$EventBusSubscriber;"
            .getBytes(StandardCharsets.UTF_8);

    /** The physical side; set by load(). */
    public static volatile Dist dist = Dist.CLIENT;
    /** Game directory (FMLPaths.GAMEDIR); the host sets it before loading. */
    public static volatile Path gameDir = Path.of("").toAbsolutePath();
    public static final IEventBus MOD_BUS = new Bus();
    public static final List<ModConfig> CONFIGS = new CopyOnWriteArrayList<>();
    public static Object mod;
    /** Mod ids ModList reports as loaded; a host or test may add others (e.g. "e4mc"). */
    public static final Set<String> MODS = ConcurrentHashMap.newKeySet();

    static {
        MODS.addAll(List.of("minecraft", "forge", MODID));
        if (Boolean.getBoolean("selvinia.e4mc")) MODS.add("e4mc"); // the e4mc stand-in: NetServer.publish
    }

    public static final Map<EntityType<? extends LivingEntity>, AttributeSupplier> ATTRIBUTES = new ConcurrentHashMap<>();
    public static final List<KeyMapping> KEYS = new ArrayList<>();
    public static final Map<ResourceLocation, DimensionSpecialEffects> DIMENSION_EFFECTS = new LinkedHashMap<>();
    public static final List<NamedGuiOverlay> OVERLAYS = new ArrayList<>();

    private ModLoader() {}

    /** Common steps: construct, subscribe, registries, attributes, common setup (then its queued work). */
    public static synchronized void load(Dist side) {
        if (mod != null) {
            // One JVM running hosts of both sides (tests): the side is the latest one's, and a client
            // after a server adds the client-only subscribers.
            if (side == Dist.CLIENT && !clientSubscribed) subscribe(mod.getClass(), Dist.CLIENT, Dist.DEDICATED_SERVER);
            clientSubscribed |= side == Dist.CLIENT;
            dist = side;
            return;
        }
        dist = side;
        clientSubscribed = side == Dist.CLIENT;
        try {
            Class<?> main = Class.forName(MOD_CLASS);
            mod = main.getConstructor().newInstance();
            subscribe(main, side, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Mod loading failed", e);
        }
        MOD_BUS.post(new RegisterEvent(ForgeRegistries.ENTITY_TYPES));
        MOD_BUS.post(new RegisterEvent(ForgeRegistries.SOUND_EVENTS));
        MOD_BUS.post(new EntityAttributeCreationEvent(ATTRIBUTES));
        FMLCommonSetupEvent setup = new FMLCommonSetupEvent();
        MOD_BUS.post(setup);
        setup.runQueuedWork();
    }

    /** Registers the mod's @EventBusSubscriber classes that run on side (and not on skip, when given). */
    private static void subscribe(Class<?> main, Dist side, Dist skip) {
        try {
            for (String name : modClasses(main)) {
                Class<?> c = Class.forName(name, false, main.getClassLoader());
                Mod.EventBusSubscriber s = c.getAnnotation(Mod.EventBusSubscriber.class);
                if (s == null || !(s.modid().isEmpty() || s.modid().equals(MODID))
                        || !Arrays.asList(s.value()).contains(side) || Arrays.asList(s.value()).contains(skip)) continue;
                (s.bus() == Mod.EventBusSubscriber.Bus.MOD ? MOD_BUS : MinecraftForge.EVENT_BUS).register(c);
            }
        } catch (ReflectiveOperationException | IOException | URISyntaxException e) {
            throw new IllegalStateException("Mod loading failed", e);
        }
    }

    private static boolean clientSubscribed, clientLoaded;

    /** Client steps, after load(CLIENT). Renderers and layers go to EntityRenderDispatcher/EntityModelSet;
     * the renderer context is asked for once they are registered. */
    public static synchronized void loadClient(Supplier<EntityRendererProvider.Context> context) {
        if (clientLoaded) return;
        clientLoaded = true;
        MOD_BUS.post(new FMLClientSetupEvent());
        MOD_BUS.post(new EntityRenderersEvent.RegisterRenderers());
        MOD_BUS.post(new EntityRenderersEvent.RegisterLayerDefinitions());
        MOD_BUS.post(new EntityRenderersEvent.AddLayers(context.get()));
        MOD_BUS.post(new RegisterKeyMappingsEvent(KEYS));
        MOD_BUS.post(new RegisterDimensionSpecialEffectsEvent(DIMENSION_EFFECTS));
        MOD_BUS.post(new RegisterGuiOverlaysEvent(OVERLAYS));
    }

    /** A world starts: SERVER configs load from world/serverconfig/MODID-server.toml, then Loading fires. */
    public static void loadServerConfigs(Path worldDir) {
        for (ModConfig c : CONFIGS) {
            if (c.getType() != ModConfig.Type.SERVER) continue;
            c.getSpec().load(worldDir.resolve("serverconfig").resolve(c.getFileName()));
            MOD_BUS.post(new ModConfigEvent.Loading(c));
        }
    }

    /** The world stops: SERVER configs are detached from their file. */
    public static void unloadServerConfigs() {
        for (ModConfig c : CONFIGS) if (c.getType() == ModConfig.Type.SERVER) c.getSpec().unload();
    }

    /** Names of the mod's classes (next to the @Mod class, directory or jar) that carry @EventBusSubscriber. */
    private static List<String> modClasses(Class<?> main) throws IOException, URISyntaxException {
        Path root = Path.of(main.getProtectionDomain().getCodeSource().getLocation().toURI());
        String pkg = main.getPackageName().replace('.', '/') + "/";
        List<String> out = new ArrayList<>();
        if (Files.isDirectory(root)) {
            try (Stream<Path> s = Files.walk(root.resolve(pkg))) {
                for (Path p : (Iterable<Path>) s::iterator) {
                    String rel = root.relativize(p).toString().replace('\\', '/');
                    if (rel.endsWith(".class") && marked(Files.readAllBytes(p))) out.add(className(rel));
                }
            }
        } else {
            try (JarFile jar = new JarFile(root.toFile())) {
                for (var e : (Iterable<java.util.jar.JarEntry>) jar.stream()::iterator) {
                    if (!e.getName().startsWith(pkg) || !e.getName().endsWith(".class")) continue;
                    try (InputStream in = jar.getInputStream(e)) {
                        if (marked(in.readAllBytes())) out.add(className(e.getName()));
                    }
                }
            }
        }
        return out;
    }

    private static String className(String path) {
        return path.substring(0, path.length() - 6).replace('/', '.');
    }

    private static boolean marked(byte[] b) {
        outer:
        for (int i = 0; i + SUBSCRIBER.length <= b.length; i++) {
            for (int j = 0; j < SUBSCRIBER.length; j++) if (b[i + j] != SUBSCRIBER[j]) continue outer;
            return true;
        }
        return false;
    }
}
