// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft;

/** The chat colours the mod uses, with their RGB values. */
public enum ChatFormatting {
    DARK_RED(0xAA0000), GOLD(0xFFAA00), GRAY(0xAAAAAA), DARK_GRAY(0x555555),
    GREEN(0x55FF55), RED(0xFF5555), YELLOW(0xFFFF55), WHITE(0xFFFFFF);

    private final int color;

    ChatFormatting(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}
