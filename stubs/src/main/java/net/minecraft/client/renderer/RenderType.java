// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.client.renderer;

import net.minecraft.resources.ResourceLocation;

/** How a model is drawn: a kind name and its texture (nothing is drawn; it names the buffer). */
public record RenderType(String name, ResourceLocation texture) {
    public static RenderType m_110458_(ResourceLocation texture) {
        return new RenderType("entity_cutout_no_cull", texture);
    }

    public static RenderType m_110473_(ResourceLocation texture) {
        return new RenderType("entity_translucent", texture);
    }

    public static RenderType m_110488_(ResourceLocation texture) {
        return new RenderType("eyes", texture);
    }
}
