// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.network.syncher;

public interface EntityDataSerializer<T> {
    default T copy(T value) { return value; }
}
