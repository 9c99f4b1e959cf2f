// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.core;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceKey;

/** The registries as one lookup of values by key (only what world creation asks for is put in). */
public class RegistryAccess {
    private final Map<ResourceKey<?>, Object> values = new HashMap<>();

    public <T> RegistryAccess with(ResourceKey<T> key, T value) {
        values.put(key, value);
        return this;
    }

    /** One registry, named by its key. */
    public <T> Lookup<T> m_175515_(ResourceKey<T> registry) { return new Lookup<>(registry); }

    public final class Lookup<T> {
        private final ResourceKey<T> registry;

        Lookup(ResourceKey<T> registry) { this.registry = registry; }

        /** The entry for a key of this registry; missing ones throw. */
        @SuppressWarnings("unchecked")
        public Entry<T> m_246971_(ResourceKey<T> key) {
            Object value = values.get(key);
            if (value == null || !key.registry().equals(registry.location()))
                throw new IllegalStateException("Missing key in " + registry + ": " + key);
            return new Entry<>((T) value);
        }
    }

    /** A registered value; m_203334_() gives it. */
    public record Entry<T>(T m_203334_) {}
}
