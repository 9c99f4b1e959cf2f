// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.world.item;

public class ItemStack {
    public static final ItemStack f_41583_ = new ItemStack(Items.f_41852_, 0);
    private final Item item;
    private int count;

    public ItemStack(Item item) { this(item, 1); }
    public ItemStack(Item item, int count) { this.item = item; this.count = count; }

    public Item m_41720_() { return m_41619_() ? Items.f_41852_ : item; }
    public boolean m_41619_() { return item == Items.f_41852_ || count <= 0; }
    public boolean m_150930_(Item i) { return m_41720_() == i; }
    @Override public String toString() { return count + " " + item; }
}
