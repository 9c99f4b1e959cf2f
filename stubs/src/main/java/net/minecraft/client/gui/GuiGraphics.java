// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import org.joml.Vector3f;

/** Records what is drawn, in screen coordinates after the pose stack, instead of drawing pixels.
 *  Anything wholly outside the current scissor box is left out. */
public class GuiGraphics {
    public record Text(String text, int x, int y, int color) {}
    public record Fill(int x1, int y1, int x2, int y2, int color) {}

    private final PoseStack pose = new PoseStack();
    private final List<Text> texts = new ArrayList<>();
    private final List<Fill> fills = new ArrayList<>();
    private final Deque<int[]> scissors = new ArrayDeque<>();

    public PoseStack m_280168_() { return pose; }

    public List<Text> texts() { return texts; }

    public List<Fill> fills() { return fills; }

    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
        int[] a = at(x1, y1), b = at(x2, y2);
        int[] box = {Math.min(a[0], b[0]), Math.min(a[1], b[1]), Math.max(a[0], b[0]), Math.max(a[1], b[1])};
        if (visible(box)) fills.add(new Fill(box[0], box[1], box[2], box[3], color));
    }

    /** A vertical gradient, recorded as a fill in its top colour. */
    public void m_280024_(int x1, int y1, int x2, int y2, int colorTop, int colorBottom) {
        m_280509_(x1, y1, x2, y2, colorTop);
    }

    /** Draws a string; returns the x just past it. */
    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        int[] p = at(x, y);
        int w = font.m_92895_(text);
        if (visible(new int[] {p[0], p[1], p[0] + w, p[1] + Font.LINE_HEIGHT})) texts.add(new Text(text, p[0], p[1], color));
        return x + w + (shadow ? 1 : 0);
    }

    public int m_280649_(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        return m_280056_(font, text.text(), x, y, color, shadow);
    }

    /** Textures are not drawn. */
    public void m_280411_(ResourceLocation texture, int x, int y, int w, int h, float u, float v,
                          int uWidth, int vHeight, int texWidth, int texHeight) {}

    public void m_280588_(int x1, int y1, int x2, int y2) {
        int[] a = at(x1, y1), b = at(x2, y2);
        scissors.push(new int[] {a[0], a[1], b[0], b[1]});
    }

    public void m_280618_() {
        scissors.poll();
    }

    private int[] at(int x, int y) {
        Vector3f v = pose.m_85850_().m_252922_().transformPosition(x, y, 0, new Vector3f());
        return new int[] {Math.round(v.x), Math.round(v.y)};
    }

    private boolean visible(int[] box) {
        int[] s = scissors.peek();
        return s == null || box[2] > s[0] && box[0] < s[2] && box[3] > s[1] && box[1] < s[3];
    }
}
