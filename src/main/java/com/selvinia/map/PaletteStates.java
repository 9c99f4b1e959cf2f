/*
 * Maps each Palette entry to one BlockState, built on first request and then served from a
 * class-wide cache. of() is the only public entry point: under the class lock it looks the entry
 * up in an EnumMap and, on a miss, runs build(). build()'s switch picks the block for the entry
 * and, for some entries, pins one property, either inline or through the axis, leaves and facing
 * helpers. Later calls for the same entry return the cached instance without rebuilding.
 */
package com.selvinia.map;

import java.util.EnumMap;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CarvedPumpkinBlock;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.FarmBlock;
import net.minecraft.world.level.block.LanternBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.RailBlock;
import net.minecraft.world.level.block.RotatedPillarBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.RailShape;

/**
 * The BlockState each {@link Palette} entry maps to. Every entry resolves to a single concrete state; for
 * property variants (log axis, persistent leaves, facing pumpkins, ...) the property is pinned here.
 * Built states are cached per entry.
 */
public final class PaletteStates {

    /**
     * Shared by every caller and touched only inside the synchronized of(), because EnumMap itself
     * is not thread-safe. It is keyed by enum constant, so it holds at most one state per Palette
     * entry.
     */
    private static final EnumMap<Palette, BlockState> CACHE = new EnumMap<>(Palette.class);

    /**
     * The class has only static members, so the private constructor keeps it from being
     * instantiated.
     */
    private PaletteStates() {}

    /** The representative state for a palette entry. */
    public static synchronized BlockState of(Palette p) {
        // Holding the class lock across computeIfAbsent means two threads asking for the same
        // entry never both run build(): the first stores its result and the second reads it. A
        // null argument fails with NullPointerException rather than being cached.
        return CACHE.computeIfAbsent(p, PaletteStates::build);
    }

