// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.world.entity.LivingEntity;

/** Only the entity preview the mod draws on its menus: the entity's renderer runs at that spot on the
 *  screen (model, animation, layers); no pixels, so nothing is kept. */
public class InventoryScreen {
    public static void m_274545_(GuiGraphics g, int x, int y, int scale, float lookX, float lookY, LivingEntity entity) {
        EntityRenderDispatcher dispatcher = Minecraft.m_91087_().m_91290_();
        if (dispatcher == null) return;
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(x, y, 50);
        g.m_280168_().m_85841_(scale, scale, -scale);
        dispatcher.m_114384_(entity, 0, 0, 0, 0f, 1f, g.m_280168_(), GameRenderer.NONE, 15 << 20 | 15 << 4);
        g.m_280168_().m_85849_();
    }
}
