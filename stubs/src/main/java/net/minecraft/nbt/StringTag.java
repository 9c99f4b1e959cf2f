// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.nbt;

public final class StringTag implements Tag {
    private final String value;

    private StringTag(String value) { this.value = value; }

    public static StringTag m_129297_(String value) { return new StringTag(value); }

    public String value() { return value; }

    public byte typeId() { return 8; }

    /**
     * Gives the bare text here, unlike Minecraft's StringTag, whose toString gives it quoted and
     * escaped as SNBT.
     */
    @Override public String toString() { return value; }
    @Override public boolean equals(Object o) { return o instanceof StringTag s && s.value.equals(value); }
    @Override public int hashCode() { return value.hashCode(); }
}
