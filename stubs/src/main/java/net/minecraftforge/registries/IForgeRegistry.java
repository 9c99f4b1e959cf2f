// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraftforge.registries;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.resources.ResourceLocation;

/** One registry: values by id. */
public final class IForgeRegistry<T> {
    private final Map<ResourceLocation, T> values = new ConcurrentHashMap<>();

    public void register(ResourceLocation id, T value) { values.put(id, value); }

    public T getValue(ResourceLocation id) { return values.get(id); }
}
