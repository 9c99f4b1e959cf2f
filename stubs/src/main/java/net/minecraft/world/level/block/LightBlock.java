// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.world.level.block;

import java.util.stream.IntStream;

import net.minecraft.world.level.block.state.properties.Property;

public class LightBlock extends Block {
    /** Light level, 15 by default. */
    public static final Property<Integer> f_153657_ =
            new Property<>("level", IntStream.rangeClosed(0, 15).map(i -> 15 - i).boxed().toList());

    public LightBlock(String id) { super(id, Double.NaN, f_153657_); }
}
