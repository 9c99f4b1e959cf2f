// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.world.level.storage;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import com.google.gson.JsonParser;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

/** SavedData by name, read from and written to {dir}/{name}.dat (JSON text of the tag). */
public class DimensionDataStorage {
    private final File dir;
    private final Map<String, SavedData> cache = new HashMap<>();

    public DimensionDataStorage(File dir) { this.dir = dir; }

    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        SavedData data = cache.get(name);
        if (data == null) {
            File f = new File(dir, name + ".dat");
            if (f.isFile()) {
                try {
                    // Reads the file as JSON text with the tag under a data key, unlike Minecraft,
                    // whose .dat files are gzip-compressed NBT.
                    String text = Files.readString(f.toPath(), StandardCharsets.UTF_8);
                    data = load.apply(CompoundTag.fromJson(JsonParser.parseString(text).getAsJsonObject().getAsJsonObject("data")));
                } catch (IOException | RuntimeException e) {
                    // Any read, parse or load failure throws here, while Minecraft logs the error
                    // and falls back to the create supplier.
                    throw new IllegalStateException("could not read " + f, e);
                }
            } else data = create.get();
            cache.put(name, data);
        }
        return (T) data;
    }

    /** Writes every dirty entry. */
    public void save() {
        cache.forEach((name, data) -> {
            if (!data.isDirty()) return;
            CompoundTag root = new CompoundTag();
            root.m_128365_("data", data.m_7176_(new CompoundTag()));
            try {
                Files.createDirectories(dir.toPath());
                Files.writeString(new File(dir, name + ".dat").toPath(), root.toJson().toString(), StandardCharsets.UTF_8);
                data.setDirty(false);
            } catch (IOException e) {
                throw new IllegalStateException("could not write " + name, e);
            }
        });
    }
}
