// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraftforge.common;

import com.electronwill.nightconfig.core.file.CommentedFileConfig;
import com.electronwill.nightconfig.toml.TomlFormat;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/** A set of typed values kept in a TOML file; set() writes the file at once. */
public class ForgeConfigSpec {
    private final List<ConfigValue<?>> values;
    private final Map<List<String>, String> comments;
    private CommentedFileConfig file;

    private ForgeConfigSpec(List<ConfigValue<?>> values, Map<List<String>, String> comments) {
        this.values = values;
        this.comments = comments;
        for (ConfigValue<?> v : values) v.spec = this;
    }

    /** Reads the file (made if missing), corrects bad or missing values to defaults and writes it back. */
    public synchronized void load(Path path) {
        try {
            Files.createDirectories(path.toAbsolutePath().getParent());
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
        CommentedFileConfig f = CommentedFileConfig.builder(path, TomlFormat.instance()).sync().preserveInsertionOrder().build();
        if (file != null) file.close();
        if (Files.exists(path)) f.load();
        for (ConfigValue<?> v : values) v.read(f.get(v.path));
        comments.forEach((p, c) -> { if (f.contains(p)) f.setComment(p, c); });
        for (ConfigValue<?> v : values) f.set(v.path, v.value);
        comments.forEach(f::setComment);
        f.save();
        file = f;
    }

    /** Detaches the file; values go back to their defaults. */
    public synchronized void unload() {
        if (file != null) file.close();
        file = null;
        for (ConfigValue<?> v : values) v.reset();
    }

    synchronized void write(List<String> path, Object value) {
        if (file == null) return;
        file.set(path, value);
        file.save();
    }

    public static class Builder {
        private final List<String> path = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private final Map<List<String>, String> comments = new LinkedHashMap<>();
        private String comment;

        public Builder comment(String... lines) {
            comment = String.join("\n", lines);
            return this;
        }

        public Builder push(String name) {
            path.add(name);
            takeComment(List.copyOf(path));
            return this;
        }

        public Builder pop() {
            path.remove(path.size() - 1);
            return this;
        }

        private List<String> key(String name) {
            List<String> p = new ArrayList<>(path);
            p.add(name);
            takeComment(p);
            return p;
        }

        private void takeComment(List<String> p) {
            if (comment != null) comments.put(p, comment);
            comment = null;
        }

        private <V extends ConfigValue<?>> V add(V v) {
            values.add(v);
            return v;
        }

        public BooleanValue define(String name, boolean def) {
            return add(new BooleanValue(key(name), def));
        }

        public IntValue defineInRange(String name, int def, int min, int max) {
            String range = "Range: " + min + " ~ " + max;
            IntValue v = add(new IntValue(key(name), def, o -> o instanceof Number n && n.longValue() >= min
                    && n.longValue() <= max && n.doubleValue() == n.longValue() ? n.intValue() : null));
            comments.merge(v.path, range, (a, b) -> a + "\n" + b);
            return v;
        }

        public DoubleValue defineInRange(String name, double def, double min, double max) {
            String range = "Range: " + min + " ~ " + max;
            DoubleValue v = add(new DoubleValue(key(name), def, o -> o instanceof Number n && n.doubleValue() >= min
                    && n.doubleValue() <= max ? n.doubleValue() : null));
            comments.merge(v.path, range, (a, b) -> a + "\n" + b);
            return v;
        }

        public ForgeConfigSpec build() {
            return new ForgeConfigSpec(List.copyOf(values), new LinkedHashMap<>(comments));
        }
    }

    public static class ConfigValue<T> {
        final List<String> path;
        private final T def;
        private final Function<Object, T> parse;
        volatile T value;
        ForgeConfigSpec spec;

        ConfigValue(List<String> path, T def, Function<Object, T> parse) {
            this.path = path;
            this.def = def;
            this.parse = parse;
            this.value = def;
        }

        void read(Object raw) {
            T t = raw == null ? null : parse.apply(raw);
            value = t == null ? def : t;
        }

        void reset() { value = def; }

        public T get() { return value; }

        /**
         * Writes the file straight away once loaded, unlike Forge, where set only changes the
         * loaded config and a separate save call writes it.
         */
        public void set(T v) {
            value = v;
            if (spec != null) spec.write(path, v);
        }
    }

    public static class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(List<String> path, boolean def) { super(path, def, o -> o instanceof Boolean b ? b : null); }
    }

    public static class IntValue extends ConfigValue<Integer> {
        IntValue(List<String> path, int def, Function<Object, Integer> parse) { super(path, def, parse); }
    }

    public static class DoubleValue extends ConfigValue<Double> {
        DoubleValue(List<String> path, double def, Function<Object, Double> parse) { super(path, def, parse); }
    }
}
