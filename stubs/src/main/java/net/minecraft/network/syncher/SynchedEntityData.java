// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.network.syncher;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import net.minecraft.world.entity.Entity;

/** Per-entity values by accessor id. */
public class SynchedEntityData {
    private static final Map<Class<?>, Integer> NEXT_ID = new HashMap<>();
    private final Entity entity;
    private final Map<Integer, Object> values = new HashMap<>();

    public SynchedEntityData(Entity entity) { this.entity = entity; }

    /** Ids count up from the nearest superclass that defined any. */
    public static synchronized <T> EntityDataAccessor<T> m_135353_(Class<? extends Entity> owner, EntityDataSerializer<T> serializer) {
        int id = 0;
        if (NEXT_ID.containsKey(owner)) id = NEXT_ID.get(owner);
        else for (Class<?> c = owner.getSuperclass(); c != null; c = c.getSuperclass()) if (NEXT_ID.containsKey(c)) { id = NEXT_ID.get(c); break; }
        NEXT_ID.put(owner, id + 1);
        return new EntityDataAccessor<>(id, serializer);
    }

    public <T> void m_135372_(EntityDataAccessor<T> key, T value) {
        if (values.putIfAbsent(key.m_135015_(), value) != null) throw new IllegalArgumentException("Duplicate id value for " + key.m_135015_() + "!");
    }

    @SuppressWarnings("unchecked")
    public <T> T m_135370_(EntityDataAccessor<T> key) { return (T) values.get(key.m_135015_()); }

    /** Sets a value; a change is told to the entity. */
    public <T> void m_135381_(EntityDataAccessor<T> key, T value) {
        if (!Objects.equals(values.put(key.m_135015_(), value), value)) entity.m_7350_(key);
    }

    /** Applies values received from the other side, telling the entity of each. */
    public void m_135356_(List<DataValue<?>> list) { for (DataValue<?> v : list) assign(v); }

    private <T> void assign(DataValue<T> v) {
        values.put(v.f_252469_(), v.f_252511_());
        entity.m_7350_(new EntityDataAccessor<>(v.f_252469_(), v.f_252415_()));
    }

    public record DataValue<T>(int f_252469_, EntityDataSerializer<T> f_252415_, T f_252511_) {}
}
