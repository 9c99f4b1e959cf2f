// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.*;

public class LeavesBlock extends Block {
    public static final Property<Boolean> f_54419_ = Property.bool("persistent");

    public LeavesBlock(String id) { super(id, 1, f_54419_); }
}
