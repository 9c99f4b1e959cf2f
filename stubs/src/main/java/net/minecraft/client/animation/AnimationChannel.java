// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.client.animation;

import net.minecraft.client.model.geom.ModelPart;

import org.joml.Vector3f;

/** One animated property of one part: its keyframes in time order. */
public record AnimationChannel(Target target, Keyframe... keyframes) {

    public interface Target {
        void apply(ModelPart part, Vector3f value);
    }

    public interface Interpolation {
        /** Writes into dest the value a fraction {@code f} of the way from frames[from] to frames[to]. */
        Vector3f apply(Vector3f dest, float f, Keyframe[] frames, int from, int to, float scale);
    }

    public static class Targets {
        public static final Target f_232211_ = ModelPart::m_252899_;
        public static final Target f_232212_ = ModelPart::m_253123_;
    }

    public static class Interpolations {
        public static final Interpolation f_232229_ = (dest, f, frames, from, to, scale) ->
                frames[from].target().lerp(frames[to].target(), f, dest).mul(scale);
    }
}
