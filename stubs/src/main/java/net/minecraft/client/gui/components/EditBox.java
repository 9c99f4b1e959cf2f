// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.client.gui.components;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** A one-line text box: typed characters are appended up to the length limit, Backspace deletes. */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private boolean bordered = true;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public void m_94199_(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) value = value.substring(0, maxLength);
    }

    public void m_94182_(boolean bordered) { this.bordered = bordered; }

    public void m_94144_(String value) {
        this.value = value.length() > maxLength ? value.substring(0, maxLength) : value;
    }

    public String m_94155_() { return value; }

    @Override
    public boolean charTyped(char c) {
        if (!f_93623_ || c < ' ' || c == 127) return false;
        // Always appends at the end, where Minecraft's box inserts at its cursor and replaces any
        // selection.
        if (value.length() < maxLength) value += c;
        return true;
    }

    @Override
    public boolean keyPressed(int key) {
        // Only Backspace is handled, where Minecraft's box also handles cursor keys, Delete and
        // clipboard shortcuts.
        if (!f_93623_ || key != InputConstants.KEY_BACKSPACE || value.isEmpty()) return false;
        value = value.substring(0, value.length() - 1);
        return true;
    }

    @Override
    public void render(GuiGraphics g) {
        if (bordered) g.m_280509_(x - 1, y - 1, x + width + 1, y + height + 1, 0xFFA0A0A0);
        g.m_280509_(x, y, x + width, y + height, 0xFF000000);
        g.m_280056_(font, value, x + (bordered ? 4 : 0), y + (height - 8) / 2, 0xFFE0E0E0, true);
    }
}
