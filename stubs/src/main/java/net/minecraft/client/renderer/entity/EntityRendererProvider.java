// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.world.entity.Entity;

@FunctionalInterface
public interface EntityRendererProvider<T extends Entity> {
    EntityRenderer<T> m_174009_(Context context);

    /** What a renderer is built with: the model layers to bake and the held-item renderer. */
    class Context {
        private final EntityRenderDispatcher dispatcher;
        private final ItemInHandRenderer itemInHand;
        private final EntityModelSet models;

        public Context(EntityRenderDispatcher dispatcher, ItemInHandRenderer itemInHand, EntityModelSet models) {
            this.dispatcher = dispatcher;
            this.itemInHand = itemInHand;
            this.models = models;
        }

        public EntityRenderDispatcher m_174022_() {
            return dispatcher;
        }

        public ModelPart m_174023_(ModelLayerLocation layer) {
            return models.m_171103_(layer);
        }

        public ItemInHandRenderer m_234598_() {
            return itemInHand;
        }
    }
}
