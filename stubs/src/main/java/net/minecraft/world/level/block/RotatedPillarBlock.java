// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.*;

public class RotatedPillarBlock extends Block {
    public static final Property<Direction.Axis> f_55923_ = Property.of("axis", Direction.Axis.Y, Direction.Axis.X, Direction.Axis.Z);

    public RotatedPillarBlock(String id) { super(id, 1, f_55923_); }
}
