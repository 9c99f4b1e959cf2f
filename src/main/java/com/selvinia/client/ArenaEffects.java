package com.selvinia.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.util.Mth;

import org.joml.Vector3f;

/**
 * Client-side lightmap tint during a round. The killer sees a brighter, red-tinted world; a
 * survivor's light turns red and dim as terror nears its peak.
 *
 * Pure local rendering. Nothing here touches gameplay or other players.
 */
public class ArenaEffects extends DimensionSpecialEffects.OverworldEffects {

    @Override
    public void adjustLightmapColors(ClientLevel level, float partialTick, float skyDarken,
                                     float skyLight, float blockLight, int pixelX, int pixelY,
                                     Vector3f colors) {
        if (!ClientState.inRound()) return; // untouched outside a round

        // Each channel moves that share of the way to full, so it never passes 1: red 0.2 becomes
        // 0.2 + 0.8 × 0.45 = 0.56.
        if (ClientState.youAreKiller()) {
            // The killer sees red-tinted and brighter.
            float r = colors.x() + (1 - colors.x()) * 0.45f;
            float g = colors.y() + (1 - colors.y()) * 0.12f;
            float b = colors.z() + (1 - colors.z()) * 0.10f;
            colors.set(r, g, b);
            return;
        }

        float closeness = ClientState.state.terror;
        // Nothing below 0.78 terror; the full effect at 1.0.
        float dread = Mth.m_14036_((closeness - 0.78f) / 0.22f, 0f, 1f);
        if (dread <= 0f) return;

        float r = colors.x() + (1 - colors.x()) * 0.30f * dread;
        float g = colors.y() * (1 - 0.45f * dread);
        float b = colors.z() * (1 - 0.45f * dread);
        colors.set(r, g, b);
    }
}
