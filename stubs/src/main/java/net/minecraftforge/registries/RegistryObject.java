// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraftforge.registries;

import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;

public final class RegistryObject<T> implements Supplier<T> {
    private final ResourceLocation id;
    private final Supplier<? extends T> factory;
    private T value;

    RegistryObject(ResourceLocation id, Supplier<? extends T> factory) {
        this.id = id;
        this.factory = factory;
    }

    /** A value that is present from the start (Forge's own entries). */
    public static <T> RegistryObject<T> of(ResourceLocation id, Supplier<? extends T> factory) {
        RegistryObject<T> o = new RegistryObject<>(id, factory);
        o.resolve();
        return o;
    }

    synchronized T resolve() {
        if (value == null) value = factory.get();
        return value;
    }

    public ResourceLocation getId() { return id; }

    @Override
    public T get() {
        if (value == null) throw new NullPointerException("Registry object not present: " + id);
        return value;
    }
}
