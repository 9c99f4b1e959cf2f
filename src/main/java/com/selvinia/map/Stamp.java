package com.selvinia.map;

/**
 * A translated, rotated drawing area over a MapLayout.
 *
 * Rotation is in quarter turns: rotating (lx, lz) by one step gives
 * (-lz, lx).
 */
final class Stamp {
    final MapLayout map;
    final int ox;
    final int oz;
    final int rot;

    Stamp(MapLayout map, int ox, int oz, int rot) {
        this.map = map;
        this.ox = ox;
        this.oz = oz;
        // floorMod normalises negative turns; for example, -1 becomes 3.
        this.rot = Math.floorMod(rot, 4);
    }

    /** Rotates (x, z) by the given number of quarter turns. */
    static int[] rotate(int x, int z, int rot) {
        int r = Math.floorMod(rot, 4);
        // Each step maps (x, z) to (-z, x): (1,0) -> (0,1) -> (-1,0).
        for (int i = 0; i < r; i++) {
            int nx = -z;
            int nz = x;
            x = nx;
            z = nz;
        }
        return new int[] { x, z };
    }

    /** World coordinates of a local (lx, lz) site under this stamp. */
    int wx(int lx, int lz) {
        // The local origin maps to (ox, oz).
        return ox + rotate(lx, lz, rot)[0];
    }

    int wz(int lx, int lz) {
        return oz + rotate(lx, lz, rot)[1];
    }

    void set(int lx, int ly, int lz, Palette p) {
        int[] r = rotate(lx, lz, rot);
        // The palette value is given the same turn count as the position.
        map.set(ox + r[0], ly, oz + r[1], p.rotated(rot));
    }

    Palette get(int lx, int ly, int lz) {
        int[] r = rotate(lx, lz, rot);
        return map.get(ox + r[0], ly, oz + r[1]);
    }

    /** Sets a local box from y=1 up to the given height to air. */
    void clear(int hx, int hz, int height) {
        // This covers (2hx+1) x (2hz+1) cells and leaves y=0 untouched.
        for (int x = -hx; x <= hx; x++) {
            for (int z = -hz; z <= hz; z++) {
                for (int y = 1; y <= height; y++)
                    set(x, y, z, Palette.AIR);
            }
        }
    }
}
