/*
 * Keeps an in-memory log of at most 100 chat lines, each stamped with the time it was added, in
 * one static deque that receive, add and info append to and clear empties. Packets from blocked
 * senders are dropped; the rest become a yellow name followed by white text. renderHud shows only
 * lines younger than SHOW_MS, up to 8 rows, and draws nothing while ChatInputScreen is open, since
 * that screen draws the log itself. draw walks lines from newest to oldest, wrapping each to the
 * width and stacking rows upward from the bottom edge.
 */
package com.selvinia.client.online;

import com.selvinia.network.ChatPacket;
import com.selvinia.online.SocialStore;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraftforge.client.gui.overlay.ForgeGui;

/**
 * The chat log shared by the in-game HUD and the chat line: the latest
 * lines, newest last.
 */
public final class ChatLog {
    public record Line(Component text, long time) {}

    /**
     * Once the deque passes this size add drops the oldest lines, so it never holds more than 100.
     */
    private static final int KEEP = 100;
    /** How long a line shows after arriving (in-game HUD). */
    private static final long SHOW_MS = 10_000;
    /**
     * Fade at the end of SHOW_MS: a line is fully opaque up to 9 s old, then alpha falls linearly
     * to 0 at 10 s.
     */
    private static final long FADE_MS = 1_000;

    private static final Deque<Line> LINES = new ArrayDeque<>();

    private ChatLog() {}

    public static void receive(ChatPacket p) {
        if (SocialStore.isBlocked(p.sender)) return;
        add(Component.m_237113_(p.name).m_130940_(ChatFormatting.YELLOW)
            .m_7220_(Component.m_237113_(": " + p.text).m_130940_(ChatFormatting.WHITE)));
    }

    public static void add(Component line) {
        // The line is stamped now and appended at the newest end; the loop then trims from the
        // oldest end.
        LINES.addLast(new Line(line, Util.m_137550_()));
        while (LINES.size() > KEEP) LINES.removeFirst();
    }

    /** A local notice in the given colour. */
    public static void info(String text, ChatFormatting color) {
        add(Component.m_237113_(text).m_130940_(color));
    }

    public static List<Line> lines() {
        // A copy, so callers can keep iterating it while add trims the deque.
        return new ArrayList<>(LINES);
    }

    public static void clear() {
        LINES.clear();
    }

    public static void renderHud(ForgeGui gui, GuiGraphics g, float partialTick, int screenWidth, int screenHeight) {
        var mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91080_ instanceof ChatInputScreen) return;
        long now = Util.m_137550_();
        List<Line> recent = new ArrayList<>();
        // Lines SHOW_MS old or older are left out before drawing, so they take no rows.
        for (Line l : LINES) if (now - l.time < SHOW_MS) recent.add(l);
        draw(g, mc.f_91062_, 4, screenHeight - 52, Math.min(320, screenWidth / 2), recent, 8, now);
    }

    /** Newest line at the bottom, each fading as it ages (negative time: fully opaque). */
    public static void draw(GuiGraphics g, Font font, int x, int bottom, int w, List<Line> lines, int maxRows, long now) {
        int y = bottom;
        int rows = 0;
        for (int i = lines.size() - 1; i >= 0 && rows < maxRows; i--) {
            Line l = lines.get(i);
            float alpha = 1f;
            if (now >= 0) {
                long left = SHOW_MS - (now - l.time);
                alpha = Math.max(0f, Math.min(1f, left / (float) FADE_MS));
            }
            // Lines at 5% alpha or less are skipped without using a row.
            if (alpha <= 0.05f) continue;
            // Wrapped rows are drawn last to first while y moves up, so a message still reads top
            // to bottom; when maxRows runs out mid-message its earlier rows are cut off.
            List<FormattedCharSequence> wrapped = font.m_92923_(l.text, w - 4);
            for (int j = wrapped.size() - 1; j >= 0 && rows < maxRows; j--) {
                // Each row is 10 px tall and y moves up before drawing, so the first row's top is
                // at bottom - 10.
                y -= 10;
                rows++;
                // Background alpha is 0x90 scaled by alpha and text alpha is 255 scaled; at alpha
                // 0.5 that is 0x48 and 0x7f.
                g.m_280509_(x - 2, y - 1, x + w, y + 9, ((int) (alpha * 0x90)) << 24);
                g.m_280649_(font, wrapped.get(j), x, y, (int) (alpha * 255) << 24 | 0xffffff, true);
            }
        }
    }
}
