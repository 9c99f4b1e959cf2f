// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.world.level.block.state.properties;

import net.minecraft.core.Direction;

public final class BlockStateProperties {
    private BlockStateProperties() {}

    /** The "down" face flag of multi-face blocks such as glow lichen. */
    public static final Property<Boolean> f_61366_ = Property.bool("down");
    // Connection flags of fences, walls, bars and panes (set from the neighbours).
    public static final Property<Boolean> NORTH = Property.bool("north"), EAST = Property.bool("east"),
            SOUTH = Property.bool("south"), WEST = Property.bool("west");
    public static final Property<Direction> HORIZONTAL_FACING =
            Property.of("facing", Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST);
}
