// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.*;

public class CarvedPumpkinBlock extends Block {
    public static final Property<Direction> f_51367_ = BlockStateProperties.HORIZONTAL_FACING;

    public CarvedPumpkinBlock(String id) { super(id, 1, f_51367_); }
}
