// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.*;

public class CropBlock extends Block {
    public static final Property<Integer> f_52244_ = Property.ints("age", 0, 7);

    public CropBlock(String id) { super(id, Double.NaN, f_52244_); }
}
