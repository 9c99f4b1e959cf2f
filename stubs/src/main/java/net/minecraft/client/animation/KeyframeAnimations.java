// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.client.animation;

import java.util.List;
import java.util.Map;

import net.minecraft.client.model.HierarchicalModel;

import org.joml.Vector3f;

public final class KeyframeAnimations {
    private KeyframeAnimations() {
    }

    /** Adds each channel's value at {@code millis} (wrapped when looping), times {@code scale}, to its part. */
    public static void m_232319_(HierarchicalModel<?> model, AnimationDefinition def, long millis,
                                 float scale, Vector3f cache) {
        float t = millis / 1000.0f;
        if (def.looping() && def.lengthInSeconds() > 0) t %= def.lengthInSeconds();
        for (Map.Entry<String, List<AnimationChannel>> bone : def.boneAnimations().entrySet()) {
            float time = t;
            model.m_233393_(bone.getKey()).ifPresent(part -> {
                for (AnimationChannel channel : bone.getValue()) {
                    Keyframe[] frames = channel.keyframes();
                    int from = 0;
                    while (from + 1 < frames.length && frames[from + 1].timestamp() <= time) from++;
                    int to = Math.min(from + 1, frames.length - 1);
                    float span = frames[to].timestamp() - frames[from].timestamp();
                    float f = span > 0 ? Math.max(0, Math.min(1, (time - frames[from].timestamp()) / span)) : 0;
                    frames[to].interpolation().apply(cache, f, frames, from, to, scale);
                    channel.target().apply(part, cache);
                }
            });
        }
    }

    /** A position in pixels with y up, turned into the part's y-down space. */
    public static Vector3f m_253004_(float x, float y, float z) {
        return new Vector3f(x, -y, z);
    }

    /** A rotation in degrees, as radians. */
    public static Vector3f m_253126_(float x, float y, float z) {
        float k = (float) Math.PI / 180f;
        return new Vector3f(x * k, y * k, z * k);
    }
}
