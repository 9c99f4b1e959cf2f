// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.client.model.geom;

/** A part's resting position (pixels) and rotation (radians). */
public record PartPose(float x, float y, float z, float xRot, float yRot, float zRot) {
    public static final PartPose ZERO = new PartPose(0, 0, 0, 0, 0, 0);

    public static PartPose m_171419_(float x, float y, float z) {
        return new PartPose(x, y, z, 0, 0, 0);
    }
}
