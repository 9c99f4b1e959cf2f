// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraftforge.registries;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/** Entries are made when the mod bus fires the RegisterEvent of their registry. */
public final class DeferredRegister<T> {
    private final IForgeRegistry<T> registry;
    private final String modid;
    private final List<RegistryObject<? extends T>> entries = new ArrayList<>();

    private DeferredRegister(IForgeRegistry<T> registry, String modid) {
        this.registry = registry;
        this.modid = modid;
    }

    public static <B> DeferredRegister<B> create(IForgeRegistry<B> registry, String modid) {
        return new DeferredRegister<>(registry, modid);
    }

    public <I extends T> RegistryObject<I> register(String name, Supplier<? extends I> sup) {
        RegistryObject<I> o = new RegistryObject<>(new ResourceLocation(modid, name), sup);
        // Forge throws on a duplicate name or on a call made after the RegisterEvent has fired,
        // but this stub accepts every call, so a repeated name is registered twice.
        entries.add(o);
        return o;
    }

    public void register(IEventBus bus) { bus.register(this); }

    @SubscribeEvent
    void onRegister(RegisterEvent event) {
        if (event.getForgeRegistry() != registry) return;
        for (RegistryObject<? extends T> o : entries) registry.register(o.getId(), o.resolve());
    }
}
