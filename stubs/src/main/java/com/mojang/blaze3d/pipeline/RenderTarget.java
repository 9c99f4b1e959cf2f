// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package com.mojang.blaze3d.pipeline;

/** The window's frame buffer: only its size, as nothing is drawn in pixels. */
public class RenderTarget {
    public final int width, height;

    public RenderTarget(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
