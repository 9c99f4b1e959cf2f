package com.selvinia.client;

import com.selvinia.game.AbilityKey;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraftforge.client.settings.KeyConflictContext;

/**
 * The keys the client owns. Vanilla's attack key is exposed exactly as the
 * player bound it, the three ability keys are ours and default to
 * R / G / V, and Shop (B) and the Players tab (N) belong to us too.
 */
public final class Keys {

    public static final String CATEGORY = "key.categories.selvinia";

    public static final KeyMapping ABILITY_1 = new KeyMapping("key.selvinia.ability_1",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, 82, CATEGORY);

    public static final KeyMapping ABILITY_2 = new KeyMapping("key.selvinia.ability_2",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, 71, CATEGORY);

    public static final KeyMapping ABILITY_3 = new KeyMapping("key.selvinia.ability_3",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, 86, CATEGORY);

    public static final KeyMapping SHOP = new KeyMapping("key.selvinia.shop",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, 66, CATEGORY);

    public static final KeyMapping PLAYERS = new KeyMapping("key.selvinia.players",
            KeyConflictContext.IN_GAME, InputConstants.Type.KEYSYM, 78, CATEGORY);

    private Keys() {}

    /**
     * PRIMARY returns the player's own attack binding rather than a mapping of ours, so rebinding
     * attack also rebinds it. The switch has no default, so adding an AbilityKey constant will not
     * compile until it is mapped here.
     */
    public static KeyMapping mapping(AbilityKey key) {
        return switch (key) {
            case PRIMARY -> Minecraft.m_91087_().f_91066_.f_92096_;
            case ABILITY_1 -> ABILITY_1;
            case ABILITY_2 -> ABILITY_2;
            case ABILITY_3 -> ABILITY_3;
        };
    }

    /** Short label for the key as currently bound ("R", "G", "LMB"). */
    public static String label(AbilityKey key) {
        String name = mapping(key).m_90863_().getString();
        // Both names for the first mouse button become LMB before the length rule would cut them
        // to "Left " or "Butto".
        if (name.equalsIgnoreCase("Left Button") || name.equalsIgnoreCase("Button 1")) return "LMB";
        // Names over five characters are cut to five and keep their case, e.g. "Keypad 1" gives
        // "Keypa". Shorter names are upper-cased.
        return name.length() > 5 ? name.substring(0, 5) : name.toUpperCase();
    }
}
