package com.selvinia.map;

import java.util.Random;

/**
 * The lobby: a planked plaza inside a spruce-log ring with lantern posts,
 * enclosed by a barrier wall, with a campfire at the centre.
 * Radius 13, generated deterministically.
 */
public final class LobbyLayout
{
    public static final int RADIUS = 13;
    public static final int MARGIN = 4;

    private LobbyLayout() {}

    /** Generate the lobby (deterministic — same map every time). */
    public static MapLayout generate()
    {
        // A fixed seed repeats the plank mix; adding or reordering rng calls changes it.
        Random rng = new Random(20260910L);
        MapLayout m = new MapLayout("lobby", 0, RADIUS, MARGIN);
        int lim = RADIUS + MARGIN;
        // Sets air on y 1 to 12 over the radius and margin first, so every later set replaces it.
        for (int x = -lim; x <= lim; x++)
            for (int z = -lim; z <= lim; z++)
                for (int y = 1; y <= 12; y++) m.set(x, y, z, Palette.AIR);

        // Plaza floor: mixed planks.
        for (int x = -11; x <= 11; x++)
            for (int z = -11; z <= 11; z++)
                m.set(x, 0, z, rng.nextInt(7) == 0 ? Palette.SPRUCE_PLANKS : Palette.DARK_OAK_PLANKS);

        // Ring: spruce-log floor, log posts carrying lanterns, fences between them.
        for (int t = -12; t <= 12; t++)
            for (int[] c : new int[][]{{t, -12}, {t, 12}, {-12, t}, {12, t}})
            {
                // Rows at z = ±12 take the X log, the x = ±12 sides the Z log; corners end up X.
                m.set(c[0], 0, c[1], Math.abs(c[1]) == 12 ? Palette.SPRUCE_LOG_X : Palette.SPRUCE_LOG_Z);
                // Posts stand at t = -12, -6, 0, 6 and 12, five per side.
                boolean post = Math.floorMod(t, 6) == 0 || Math.abs(t) == 12;
                if (post)
                {
                    for (int y = 1; y <= 3; y++) m.set(c[0], y, c[1], Palette.SPRUCE_LOG);
                    m.set(c[0], 4, c[1], Palette.LANTERN);
                }
                else
                    m.set(c[0], 1, c[1], Palette.SPRUCE_FENCE);
            }

        // Barrier wall around the ring.
        for (int t = -RADIUS; t <= RADIUS; t++)
            for (int[] c : new int[][]{{t, -RADIUS}, {t, RADIUS}, {-RADIUS, t}, {RADIUS, t}})
                for (int y = 1; y <= 8; y++) m.set(c[0], y, c[1], Palette.BARRIER);

        // Centre: cobble under a campfire, ringed by slabs.
        m.set(0, 0, 0, Palette.COBBLESTONE);
        m.set(0, 1, 0, Palette.CAMPFIRE);
        // Square ring of side 7 round the campfire, open at the four axis cells: 20 slabs.
        for (int x = -3; x <= 3; x++)
            for (int z = -3; z <= 3; z++)
                if (Math.max(Math.abs(x), Math.abs(z)) == 3 && x != 0 && z != 0)
                    m.set(x, 1, z, Palette.SPRUCE_SLAB);

        // Hay bales topped with jack o'lanterns in the plaza corners.
        for (int[] c : new int[][]{{9, 9}, {-9, 9}, {9, -9}, {-9, -9}})
        {
            m.set(c[0], 1, c[1], Palette.HAY_BLOCK);
            m.set(c[0], 2, c[1], c[1] > 0 ? Palette.JACK_O_LANTERN_N : Palette.JACK_O_LANTERN_S);
        }

        // Spawn ring around the centre (relative x, z).
        for (int[] s : new int[][]{{0, 6}, {6, 0}, {0, -6}, {-6, 0}, {5, 5}, {-5, 5},
                {5, -5}, {-5, -5}, {0, 8}, {8, 0}, {0, -8}, {-8, 0}})
            m.survivorSpawns.add(s);
        return m;
    }
}
