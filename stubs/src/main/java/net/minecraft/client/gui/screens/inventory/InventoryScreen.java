// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.LivingEntity;

/** Only the entity preview the mod draws on its menus; no pixels, so nothing is recorded. */
public class InventoryScreen {
    public static void m_274545_(GuiGraphics g, int x, int y, int scale, float lookX, float lookY, LivingEntity entity) {}
}
