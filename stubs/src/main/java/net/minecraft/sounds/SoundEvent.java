// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

/** A sound, known by its id. */
public record SoundEvent(ResourceLocation location) {
    public static SoundEvent m_262824_(ResourceLocation location) {
        return new SoundEvent(location);
    }
}
