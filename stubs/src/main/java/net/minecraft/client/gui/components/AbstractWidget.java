// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** A rectangle on a screen with a label; inactive widgets ignore input. */
public abstract class AbstractWidget {
    public boolean f_93623_ = true;
    public boolean visible = true;
    protected final int x, y, width, height;
    protected Component message;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public int m_252754_() { return x; }

    public int m_252907_() { return y; }

    public int m_5711_() { return width; }

    public int m_93694_() { return height; }

    public void m_93666_(Component message) { this.message = message; }

    public Component getMessage() { return message; }

    public abstract void render(GuiGraphics g);

    public boolean keyPressed(int key) { return false; }

    public boolean charTyped(char c) { return false; }
}
