// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.nbt;

import java.util.ArrayList;

public class ListTag extends ArrayList<Tag> implements Tag {
    public byte typeId() { return 9; }

    public String m_128778_(int i) {
        return i >= 0 && i < size() && get(i) instanceof StringTag s ? s.value() : "";
    }
}
