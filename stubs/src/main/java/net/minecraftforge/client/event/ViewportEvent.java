// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

public class ViewportEvent extends Event {
    private final double partialTick;

    /**
     * Only the partial tick is kept in this stub, while Forge's viewport events also give the game
     * renderer and the camera.
     */
    public ViewportEvent(double partialTick) { this.partialTick = partialTick; }

    public double getPartialTick() { return partialTick; }

    /** Fog planes; changed planes apply only when the event is canceled. */
    public static class RenderFog extends ViewportEvent {
        private float near, far;

        /**
         * Only the two plane distances are held here, while Forge's fog event also reports the fog
         * mode and the fog shape.
         */
        public RenderFog(double partialTick, float near, float far) {
            super(partialTick);
            this.near = near;
            this.far = far;
        }

        public float getNearPlaneDistance() { return near; }

        public void setNearPlaneDistance(float d) { near = d; }

        public float getFarPlaneDistance() { return far; }

        public void setFarPlaneDistance(float d) { far = d; }
    }

    public static class ComputeFogColor extends ViewportEvent {
        private float red, green, blue;

        public ComputeFogColor(double partialTick, float red, float green, float blue) {
            super(partialTick);
            this.red = red;
            this.green = green;
            this.blue = blue;
        }

        public float getRed() { return red; }

        public float getGreen() { return green; }

        public float getBlue() { return blue; }

        public void setRed(float v) { red = v; }

        public void setGreen(float v) { green = v; }

        public void setBlue(float v) { blue = v; }
    }

    public static class ComputeCameraAngles extends ViewportEvent {
        private float yaw, pitch, roll;

        public ComputeCameraAngles(double partialTick, float yaw, float pitch, float roll) {
            super(partialTick);
            this.yaw = yaw;
            this.pitch = pitch;
            this.roll = roll;
        }

        public float getYaw() { return yaw; }

        public float getPitch() { return pitch; }

        public float getRoll() { return roll; }

        public void setYaw(float v) { yaw = v; }

        public void setPitch(float v) { pitch = v; }

        public void setRoll(float v) { roll = v; }
    }
}
