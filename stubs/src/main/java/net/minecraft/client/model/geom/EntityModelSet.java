// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.client.model.geom;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.client.model.geom.builders.LayerDefinition;

/** The registered layer definitions, baked into fresh parts on request. */
public class EntityModelSet {
    private static final Map<ModelLayerLocation, Supplier<LayerDefinition>> LAYERS = new HashMap<>();

    /** Called for each registered layer definition (EntityRenderersEvent.RegisterLayerDefinitions). */
    public static void register(ModelLayerLocation location, Supplier<LayerDefinition> definition) {
        LAYERS.put(location, definition);
    }

    public ModelPart m_171103_(ModelLayerLocation location) {
        Supplier<LayerDefinition> def = LAYERS.get(location);
        if (def == null) throw new IllegalArgumentException("No model for layer " + location);
        return def.get().m_171564_();
    }
}
