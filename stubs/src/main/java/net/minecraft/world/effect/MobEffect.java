// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.world.effect;

import java.util.UUID;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

/** An effect; some carry an attribute modifier scaled by (amplifier + 1) while active. */
public class MobEffect {
    final String name;
    public final Attribute attribute;
    final UUID modifierId;
    final double perLevel;

    MobEffect(String name, Attribute attribute, String uuid, double perLevel) {
        this.name = name; this.attribute = attribute; this.modifierId = uuid == null ? null : UUID.fromString(uuid); this.perLevel = perLevel;
    }

    public UUID modifierId() { return modifierId; }
    public AttributeModifier modifier(int amplifier) {
        return new AttributeModifier(modifierId, name, perLevel * (amplifier + 1), AttributeModifier.Operation.MULTIPLY_TOTAL);
    }
    @Override public String toString() { return name; }
}
