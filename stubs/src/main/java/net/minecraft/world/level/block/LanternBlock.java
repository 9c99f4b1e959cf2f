// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.VoxelShape;

public class LanternBlock extends Block {
    /**
     * Unlike Minecraft's lantern, there is no waterlogged property here.
     */
    public static final Property<Boolean> f_153459_ = Property.bool("hanging");

    public LanternBlock(String id) { super(id, 9 / 16.0, f_153459_); }

    @Override
    public VoxelShape shape(BlockState s) {
        return s.value(f_153459_) ? VoxelShape.box(1 / 16.0, 10 / 16.0) : VoxelShape.box(0, 9 / 16.0);
    }
}
