// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.world.food;

/** A player's hunger: food level 0-20 and saturation. */
public class FoodData {
    private int foodLevel = 20;
    private float saturation = 5;

    public int m_38702_() { return foodLevel; }

    public void m_38705_(int level) { foodLevel = Math.max(0, Math.min(20, level)); }

    public void m_38717_(float saturation) { this.saturation = saturation; }
}
