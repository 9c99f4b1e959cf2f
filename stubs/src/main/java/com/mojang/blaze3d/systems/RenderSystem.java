// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package com.mojang.blaze3d.systems;

/** No GPU here: the render state the mod toggles is only remembered. */
public final class RenderSystem {
    private static boolean blend;

    private RenderSystem() {}

    public static void enableBlend() { blend = true; }

    public static void disableBlend() { blend = false; }
}
