// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.client.animation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A clip: its length in seconds, whether it loops, and the channels of each named part. */
public record AnimationDefinition(float lengthInSeconds, boolean looping, Map<String, List<AnimationChannel>> boneAnimations) {

    public static class Builder {
        private final float length;
        private boolean looping;
        private final Map<String, List<AnimationChannel>> bones = new HashMap<>();

        private Builder(float length) {
            this.length = length;
        }

        public static Builder m_232275_(float lengthInSeconds) {
            return new Builder(lengthInSeconds);
        }

        public Builder m_232274_() {
            looping = true;
            return this;
        }

        public Builder m_232279_(String bone, AnimationChannel channel) {
            bones.computeIfAbsent(bone, b -> new ArrayList<>()).add(channel);
            return this;
        }

        public AnimationDefinition m_232282_() {
            return new AnimationDefinition(length, looping, Map.copyOf(bones));
        }
    }
}
