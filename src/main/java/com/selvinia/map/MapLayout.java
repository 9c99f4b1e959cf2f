package com.selvinia.map;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A generated map as pure data: an absolute x/z footprint and the palette block at
 * each cell, plus spawns, exit gates, and node-graph metadata. No world access.
 *
 * <p>Map-local Y: 0 = the ground block. Unset cells default to grass at local y=0,
 * dirt below and air above. Only explicitly built cells are stored in the block map.
 */
public final class MapLayout {

    /**
     * The layout's Y range for ground maps. Floating maps use
     * {@link #FLOATING_MIN_Y}..{@link #MAX_Y} instead (see {@link #minY}).
     */
    public static final int MIN_Y = -3;
    /**
     * Must stay at or below 55, the highest y that key() can pack.
     */
    public static final int MAX_Y = 28;
    /** Bottom of the Y range for floating maps. */
    public static final int FLOATING_MIN_Y = -8;

    /** How many blocks a layout extends past the playable {@code radius}. */
    public final int margin;

    /** Extent of the generated footprint (playable square radius + margin), absolute coords. */
    public final int minX, maxX, minZ, maxZ;

    /**
     * The bottom of the layout's Y range. {@link #MIN_Y} for ground maps;
     * {@link #FLOATING_MIN_Y} for floating maps.
     */
    public final int minY;

    /**
     * True for floating maps: unset cells at or below y=0 are air instead of the
     * ground defaults.
     */
    public final boolean floating;

    public final String mapId;
    public final long seed;
    public final int radius;
    public final List<int[]> survivorSpawns = new ArrayList<>();
    /** {x, z}. */
    public int[] killerSpawn = {0, 0};
    public final List<ExitGate> exits = new ArrayList<>();

    /**
     * Node-graph metadata for generators/linters: node positions and edges.
     */
    public final List<int[]> nodes = new ArrayList<>();
    public final List<int[]> links = new ArrayList<>();
    public final List<String> features = new ArrayList<>();

    private final Map<Long, Palette> blocks = new HashMap<>();

    public MapLayout(String mapId, long seed, int radius, int margin) {
        this(mapId, seed, radius, margin, false);
    }

    public MapLayout(String mapId, long seed, int radius, int margin, boolean floating) {
        this.floating = floating;
        this.minY = floating ? FLOATING_MIN_Y : MIN_Y;
        this.mapId = mapId;
        this.seed = seed;
        this.radius = radius;
        this.margin = margin;
        // The footprint is a square centred on 0. For radius 30 and margin 5 it spans -35..35 on
        // both axes.
        this.minX = -(radius + margin);
        this.maxX = radius + margin;
        this.minZ = -(radius + margin);
        this.maxZ = radius + margin;
    }

    public boolean inRegion(int x, int y, int z) {
        return x >= minX && x <= maxX && z >= minZ && z <= maxZ && y >= minY && y <= MAX_Y;
    }

    public void set(int x, int y, int z, Palette p) {
        // Cells outside the region are dropped silently, with no error.
        if (inRegion(x, y, z)) blocks.put(key(x, y, z), p);
    }

    /** Sets only if the cell is still unset, so earlier pieces are never overwritten. */
    public void setIfUnset(int x, int y, int z, Palette p) {
        if (inRegion(x, y, z)) blocks.putIfAbsent(key(x, y, z), p);
    }

    /**
     * There is no region check. Out-of-region cells are never stored, so they report unset.
     */
    public boolean isSet(int x, int y, int z) {
        return blocks.containsKey(key(x, y, z));
    }

    /**
     * The block at the cell. Unset cells fall back to {@link #defaultAt}, except on
     * floating maps, where unset cells at or below y=0 are {@link Palette#AIR}.
     */
    public Palette get(int x, int y, int z) {
        Palette p = blocks.get(key(x, y, z));
        // On floating maps the floating rule wins over defaultAt for every y at or below 0.
        return p != null ? p : (floating && y <= 0 ? Palette.AIR : defaultAt(y));
    }

    public static Palette defaultAt(int y) {
        return y > 0 ? Palette.AIR : (y == 0 ? Palette.GRASS_BLOCK : Palette.DIRT);
    }

    /**
     * This is a read-only view of the live map, not a copy.
     */
    public Map<Long, Palette> explicitBlocks() {
        return Collections.unmodifiableMap(blocks);
    }

    /** The exit gate with this name, or null when the map has none. */
    public ExitGate exit(String name) {
        for (ExitGate g : exits) if (g.name.equals(name)) return g;
        return null;
    }

    /**
     * Packs a cell into one long: x and z take 1024 slots each, and y takes 64. This is only
     * unique for x and z in -512..511 and y in -8..55. For example, key(0,0,0) = (512*1024 +
     * 512)*64 + 8 = 33587208.
     */
    public static long key(int x, int y, int z) {
        return ((x + 512) * 1024L + (z + 512)) * 64L + (y + 8);
    }

    public static int keyX(long k) {
        // The decoders rely on the key being non-negative, which holds for any in-range cell.
        // Integer division then peels off y, then z, then x.
        return (int) (k / 64 / 1024) - 512;
    }

    public static int keyZ(long k) {
        return (int) (k / 64 % 1024) - 512;
    }

    public static int keyY(long k) {
        return (int) (k % 64) - 8;
    }

}
