// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;

/** Receives model vertices; the stand-in sends only positions (no pixels are drawn). */
public interface VertexConsumer {
    VertexConsumer m_252986_(Matrix4f pose, float x, float y, float z);
}
