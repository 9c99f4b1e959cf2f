// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

/** Held items: no pixels, so drawing one only counts it. */
public class ItemInHandRenderer {
    public int itemsDrawn;

    public void m_269530_(LivingEntity entity, ItemStack stack, ItemDisplayContext context, boolean leftHand,
                          PoseStack pose, MultiBufferSource buffers, int light) {
        itemsDrawn++;
    }
}
