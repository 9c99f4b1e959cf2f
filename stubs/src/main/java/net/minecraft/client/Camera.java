// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

/** Where the view is drawn from. */
public class Camera {
    private Vec3 position = new Vec3(0, 0, 0);

    public Vec3 m_90583_() { return position; }

    public void setPosition(Vec3 position) { this.position = position; }
}
