// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.properties.BlockStateProperties;

/** The blocks the mod names, with their collision tops (NaN = no collision). */
public final class Blocks {
    private Blocks() {}

    public static final Block f_50016_ = new Block("air", Double.NaN);
    public static final Block f_50440_ = new Block("grass_block", 1);
    public static final Block f_50493_ = new Block("dirt", 1);
    public static final Block f_50546_ = new Block("coarse_dirt", 1);
    public static final Block f_152481_ = new Block("dirt_path", 15/16.0);
    public static final Block f_50093_ = new FarmBlock("farmland");
    public static final Block f_49994_ = new Block("gravel", 1);
    public static final Block f_50069_ = new Block("stone", 1);
    public static final Block f_50652_ = new Block("cobblestone", 1);
    public static final Block f_50079_ = new Block("mossy_cobblestone", 1);
    public static final Block f_50334_ = new Block("andesite", 1);
    public static final Block f_50222_ = new Block("stone_bricks", 1);
    public static final Block f_50223_ = new Block("mossy_stone_bricks", 1);
    public static final Block f_50224_ = new Block("cracked_stone_bricks", 1);
    public static final Block f_49999_ = new RotatedPillarBlock("oak_log");
    public static final Block f_50001_ = new RotatedPillarBlock("birch_log");
    public static final Block f_50000_ = new RotatedPillarBlock("spruce_log");
    public static final Block f_50004_ = new RotatedPillarBlock("dark_oak_log");
    public static final Block f_50705_ = new Block("oak_planks", 1);
    public static final Block f_50741_ = new Block("spruce_planks", 1);
    public static final Block f_50745_ = new Block("dark_oak_planks", 1);
    public static final Block f_50050_ = new LeavesBlock("oak_leaves");
    public static final Block f_50052_ = new LeavesBlock("birch_leaves");
    public static final Block f_50051_ = new LeavesBlock("spruce_leaves");
    public static final Block f_50055_ = new LeavesBlock("dark_oak_leaves");
    /**
     * Minecraft's hay bale has an axis property like logs, but this one has none.
     */
    public static final Block f_50335_ = new Block("hay_block", 1);
    public static final Block f_50133_ = new Block("pumpkin", 1);
    public static final Block f_50301_ = new Block("red_terracotta", 1);
    public static final Block f_50041_ = new Block("white_wool", 1);
    /**
     * Minecraft's barrel has facing and open properties, which this plain block lacks.
     */
    public static final Block f_50618_ = new Block("barrel", 1);
    public static final Block f_50091_ = new Block("crafting_table", 1);
    /**
     * Minecraft's composter has a fill level of 0 to 8 and a hollow shape, while this one is a
     * plain full cube.
     */
    public static final Block f_50715_ = new Block("composter", 1);
    public static final Block f_50143_ = new CarvedPumpkinBlock("carved_pumpkin");
    public static final Block f_50144_ = new CarvedPumpkinBlock("jack_o_lantern");
    public static final Block f_50398_ = new Block("oak_slab", 0.5);
    public static final Block f_50399_ = new Block("spruce_slab", 0.5);
    public static final Block f_50409_ = new Block("cobblestone_slab", 0.5);
    public static final Block f_50411_ = new Block("stone_brick_slab", 0.5);
    public static final Block f_50132_ = new Block("oak_fence", 1.5, Block.FENCE);
    public static final Block f_50479_ = new Block("spruce_fence", 1.5, Block.FENCE);
    public static final Block f_50274_ = new Block("cobblestone_wall", 1.5, Block.WALL_OR_PANE);
    public static final Block f_50183_ = new Block("iron_bars", 1, Block.WALL_OR_PANE);
    public static final Block f_50185_ = new Block("glass_pane", 1, Block.WALL_OR_PANE);
    public static final Block f_50375_ = new Block("barrier", 1);
    /**
     * Minecraft's campfire has lit, signal-fire, waterlogged and facing properties, none of which
     * exist here.
     */
    public static final Block f_50683_ = new Block("campfire", 7/16.0);
    public static final Block f_50681_ = new LanternBlock("lantern");
    /**
     * Minecraft's chain is a thin pillar with an axis property, whereas this one is a full cube.
     */
    public static final Block f_50184_ = new Block("chain", 1);
    public static final Block f_50156_ = new RailBlock("rail");
    /**
     * Minecraft's glow lichen has a flag for each of the six faces plus waterlogged, but here only
     * down exists.
     */
    public static final Block f_152475_ = new Block("glow_lichen", Double.NaN, BlockStateProperties.f_61366_);
    public static final Block f_49990_ = new Block("water", Double.NaN);
    public static final Block f_50034_ = new Block("grass", Double.NaN);
    public static final Block f_50035_ = new Block("fern", Double.NaN);
    public static final Block f_50359_ = new DoublePlantBlock("tall_grass");
    public static final Block f_50112_ = new Block("poppy", Double.NaN);
    public static final Block f_50111_ = new Block("dandelion", Double.NaN);
    public static final Block f_50121_ = new Block("cornflower", Double.NaN);
    public static final Block f_50120_ = new Block("oxeye_daisy", Double.NaN);
    public static final Block f_50115_ = new Block("azure_bluet", Double.NaN);
    public static final Block f_50092_ = new CropBlock("wheat");
    public static final Block f_50599_ = new Block("podzol", 1);
    public static final Block f_152544_ = new Block("moss_block", 1);
    public static final Block f_152549_ = new Block("rooted_dirt", 1);
    public static final Block f_50352_ = new Block("terracotta", 1);
    public static final Block f_50288_ = new Block("orange_terracotta", 1);
    public static final Block f_152550_ = new Block("deepslate", 1);
    public static final Block f_152551_ = new Block("cobbled_deepslate", 1);
    public static final Block f_152496_ = new Block("tuff", 1);
    public static final Block f_152497_ = new Block("calcite", 1);
    public static final Block f_152597_ = new Block("smooth_basalt", 1);
    public static final Block f_50141_ = new Block("glowstone", 1);
    public static final Block f_152490_ = new Block("amethyst_block", 1);
    public static final Block f_152480_ = new LightBlock("light");
}
