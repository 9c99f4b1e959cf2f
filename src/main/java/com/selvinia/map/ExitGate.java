package com.selvinia.map;

import java.util.ArrayList;
import java.util.List;

/**
 * A map exit: bars blocking a doorway, the zone in front of it, and a marker cell.
 * All coordinates are relative to the arena origin.
 */
public final class ExitGate
{
    public final String name;
    public final int dirX, dirZ;                       // outward direction
    public final List<int[]> bars = new ArrayList<>(); // bar block cells
    public int zoneMinX, zoneMaxX, zoneMinZ, zoneMaxZ; // floor cells of the exit lane
    public int markerX, markerY, markerZ;              // marker anchor

    public ExitGate(String name, int dirX, int dirZ) { this.name = name; this.dirX = dirX; this.dirZ = dirZ; }

    /** True when {@code (x, z)} is in the exit zone. */
    public boolean inZone(double x, double z)
    {
        // Continuous position test; the +1.0 takes in the whole far cell, so zoneMaxX 5 admits x
        // up to just under 6.
        return x >= zoneMinX && x < zoneMaxX + 1.0 && z >= zoneMinZ && z < zoneMaxZ + 1.0;
    }

    /** True when relative {@code (rx, rz)} lies on the zone's floor cells. */
    public boolean zoneColumn(int rx, int rz)
    {
        // Same bounds as inZone, inclusive on whole cells.
        return rx >= zoneMinX && rx <= zoneMaxX && rz >= zoneMinZ && rz <= zoneMaxZ;
    }
}
