// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.common.MinecraftForge;

/** Builds each entity type's renderer from its registered provider on first use and runs it. */
public class EntityRenderDispatcher {
    private static final Map<EntityType<?>, EntityRendererProvider<?>> PROVIDERS = new HashMap<>();
    private final ItemInHandRenderer itemInHand = new ItemInHandRenderer();
    private final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();
    private EntityRendererProvider.Context context;

    /** Called for each registered renderer (EntityRenderersEvent.RegisterRenderers). */
    public static <T extends Entity> void register(EntityType<? extends T> type, EntityRendererProvider<T> provider) {
        PROVIDERS.put(type, provider);
    }

    /** The context renderers and AddLayers are given; layers are baked when a renderer asks for them. */
    public EntityRendererProvider.Context context() {
        if (context == null) context = new EntityRendererProvider.Context(this, itemInHand, new EntityModelSet());
        return context;
    }

    public ItemInHandRenderer m_234586_() {
        return itemInHand;
    }

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> m_114382_(T entity) {
        EntityType<?> type = entity.m_6095_();
        EntityRenderer<?> r = renderers.get(type);
        if (r == null && PROVIDERS.containsKey(type)) {
            r = PROVIDERS.get(type).m_174009_(context());
            renderers.put(type, r);
        }
        return (EntityRenderer<? super T>) r;
    }

    /**
     * Draws one entity at (x, y, z) relative to the camera. A player (no registered renderer) fires
     * RenderPlayerEvent.Pre, whose handlers may draw it; other types without a renderer draw nothing.
     */
    public <E extends Entity> void m_114384_(E entity, double x, double y, double z, float yaw, float partialTicks,
                                            PoseStack pose, MultiBufferSource buffers, int light) {
        EntityRenderer<? super E> renderer = m_114382_(entity);
        if (renderer == null && !(entity instanceof Player)) return;
        pose.m_85836_();
        pose.m_252880_((float) x, (float) y, (float) z);
        if (renderer != null) renderer.m_7392_(entity, yaw, partialTicks, pose, buffers, light);
        else MinecraftForge.EVENT_BUS.post(new RenderPlayerEvent.Pre((Player) entity, partialTicks, pose, buffers, light));
        pose.m_85849_();
    }

}
