// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.world.level.block.state.properties;

import java.util.ArrayList;
import java.util.List;

/** A named block-state property with its allowed values (the first is the default). */
public class Property<T extends Comparable<T>> {
    public final String name;
    public final List<T> values;

    public Property(String name, List<T> values) { this.name = name; this.values = List.copyOf(values); }

    public static Property<Boolean> bool(String name) { return new Property<>(name, List.of(false, true)); }

    public static Property<Integer> ints(String name, int min, int max) {
        List<Integer> v = new ArrayList<>();
        for (int i = min; i <= max; i++) v.add(i);
        return new Property<>(name, v);
    }

    @SafeVarargs
    public static <E extends Enum<E>> Property<E> of(String name, E... values) { return new Property<>(name, List.of(values)); }

    @Override public String toString() { return name; }
}
