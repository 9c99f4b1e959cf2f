// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.client.animation;

import org.joml.Vector3f;

/** A value for a part at a time in seconds, reached by its interpolation from the previous frame. */
public record Keyframe(float timestamp, Vector3f target, AnimationChannel.Interpolation interpolation) {}
