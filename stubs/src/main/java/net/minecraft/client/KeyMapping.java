// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraftforge.client.settings.KeyConflictContext;

/** A named key binding. Presses are counted and handed out one at a time by consumeClick. */
public class KeyMapping {
    private static final List<KeyMapping> ALL = new ArrayList<>();

    private final String name;
    private final InputConstants.Type type;
    private final int key;
    private int clicks;

    public KeyMapping(String name, KeyConflictContext context, InputConstants.Type type, int key, String category) {
        this(name, type, key, category);
    }

    KeyMapping(String name, InputConstants.Type type, int key, String category) {
        this.name = name;
        this.type = type;
        this.key = key;
        synchronized (ALL) { ALL.add(this); }
    }

    /** Takes one queued press, if any. */
    public boolean m_90859_() {
        if (clicks == 0) return false;
        clicks--;
        return true;
    }

    /** Whether a keyboard key event is this binding's key. */
    public boolean m_90832_(int keyCode, int scanCode) {
        return type != InputConstants.Type.MOUSE && keyCode == key;
    }

    /** The bound key's display name ("R", "Left Button"). */
    public Component m_90863_() {
        return Component.m_237113_(InputConstants.name(type, key));
    }

    /** Queues one press. */
    public void click() { clicks++; }

    public String getName() { return name; }

    public int getKey() { return key; }

    public boolean isMouse() { return type == InputConstants.Type.MOUSE; }

    /** Every binding made so far, vanilla's and the mod's. */
    public static List<KeyMapping> all() {
        synchronized (ALL) { return new ArrayList<>(ALL); }
    }
}
