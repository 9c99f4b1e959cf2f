// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.nbt;

public interface Tag {
    /** The NBT type id: 8 string, 9 list, 10 compound (ints are stored as plain Integers). */
    byte typeId();
}
