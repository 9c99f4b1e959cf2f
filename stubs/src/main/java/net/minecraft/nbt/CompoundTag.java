// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/** A real string-keyed map of tags; ints are kept as Integer. Written to disk as JSON. */
public class CompoundTag implements Tag {
    /**
     * Keeps keys in insertion order, unlike Minecraft's hash map.
     */
    private final Map<String, Object> map = new LinkedHashMap<>();

    public byte typeId() { return 10; }

    public Set<String> m_128431_() { return map.keySet(); }

    /**
     * Returns the new tag, where Minecraft returns the replaced one or null.
     */
    public Tag m_128365_(String key, Tag value) { map.put(key, value); return value; }

    public void m_128405_(String key, int value) { map.put(key, value); }

    /**
     * Only Integer values count; Minecraft also reads other numeric tags.
     */
    public int m_128451_(String key) { return map.get(key) instanceof Integer i ? i : 0; }

    public CompoundTag m_128469_(String key) {
        return map.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    public ListTag m_128437_(String key, int type) {
        if (map.get(key) instanceof ListTag l && (l.isEmpty() || l.get(0).typeId() == type)) return l;
        return new ListTag();
    }

    public JsonObject toJson() {
        JsonObject o = new JsonObject();
        map.forEach((k, v) -> o.add(k, toJson(v)));
        return o;
    }

    private static JsonElement toJson(Object v) {
        if (v instanceof Integer i) return new JsonPrimitive(i);
        if (v instanceof StringTag s) return new JsonPrimitive(s.value());
        if (v instanceof CompoundTag c) return c.toJson();
        JsonArray a = new JsonArray();
        for (Tag t : (ListTag) v) a.add(toJson(t));
        return a;
    }

    public static CompoundTag fromJson(JsonObject o) {
        CompoundTag tag = new CompoundTag();
        o.entrySet().forEach(e -> tag.map.put(e.getKey(), fromJson(e.getValue())));
        return tag;
    }

    private static Object fromJson(JsonElement e) {
        if (e.isJsonObject()) return fromJson(e.getAsJsonObject());
        if (e.isJsonArray()) {
            ListTag l = new ListTag();
            for (JsonElement x : e.getAsJsonArray()) l.add((Tag) fromJson(x));
            return l;
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        return p.isNumber() ? (Object) p.getAsInt() : StringTag.m_129297_(p.getAsString());
    }
}
