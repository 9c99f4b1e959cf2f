// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraftforge.event.entity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.Pose;
import net.minecraftforge.eventbus.api.Event;

public class EntityEvent extends Event {
    private final Entity entity;

    public EntityEvent(Entity entity) { this.entity = entity; }

    public Entity getEntity() { return entity; }

    /** Fired when an entity's dimensions are refreshed; handlers may change the size and eye height. */
    public static class Size extends EntityEvent {
        private final Pose pose;
        private EntityDimensions newSize;
        private float newEyeHeight;

        public Size(Entity entity, Pose pose, EntityDimensions size, float eyeHeight) {
            super(entity);
            this.pose = pose;
            this.newSize = size;
            this.newEyeHeight = eyeHeight;
        }

        public Pose getPose() { return pose; }

        public EntityDimensions getNewSize() { return newSize; }

        public void setNewSize(EntityDimensions size) { newSize = size; }

        public float getNewEyeHeight() { return newEyeHeight; }

        public void setNewEyeHeight(float eyeHeight) { newEyeHeight = eyeHeight; }
    }
}
