// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.*;

public class FarmBlock extends Block {
    public static final Property<Integer> f_53243_ = Property.ints("moisture", 0, 7);

    public FarmBlock(String id) { super(id, 15/16.0, f_53243_); }
}
