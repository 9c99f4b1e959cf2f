package com.selvinia.map;

/** How high a player stands on each cell. */
public interface ColliderGrid
{
    /** Walkable top of the cell as a fraction of a block, or NaN if the cell is open. */
    double top(int x, int y, int z);
}
