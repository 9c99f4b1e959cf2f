/*
 * Declares the mod's entity types in one deferred register: a bot and two thrown projectiles, each
 * built from its constructor reference under the MISC category. The attribute handler reads the
 * bot type back from its registry object, so it depends on the register having run first.
 */
package com.selvinia.reg;

import com.selvinia.SelviNia;
import com.selvinia.entity.BotEntity;
import com.selvinia.entity.ThrownGravel;
import com.selvinia.entity.ThrownPickaxe;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** Entity type registrations: the bot and its two thrown projectiles. */
public final class ESEntities {
    /**
     * Holds entity type suppliers keyed by the mod id; none of them runs until this register is
     * attached to the mod event bus.
     */
    public static final DeferredRegister<EntityType<?>> REGISTRY =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, SelviNia.MODID);

    /**
     * The builder gets the same path as the registry name through SelviNia.id, so the two ids line
     * up; rename both together.
     */
    public static final RegistryObject<EntityType<BotEntity>> BOT = REGISTRY.register(
            "bot", () -> EntityType.Builder.m_20704_(BotEntity::new, MobCategory.MISC)
                    .m_20699_(0.6F, 1.8F)
                    .m_20702_(10)
                    .m_20712_(SelviNia.id("bot").toString()));

    /** Thrown gravel projectile. */
    public static final RegistryObject<EntityType<ThrownGravel>> GRAVEL = REGISTRY.register(
            "thrown_gravel", () -> EntityType.Builder.<ThrownGravel>m_20704_(ThrownGravel::new, MobCategory.MISC)
                    .m_20699_(0.3F, 0.3F)
                    .m_20702_(6).m_20717_(5)
                    .m_20712_(SelviNia.id("thrown_gravel").toString()));

    /** Thrown pickaxe projectile. */
    public static final RegistryObject<EntityType<ThrownPickaxe>> PICKAXE = REGISTRY.register(
            "thrown_pickaxe", () -> EntityType.Builder.<ThrownPickaxe>m_20704_(ThrownPickaxe::new, MobCategory.MISC)
                    .m_20699_(0.4F, 0.4F)
                    .m_20702_(6).m_20717_(5)
                    .m_20712_(SelviNia.id("thrown_pickaxe").toString()));

    private ESEntities() {}

    /** Registers the bot's attribute container. */
    public static void onAttributes(EntityAttributeCreationEvent event) {
        // Only the bot gets an attribute set here; BOT.get() fails if it is called before entity
        // types are registered.
        event.put(BOT.get(), BotEntity.createAttributes().m_22265_());
    }
}
