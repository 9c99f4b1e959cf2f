// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft;

public final class Util {
    private Util() {
    }

    /** Milliseconds from a monotonic clock. */
    public static long m_137550_() {
        return System.nanoTime() / 1_000_000L;
    }
}
