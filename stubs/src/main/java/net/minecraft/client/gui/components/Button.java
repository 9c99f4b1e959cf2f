// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.client.gui.components;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** A clickable button: pressing an active, visible button runs its action. */
public class Button extends AbstractWidget {
    public interface OnPress { void onPress(Button button); }

    private static final Font FONT = new Font();
    private final OnPress onPress;

    protected Button(int x, int y, int width, int height, Component message, OnPress onPress) {
        super(x, y, width, height, message);
        this.onPress = onPress;
    }

    public static Builder m_253074_(Component message, OnPress onPress) {
        return new Builder(message, onPress);
    }

    /** A click: runs the action when the button is active and shown. */
    public boolean press() {
        if (!f_93623_ || !visible) return false;
        // Unlike Minecraft's button, no click sound is played before the action runs.
        onPress.onPress(this);
        return true;
    }

    @Override
    public boolean keyPressed(int key) {
        return (key == InputConstants.KEY_RETURN || key == InputConstants.KEY_NUMPADENTER || key == 32) && press();
    }

    @Override
    public void render(GuiGraphics g) {
        // Draws a flat grey fill, where Minecraft draws its textured button background.
        g.m_280509_(x, y, x + width, y + height, f_93623_ ? 0xFF6F6F6F : 0xFF2F2F2F);
        String text = message.getString();
        g.m_280056_(FONT, text, x + (width - FONT.m_92895_(text)) / 2, y + (height - 8) / 2,
                f_93623_ ? 0xFFFFFFFF : 0xFFA0A0A0, true);
    }

    public static class Builder {
        private final Component message;
        private final OnPress onPress;
        private int x, y, width = 150, height = 20;

        Builder(Component message, OnPress onPress) {
            this.message = message;
            this.onPress = onPress;
        }

        public Builder m_252987_(int x, int y, int width, int height) {
            this.x = x;
            this.y = y;
            this.width = width;
            this.height = height;
            return this;
        }

        public Button m_253136_() {
            return new Button(x, y, width, height, message, onPress);
        }
    }
}
