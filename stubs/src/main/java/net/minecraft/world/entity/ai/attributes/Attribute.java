// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
    private final String name;
    private final double defaultValue, min, max;

    public Attribute(String name, double defaultValue, double min, double max) { this.name = name; this.defaultValue = defaultValue; this.min = min; this.max = max; }

    public double m_22082_() { return defaultValue; }
    public double m_6740_(double v) { return Math.max(min, Math.min(max, v)); }
    @Override public String toString() { return name; }
}
