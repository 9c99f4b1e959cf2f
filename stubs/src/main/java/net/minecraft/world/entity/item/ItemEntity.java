// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A dropped stack: falls, slides to a stop, despawns after five minutes. */
public class ItemEntity extends Entity {
    private ItemStack stack = ItemStack.f_41583_;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) { super(type, level); }
    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) { super(null, level); m_6034_(x, y, z); this.stack = stack; }

    @Override protected void m_8097_() {}
    public ItemStack m_32055_() { return stack; }
    @Override public EntityDimensions m_6972_(Pose pose) { return EntityDimensions.m_20395_(0.25f, 0.25f); }

    @Override
    public void m_8119_() {
        super.m_8119_();
        m_20334_(m_20184_().f_82479_, m_20184_().f_82480_ - 0.04, m_20184_().f_82481_);
        m_6478_(MoverType.SELF, m_20184_());
        // Every block gives the same ground friction of 0.588 (0.6 × 0.98) in this stub, whereas
        // Minecraft uses the friction of the block below, so items slide farther on ice there.
        double f = m_20096_() ? 0.588 : 0.98;
        m_20334_(m_20184_().f_82479_ * f, m_20184_().f_82480_ * 0.98, m_20184_().f_82481_ * f);
        if (f_19797_ >= 6000) m_146870_();
    }
}
