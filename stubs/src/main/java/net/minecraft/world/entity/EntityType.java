// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    public static final EntityType<LightningBolt> f_20465_ =
            Builder.<LightningBolt>m_20704_(LightningBolt::new, MobCategory.MISC).m_20699_(0, 0).m_20712_("lightning_bolt");

    private final EntityFactory<T> factory;
    private final EntityDimensions dimensions;
    private final String id;

    private EntityType(EntityFactory<T> factory, EntityDimensions dimensions, String id) {
        this.factory = factory; this.dimensions = dimensions; this.id = id;
    }

    public T m_20615_(Level level) { return factory.m_20721_(this, level); }
    public EntityDimensions m_20680_() { return dimensions; }
    @Override public String toString() { return id; }

    public interface EntityFactory<T extends Entity> {
        T m_20721_(EntityType<T> type, Level level);
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private EntityDimensions dimensions = EntityDimensions.m_20395_(0.6f, 1.8f);

        private Builder(EntityFactory<T> factory) { this.factory = factory; }

        /**
         * The category is ignored here, though the game's builder stores it on the built type.
         */
        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) { return new Builder<>(factory); }
        public Builder<T> m_20699_(float width, float height) { dimensions = EntityDimensions.m_20395_(width, height); return this; }
        /**
         * This value and the next one are dropped here; the game's builder keeps both on the type.
         */
        public Builder<T> m_20702_(int trackingChunks) { return this; }
        public Builder<T> m_20717_(int updateTicks) { return this; }
        public EntityType<T> m_20712_(String id) { return new EntityType<>(factory, dimensions, id); }
    }
}
