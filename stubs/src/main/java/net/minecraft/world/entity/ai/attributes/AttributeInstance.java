// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/** Value = (base + additions) * (1 + sum of multiply-base) * product of (1 + multiply-total), clamped. */
public class AttributeInstance {
    private final Attribute attribute;
    private final Map<UUID, AttributeModifier> modifiers = new LinkedHashMap<>();
    private double base;

    public AttributeInstance(Attribute attribute, double base) { this.attribute = attribute; this.base = base; }

    public AttributeModifier m_22111_(UUID id) { return modifiers.get(id); }
    public void m_22118_(AttributeModifier m) {
        if (modifiers.putIfAbsent(m.m_22209_(), m) != null) throw new IllegalArgumentException("Modifier is already applied on this attribute!");
    }
    public void m_22120_(UUID id) { modifiers.remove(id); }

    /**
     * The value is recomputed on every call, with no cache, whereas Minecraft caches it and marks
     * the instance dirty for syncing when its modifiers change.
     */
    public double m_22135_() {
        double v = base;
        for (AttributeModifier m : modifiers.values()) if (m.m_22217_() == AttributeModifier.Operation.ADDITION) v += m.m_22218_();
        double r = v;
        for (AttributeModifier m : modifiers.values()) if (m.m_22217_() == AttributeModifier.Operation.MULTIPLY_BASE) r += v * m.m_22218_();
        for (AttributeModifier m : modifiers.values()) if (m.m_22217_() == AttributeModifier.Operation.MULTIPLY_TOTAL) r *= 1 + m.m_22218_();
        return attribute.m_6740_(r);
    }
}
