// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package com.mojang.blaze3d.platform;

/** Key codes (GLFW numbering) and the kinds of input a key mapping can use. */
public final class InputConstants {
    public static final int KEY_ESCAPE = 256;
    public static final int KEY_RETURN = 257;
    public static final int KEY_BACKSPACE = 259;
    public static final int KEY_NUMPADENTER = 335;

    public enum Type { KEYSYM, SCANCODE, MOUSE }

    private InputConstants() {}

    /** A readable name for a key or mouse button, as shown to the player. */
    public static String name(Type type, int code) {
        if (type == Type.MOUSE) return code == 0 ? "Left Button" : code == 1 ? "Right Button" : "Button " + (code + 1);
        if (code >= 32 && code <= 96) return String.valueOf((char) code);
        if (code >= 290 && code <= 314) return "F" + (code - 289);
        return switch (code) {
            case KEY_ESCAPE -> "Escape";
            case KEY_RETURN -> "Enter";
            case KEY_BACKSPACE -> "Backspace";
            case 258 -> "Tab";
            case 340 -> "Left Shift";
            case 341 -> "Left Control";
            default -> "Key " + code;
        };
    }
}
