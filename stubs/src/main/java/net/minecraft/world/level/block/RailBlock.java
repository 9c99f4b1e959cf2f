// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.*;

public class RailBlock extends Block {
    public static final Property<RailShape> f_55392_ = Property.of("shape", RailShape.NORTH_SOUTH, RailShape.EAST_WEST);

    public RailBlock(String id) { super(id, Double.NaN, f_55392_); }
}
