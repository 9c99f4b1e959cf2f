// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.client.gui.screens;

import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/** A full-window menu: its widgets, the focused one, and key and text input. */
public abstract class Screen {
    private final Component title;
    protected Minecraft f_96541_;
    protected Font f_96547_;
    protected int f_96543_, f_96544_;
    private final List<AbstractWidget> widgets = new ArrayList<>();
    @Nullable private AbstractWidget focused;

    protected Screen(Component title) { this.title = title; }

    public Component getTitle() { return title; }

    /** Lays the screen out at the given size and builds its widgets. */
    public void init(Minecraft minecraft, int width, int height) {
        f_96541_ = minecraft;
        f_96547_ = minecraft.f_91062_;
        f_96543_ = width;
        f_96544_ = height;
        m_232761_();
    }

    protected void m_7856_() {}

    protected void m_232761_() {
        widgets.clear();
        focused = null;
        m_7856_();
    }

    protected <T extends AbstractWidget> T m_142416_(T widget) {
        widgets.add(widget);
        return widget;
    }

    protected void m_264313_(AbstractWidget widget) { focused = widget; }

    public List<AbstractWidget> widgets() { return new ArrayList<>(widgets); }

    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        for (AbstractWidget w : widgets) if (w.visible) w.render(g);
    }

    protected void m_280273_(GuiGraphics g) {
        g.m_280024_(0, 0, f_96543_, f_96544_, 0xC0101010, 0xD0101010);
    }

    /** Escape closes the screen when allowed; other keys go to the focused widget. */
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (keyCode == InputConstants.KEY_ESCAPE && m_6913_()) {
            m_7379_();
            return true;
        }
        return focused != null && focused.keyPressed(keyCode);
    }

    public boolean charTyped(char c) { return focused != null && focused.charTyped(c); }

    /** Presses the first shown button whose label is the text; false if none or it is inactive. */
    public boolean click(String label) {
        for (AbstractWidget w : widgets) {
            if (w instanceof Button b && w.visible && b.getMessage().getString().equals(label)) return b.press();
        }
        return false;
    }

    public boolean m_6050_(double mouseX, double mouseY, double delta) { return false; }

    public void m_7379_() { f_96541_.m_91152_(null); }

    public boolean m_6913_() { return true; }

    public boolean m_7043_() { return true; }

    public void m_86600_() {}
}
