// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.util;

/** Small maths helpers: clamps, trig in radians, floors, angle wrapping and lerp. */
public final class Mth {
    private Mth() {
    }

    public static double m_14008_(double value, double min, double max) {
        return value < min ? min : Math.min(value, max);
    }

    public static float m_14036_(float value, float min, float max) {
        return value < min ? min : Math.min(value, max);
    }

    public static int m_14045_(int value, int min, int max) {
        return value < min ? min : Math.min(value, max);
    }

    public static float m_14031_(float radians) {
        return (float) Math.sin(radians);
    }

    public static float m_14089_(float radians) {
        return (float) Math.cos(radians);
    }

    public static int m_14107_(double value) {
        return (int) Math.floor(value);
    }

    public static int m_14143_(float value) {
        return (int) Math.floor(value);
    }

    public static float m_14116_(float value) {
        return (float) Math.sqrt(value);
    }

    /** Wraps an angle in degrees into [-180, 180). */
    public static float m_14177_(float degrees) {
        float d = degrees % 360.0F;
        if (d >= 180.0F) d -= 360.0F;
        if (d < -180.0F) d += 360.0F;
        return d;
    }

    public static float m_14179_(float delta, float start, float end) {
        return start + delta * (end - start);
    }
}
