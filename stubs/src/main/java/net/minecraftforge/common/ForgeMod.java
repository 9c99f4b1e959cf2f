// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraftforge.common;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraftforge.registries.RegistryObject;

public final class ForgeMod {
    /** Added to an entity's step height (living entities that carry it). */
    public static final RegistryObject<Attribute> STEP_HEIGHT_ADDITION = RegistryObject.of(
            new ResourceLocation("forge", "step_height_addition"),
            () -> new Attribute("forge.stepHeight", 0.0D, -512.0D, 512.0D));

    private ForgeMod() {}
}
