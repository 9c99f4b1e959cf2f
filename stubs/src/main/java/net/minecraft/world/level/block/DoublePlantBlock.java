// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.*;

public class DoublePlantBlock extends Block {
    public static final Property<DoubleBlockHalf> f_52858_ = Property.of("half", DoubleBlockHalf.LOWER, DoubleBlockHalf.UPPER);

    public DoublePlantBlock(String id) { super(id, Double.NaN, f_52858_); }
}
