package com.selvinia.map;

/**
 * Symbolic building blocks. A {@link MapLayout} cell holds one of these; they are
 * the layout's palette, mapped to real {@code BlockState}s only at placement time.
 * Pure data — nothing here touches Minecraft beyond naming it.
 */
public enum Palette {
    /** Open air. */
    AIR(Double.NaN),

    // --- ground / foundation ---
    GRASS_BLOCK(1), DIRT(1), COARSE_DIRT(1), DIRT_PATH(15 / 16.0), FARMLAND(15 / 16.0), GRAVEL(1),
    STONE(1), COBBLESTONE(1), MOSSY_COBBLESTONE(1), ANDESITE(1),

    // --- walls ---
    STONE_BRICKS(1), MOSSY_STONE_BRICKS(1), CRACKED_STONE_BRICKS(1),

    // --- timber (axis where it changes) ---
    OAK_LOG(1), OAK_LOG_X(1), OAK_LOG_Z(1),
    BIRCH_LOG(1), SPRUCE_LOG(1), SPRUCE_LOG_X(1), SPRUCE_LOG_Z(1), DARK_OAK_LOG(1),
    OAK_PLANKS(1), SPRUCE_PLANKS(1), DARK_OAK_PLANKS(1),

    // --- foliage ---
    OAK_LEAVES(1), BIRCH_LEAVES(1), SPRUCE_LEAVES(1), DARK_OAK_LEAVES(1),

    // --- farm ---
    HAY_BLOCK(1), PUMPKIN(1),

    // --- wool / terracotta ---
    RED_TERRACOTTA(1), WHITE_WOOL(1),

    // --- furniture / junk ---
    BARREL(1), CRAFTING_TABLE(1), COMPOSTER(1),
    /**
     * The four facings must stay declared contiguously in N, E, S, W order. rotated() indexes the
     * ring by ordinal offset from the N variant.
     */
    CARVED_PUMPKIN_N(1), CARVED_PUMPKIN_E(1), CARVED_PUMPKIN_S(1), CARVED_PUMPKIN_W(1),
    /**
     * The same contiguous N, E, S, W order is required here.
     */
    JACK_O_LANTERN_N(1), JACK_O_LANTERN_E(1), JACK_O_LANTERN_S(1), JACK_O_LANTERN_W(1),

    // --- slabs (top) ---
    OAK_SLAB(0.5), SPRUCE_SLAB(0.5), COBBLESTONE_SLAB(0.5), STONE_BRICK_SLAB(0.5),

    // --- fences and walls ---
    OAK_FENCE(1.5), SPRUCE_FENCE(1.5), COBBLESTONE_WALL(1.5),

    // --- bars / panes ---
    IRON_BARS(1), GLASS_PANE(1),

    // --- biome ground ---
    PODZOL(1), MOSS_BLOCK(1), ROOTED_DIRT(1), TERRACOTTA(1), ORANGE_TERRACOTTA(1),
    DEEPSLATE(1), COBBLED_DEEPSLATE(1), TUFF(1), CALCITE(1), SMOOTH_BASALT(1),

    // --- fills ---
    GLOWSTONE(1), AMETHYST_BLOCK(1),
    /**
     * Counts as solid for walking even though it is invisible.
     */
    BARRIER(1),

    // --- props ---
    CAMPFIRE(7 / 16.0), LANTERN(9 / 16.0), LANTERN_HANGING(10 / 16.0), CHAIN(1),

    // --- rails / lichen (no collision) ---
    RAIL_X(Double.NaN), RAIL_Z(Double.NaN), GLOW_LICHEN(Double.NaN),

    // --- vegetation / liquid (no collision) ---
    WATER(Double.NaN), SHORT_GRASS(Double.NaN), FERN(Double.NaN),
    TALL_GRASS_LOWER(Double.NaN), TALL_GRASS_UPPER(Double.NaN),
    POPPY(Double.NaN), DANDELION(Double.NaN), CORNFLOWER(Double.NaN), OXEYE_DAISY(Double.NaN), AZURE_BLUET(Double.NaN),
    WHEAT(Double.NaN);

    /** Collision top in block units (1 full, 0.5 slab); {@link Double#NaN} = no collision. */
    public final double top;

    Palette(double top) {
        this.top = top;
    }

    public boolean collides() {
        return !Double.isNaN(top);
    }

    /**
     * {@code true} for the pieces that connect to their neighbours (fences, walls,
     * bars and panes).
     */
    public boolean connects() {
        // Only these five report connecting; every other piece, including AIR, returns false.
        return this == OAK_FENCE || this == SPRUCE_FENCE || this == COBBLESTONE_WALL
                || this == IRON_BARS || this == GLASS_PANE;
    }

    /**
     * This palette rotated by {@code quarterTurns} quarter turns. Axis-dependent logs
     * swap variants on odd turns; carved pumpkins and jack-o'-lanterns step round
     * their cardinals; everything else is unchanged.
     */
    public Palette rotated(int quarterTurns) {
        // floorMod keeps negative turns valid. For example, -1 becomes 3 and 5 becomes 1.
        int r = Math.floorMod(quarterTurns, 4);
        if (r == 0) return this;
        return switch (this) {
            // Odd turns swap the X and Z log variants, and even turns leave them as they are.
            case OAK_LOG_X -> r % 2 == 1 ? OAK_LOG_Z : this;
            case OAK_LOG_Z -> r % 2 == 1 ? OAK_LOG_X : this;
            case SPRUCE_LOG_X -> r % 2 == 1 ? SPRUCE_LOG_Z : this;
            case SPRUCE_LOG_Z -> r % 2 == 1 ? SPRUCE_LOG_X : this;
            case CARVED_PUMPKIN_N, CARVED_PUMPKIN_E, CARVED_PUMPKIN_S, CARVED_PUMPKIN_W -> {
                Palette[] ring = {CARVED_PUMPKIN_N, CARVED_PUMPKIN_E, CARVED_PUMPKIN_S, CARVED_PUMPKIN_W};
                // For example, CARVED_PUMPKIN_S is offset 2. Turning it 3 times gives (2+3)%4 = 1,
                // which is CARVED_PUMPKIN_E.
                yield ring[(ordinal() - CARVED_PUMPKIN_N.ordinal() + r) % 4];
            }
            case JACK_O_LANTERN_N, JACK_O_LANTERN_E, JACK_O_LANTERN_S, JACK_O_LANTERN_W -> {
                Palette[] ring = {JACK_O_LANTERN_N, JACK_O_LANTERN_E, JACK_O_LANTERN_S, JACK_O_LANTERN_W};
                yield ring[(ordinal() - JACK_O_LANTERN_N.ordinal() + r) % 4];
            }
            // Plain logs with no axis suffix are not rotated.
            default -> this;
        };
    }
}
