// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.world.item;

public class Items {
    public static final Item f_41852_ = new Item("air");
    public static final Item f_42000_ = new Item("torch");
    public static final Item f_42329_ = new Item("gravel");
    public static final Item f_42385_ = new Item("iron_pickaxe");
    public static final Item f_42388_ = new Item("iron_sword");
}
