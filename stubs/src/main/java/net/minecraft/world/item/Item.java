// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.world.item;

public class Item {
    private final String id;

    public Item(String id) { this.id = id; }

    @Override public String toString() { return id; }
}
