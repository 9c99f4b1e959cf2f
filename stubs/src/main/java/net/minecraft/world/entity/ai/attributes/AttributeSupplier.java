// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

public class AttributeSupplier {
    private final Map<Attribute, Double> values;

    private AttributeSupplier(Map<Attribute, Double> values) { this.values = values; }

    public static Builder m_22244_() { return new Builder(); }

    /** Creates this entity's attribute instances. */
    public void fill(Map<Attribute, AttributeInstance> into) {
        values.forEach((a, v) -> into.put(a, new AttributeInstance(a, v)));
    }

    public static class Builder {
        private final Map<Attribute, Double> values = new LinkedHashMap<>();

        public Builder m_22266_(Attribute a) { values.put(a, a.m_22082_()); return this; }
        public Builder m_22268_(Attribute a, double v) { values.put(a, v); return this; }
        public AttributeSupplier m_22265_() { return new AttributeSupplier(new LinkedHashMap<>(values)); }
    }
}
