/*
 * Registers six sound events for the mod's music tracks in one deferred register, each created
 * from an id built by SelviNia.id. The static registry objects resolve only after the register has
 * run.
 */
package com.selvinia.reg;

import com.selvinia.SelviNia;

import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** Sound event registrations for the mod's music tracks. */
public final class ESSounds {
    /**
     * Sound suppliers are keyed under the mod id and run only once this register is attached to
     * the mod event bus.
     */
    public static final DeferredRegister<SoundEvent> REGISTRY =
            DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, SelviNia.MODID);

    /**
     * Each registry path equals the path given to SelviNia.id, so a sound's registry name and
     * event id match. Rename both together.
     */
    public static final RegistryObject<SoundEvent> CHASE =
            REGISTRY.register("chase", () -> SoundEvent.m_262824_(SelviNia.id("chase")));
    /**
     * Like CHASE, this entry and those below pass one path string twice, to register and to
     * SelviNia.id; a mismatch would give the event an id that differs from its registry name.
     */
    public static final RegistryObject<SoundEvent> KILLER_NEAR =
            REGISTRY.register("killer_near", () -> SoundEvent.m_262824_(SelviNia.id("killer_near")));
    public static final RegistryObject<SoundEvent> AMBIENT =
            REGISTRY.register("ambient", () -> SoundEvent.m_262824_(SelviNia.id("ambient")));
    public static final RegistryObject<SoundEvent> LAST_STAND =
            REGISTRY.register("last_stand", () -> SoundEvent.m_262824_(SelviNia.id("last_stand")));
    public static final RegistryObject<SoundEvent> INTERMISSION =
            REGISTRY.register("intermission", () -> SoundEvent.m_262824_(SelviNia.id("intermission")));
    public static final RegistryObject<SoundEvent> END =
            REGISTRY.register("end", () -> SoundEvent.m_262824_(SelviNia.id("end")));

    /**
     * Holds only static registrations and is never instantiated.
     */
    private ESSounds() {}
}
