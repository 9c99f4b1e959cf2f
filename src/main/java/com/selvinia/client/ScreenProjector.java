package com.selvinia.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.world.phys.Vec3;

import org.joml.Matrix4f;
import org.joml.Vector4f;

/** Projects world positions to screen pixels with the last rendered frame's camera. */
public final class ScreenProjector {

    private static final Matrix4f VIEW = new Matrix4f();
    private static final Matrix4f PROJECTION = new Matrix4f();
    private static Vec3 camera = Vec3.f_82478_;
    private static boolean valid;

    private ScreenProjector() {}

    /** Stores the view, projection and camera position of the frame being rendered. */
    public static void capture(PoseStack pose, Matrix4f projection, Camera cam) {
        VIEW.set(pose.m_85850_().m_252922_());
        PROJECTION.set(projection);
        camera = cam.m_90583_();
        valid = true;
    }

    public static boolean valid() {
        return valid;
    }

    /**
     * Screen position of a world point: x, y, onScreen, behind (flags as 1
     * or 0). Points behind the camera are mirrored rather than clamped.
     */
    public static float[] project(double x, double y, double z, int width, int height) {
        // The camera position is subtracted first because the captured view is applied to
        // camera-relative offsets.
        Vector4f v = new Vector4f((float) (x - camera.f_82479_), (float) (y - camera.f_82480_),
                (float) (z - camera.f_82481_), 1.0F);
        VIEW.transform(v);
        PROJECTION.transform(v);
        boolean behind = v.w() <= 0.01F;
        // The magnitude is floored at 0.01, so a point on the camera plane never divides by zero.
        // For w = -2 the divisor is 2 and the mirror below flips the sign.
        float w = Math.max(Math.abs(v.w()), 0.01F);
        float nx = v.x() / w;
        float ny = v.y() / w;
        if (behind) {
            nx = -nx;
            ny = -ny;
        }
        float sx = (nx * 0.5F + 0.5F) * width;
        // Screen y grows downward, so ny 1 maps to 0 and ny -1 maps to height. With width 200, nx
        // 0 gives x 100.
        float sy = (1.0F - (ny * 0.5F + 0.5F)) * height;
        // A point behind the camera is never on screen, even when its mirrored coordinates land
        // inside.
        boolean onScreen = !behind && nx >= -1.0F && nx <= 1.0F && ny >= -1.0F && ny <= 1.0F;
        return new float[] {sx, sy, onScreen ? 1.0F : 0.0F, behind ? 1.0F : 0.0F};
    }
}
