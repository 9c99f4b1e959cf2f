package com.selvinia.client.online;

import com.selvinia.SelviNia;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.GuiMessage;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.ChatComponent;

/**
 * Mirrors Minecraft's own chat window into the chat log. Each tick, the
 * messages above the newest one already seen are copied over, oldest first.
 */
public final class ChatMirror {
    /**
     * Each tick copies at most 50 messages. Any beyond that are never copied, because lastSeen
     * moves to the newest anyway.
     */
    private static final int MAX_PER_TICK = 50;

    @Nullable
    private static Field history;
    /**
     * The search runs once even when it fails. history then stays null and tick does nothing.
     */
    private static boolean lookedUp;
    @Nullable
    private static GuiMessage lastSeen;

    private ChatMirror() {}

    public static void tick(Minecraft mc) {
        Field f = field();
        if (f == null || mc.f_91065_ == null) return;

        List<GuiMessage> all;
        try {
            all = (List<GuiMessage>) f.get(mc.f_91065_.m_93076_());
        } catch (Exception e) {
            return;
        }
        // Index 0 is the newest message. If it is unchanged, nothing is new.
        if (all.isEmpty() || all.get(0) == lastSeen) return;

        // Everything above the newest one we've seen is new (if that one scrolled off, all of it is).
        List<GuiMessage> fresh = new ArrayList<>();
        for (GuiMessage m : all) {
            if (m == lastSeen || fresh.size() >= MAX_PER_TICK) break;
            fresh.add(m);
        }
        // Set before copying, so messages cut off by MAX_PER_TICK are not picked up later.
        lastSeen = all.get(0);
        // Walked in reverse so the log gets them oldest first.
        for (int i = fresh.size() - 1; i >= 0; i--) {
            GuiMessage m = fresh.get(i);
            E4mc.scan(m.f_240363_());
            ChatLog.add(m.f_240363_());
        }
    }

    /** ChatComponent's message list -- the only List<GuiMessage> it has, found by type. */
    @Nullable
    private static Field field() {
        if (lookedUp) return history;
        lookedUp = true;
        for (Field f : ChatComponent.class.getDeclaredFields()) {
            Type t = f.getGenericType();
            // The first field that is a List with exactly GuiMessage as its one type argument
            // wins.
            if (f.getType() == List.class && t instanceof ParameterizedType pt
                && pt.getActualTypeArguments().length == 1 && pt.getActualTypeArguments()[0] == GuiMessage.class) {
                try {
                    f.setAccessible(true);
                    history = f;
                } catch (Exception e) {
                    SelviNia.LOG.warn("[es] could not read the chat history: " + e);
                }
                // Stops at the first match, even if making it accessible failed.
                break;
            }
        }
        if (history == null) SelviNia.LOG.warn("[es] chat history not found; messages written straight to Minecraft's chat won't show");
        return history;
    }
}