    private static BlockState build(Palette p) {
        // This switch expression has no default, so it must name every Palette constant. Adding an
        // entry to Palette fails to compile until a case is added here, and there is no fallback
        // state.
        return switch (p) {
            case AIR -> Blocks.f_50016_.m_49966_();
            case GRASS_BLOCK -> Blocks.f_50440_.m_49966_();
            case DIRT -> Blocks.f_50493_.m_49966_();
            case COARSE_DIRT -> Blocks.f_50546_.m_49966_();
            case DIRT_PATH -> Blocks.f_152481_.m_49966_();
            // FARMLAND here and WHEAT below both pin an integer property to 7 instead of keeping
            // the block's unpinned state.
            case FARMLAND -> Blocks.f_50093_.m_49966_().m_61124_(FarmBlock.f_53243_, 7);
            case GRAVEL -> Blocks.f_49994_.m_49966_();
            case STONE -> Blocks.f_50069_.m_49966_();
            case COBBLESTONE -> Blocks.f_50652_.m_49966_();
            case MOSSY_COBBLESTONE -> Blocks.f_50079_.m_49966_();
            case ANDESITE -> Blocks.f_50334_.m_49966_();
            case STONE_BRICKS -> Blocks.f_50222_.m_49966_();
            case MOSSY_STONE_BRICKS -> Blocks.f_50223_.m_49966_();
            case CRACKED_STONE_BRICKS -> Blocks.f_50224_.m_49966_();
            case OAK_LOG -> Blocks.f_49999_.m_49966_();
            // Plain OAK_LOG keeps the unpinned state, while the _X and _Z variants go through
            // axis() to fix the pillar axis. For example, OAK_LOG_X becomes axis(oak log block,
            // Direction.Axis.X).
            case OAK_LOG_X -> axis(Blocks.f_49999_, Direction.Axis.X);
            case OAK_LOG_Z -> axis(Blocks.f_49999_, Direction.Axis.Z);
            case BIRCH_LOG -> Blocks.f_50001_.m_49966_();
            case SPRUCE_LOG -> Blocks.f_50000_.m_49966_();
            case SPRUCE_LOG_X -> axis(Blocks.f_50000_, Direction.Axis.X);
            case SPRUCE_LOG_Z -> axis(Blocks.f_50000_, Direction.Axis.Z);
            case DARK_OAK_LOG -> Blocks.f_50004_.m_49966_();
            case OAK_PLANKS -> Blocks.f_50705_.m_49966_();
            case SPRUCE_PLANKS -> Blocks.f_50741_.m_49966_();
            case DARK_OAK_PLANKS -> Blocks.f_50745_.m_49966_();
            case OAK_LEAVES -> leaves(Blocks.f_50050_);
            case BIRCH_LEAVES -> leaves(Blocks.f_50052_);
            case SPRUCE_LEAVES -> leaves(Blocks.f_50051_);
            case DARK_OAK_LEAVES -> leaves(Blocks.f_50055_);
            case HAY_BLOCK -> Blocks.f_50335_.m_49966_();
            case PUMPKIN -> Blocks.f_50133_.m_49966_();
            case RED_TERRACOTTA -> Blocks.f_50301_.m_49966_();
            case WHITE_WOOL -> Blocks.f_50041_.m_49966_();
            case BARREL -> Blocks.f_50618_.m_49966_();
            case CRAFTING_TABLE -> Blocks.f_50091_.m_49966_();
            case COMPOSTER -> Blocks.f_50715_.m_49966_();
            // Carved pumpkins and jack o'lanterns both go through facing(), which sets the
            // property declared on CarvedPumpkinBlock, so both blocks used here must carry that
            // property.
            case CARVED_PUMPKIN_N -> facing(Blocks.f_50143_, Direction.NORTH);
            case CARVED_PUMPKIN_E -> facing(Blocks.f_50143_, Direction.EAST);
            case CARVED_PUMPKIN_S -> facing(Blocks.f_50143_, Direction.SOUTH);
            case CARVED_PUMPKIN_W -> facing(Blocks.f_50143_, Direction.WEST);
            case JACK_O_LANTERN_N -> facing(Blocks.f_50144_, Direction.NORTH);
            case JACK_O_LANTERN_E -> facing(Blocks.f_50144_, Direction.EAST);
            case JACK_O_LANTERN_S -> facing(Blocks.f_50144_, Direction.SOUTH);
            case JACK_O_LANTERN_W -> facing(Blocks.f_50144_, Direction.WEST);
            case OAK_SLAB -> Blocks.f_50398_.m_49966_();
            case SPRUCE_SLAB -> Blocks.f_50399_.m_49966_();
            case COBBLESTONE_SLAB -> Blocks.f_50409_.m_49966_();
            case STONE_BRICK_SLAB -> Blocks.f_50411_.m_49966_();
            case OAK_FENCE -> Blocks.f_50132_.m_49966_();
            case SPRUCE_FENCE -> Blocks.f_50479_.m_49966_();
            case COBBLESTONE_WALL -> Blocks.f_50274_.m_49966_();
            case IRON_BARS -> Blocks.f_50183_.m_49966_();
            case GLASS_PANE -> Blocks.f_50185_.m_49966_();
            case BARRIER -> Blocks.f_50375_.m_49966_();
            case CAMPFIRE -> Blocks.f_50683_.m_49966_();
            case LANTERN -> Blocks.f_50681_.m_49966_();
            // LANTERN and LANTERN_HANGING use the same block and differ only in the boolean pinned
            // here.
            case LANTERN_HANGING -> Blocks.f_50681_.m_49966_().m_61124_(LanternBlock.f_153459_, true);
            case CHAIN -> Blocks.f_50184_.m_49966_();
            // Rail entries choose the shape by axis: RAIL_X runs east to west and RAIL_Z runs
            // north to south.
            case RAIL_X -> Blocks.f_50156_.m_49966_().m_61124_(RailBlock.f_55392_, RailShape.EAST_WEST);
            case RAIL_Z -> Blocks.f_50156_.m_49966_().m_61124_(RailBlock.f_55392_, RailShape.NORTH_SOUTH);
            case GLOW_LICHEN -> Blocks.f_152475_.m_49966_().m_61124_(BlockStateProperties.f_61366_, true);
            case WATER -> Blocks.f_49990_.m_49966_();
            case SHORT_GRASS -> Blocks.f_50034_.m_49966_();
            case FERN -> Blocks.f_50035_.m_49966_();
            // Each half of the two-block plant is its own entry with DoubleBlockHalf pinned, so
            // the caller decides where each half goes.
            case TALL_GRASS_LOWER -> Blocks.f_50359_.m_49966_().m_61124_(DoublePlantBlock.f_52858_, DoubleBlockHalf.LOWER);
            case TALL_GRASS_UPPER -> Blocks.f_50359_.m_49966_().m_61124_(DoublePlantBlock.f_52858_, DoubleBlockHalf.UPPER);
            case POPPY -> Blocks.f_50112_.m_49966_();
            case DANDELION -> Blocks.f_50111_.m_49966_();
            case CORNFLOWER -> Blocks.f_50121_.m_49966_();
            case OXEYE_DAISY -> Blocks.f_50120_.m_49966_();
            case AZURE_BLUET -> Blocks.f_50115_.m_49966_();
            case WHEAT -> Blocks.f_50092_.m_49966_().m_61124_(CropBlock.f_52244_, 7);
            case PODZOL -> Blocks.f_50599_.m_49966_();
            case MOSS_BLOCK -> Blocks.f_152544_.m_49966_();
            case ROOTED_DIRT -> Blocks.f_152549_.m_49966_();
            case TERRACOTTA -> Blocks.f_50352_.m_49966_();
            case ORANGE_TERRACOTTA -> Blocks.f_50288_.m_49966_();
            case DEEPSLATE -> Blocks.f_152550_.m_49966_();
            case COBBLED_DEEPSLATE -> Blocks.f_152551_.m_49966_();
            case TUFF -> Blocks.f_152496_.m_49966_();
            case CALCITE -> Blocks.f_152497_.m_49966_();
            case SMOOTH_BASALT -> Blocks.f_152597_.m_49966_();
            case GLOWSTONE -> Blocks.f_50141_.m_49966_();
            case AMETHYST_BLOCK -> Blocks.f_152490_.m_49966_();
        };
    }

    /**
     * Shared by the _X and _Z log entries. The property comes from RotatedPillarBlock, so the
     * block passed in must have it.
     */
    private static BlockState axis(Block log, Direction.Axis axis) {
        return log.m_49966_().m_61124_(RotatedPillarBlock.f_55923_, axis);
    }

    /**
     * Used by all four leaves entries. Each passes its own block and gets the same boolean pinned
     * to true.
     */
    private static BlockState leaves(Block leaves) {
        return leaves.m_49966_().m_61124_(LeavesBlock.f_54419_, true);
    }

    /**
     * The caller supplies the direction, so one helper covers the N, E, S and W suffixes of both
     * pumpkin kinds. Each suffix letter matches the Direction constant passed in, for example
     * CARVED_PUMPKIN_E passes Direction.EAST.
     */
    private static BlockState facing(Block block, Direction dir) {
        return block.m_49966_().m_61124_(CarvedPumpkinBlock.f_51367_, dir);
    }
}
