// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.world.level;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonObject;
import net.minecraft.server.MinecraftServer;

/**
 * Only two rules exist in this stub, while Minecraft registers dozens of game rules.
 */
public class GameRules {
    public static final Key<BooleanValue> f_46140_ = new Key<>("doDaylightCycle", true);
    public static final Key<BooleanValue> f_46150_ = new Key<>("doWeatherCycle", true);

    private final Map<Key<?>, Object> rules = new HashMap<>();

    public GameRules() {}

    @SuppressWarnings("unchecked")
    public <T> T m_46170_(Key<T> key) {
        return (T) rules.computeIfAbsent(key, k -> new BooleanValue(k.initial));
    }

    public void copyFrom(GameRules other) {
        other.rules.forEach((k, v) -> rules.put(k, new BooleanValue(((BooleanValue) v).value)));
    }

    public JsonObject save() {
        JsonObject o = new JsonObject();
        rules.forEach((k, v) -> o.addProperty(k.id, ((BooleanValue) v).value));
        return o;
    }

    public void load(JsonObject o) {
        for (Key<BooleanValue> k : List.of(f_46140_, f_46150_))
            if (o != null && o.has(k.id)) m_46170_(k).value = o.get(k.id).getAsBoolean();
    }

    public boolean m_46207_(Key<BooleanValue> key) { return m_46170_(key).value; }

    public static final class Key<T> {
        private final String id;
        private final boolean initial;

        Key(String id, boolean initial) { this.id = id; this.initial = initial; }
    }

    public static final class BooleanValue {
        private boolean value;

        BooleanValue(boolean value) { this.value = value; }

        /**
         * The server argument is ignored here, whereas Minecraft's setter also notifies the server
         * that the rule changed.
         */
        public void m_46246_(boolean value, MinecraftServer server) { this.value = value; }
    }
}
