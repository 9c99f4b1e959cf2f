/*
 * Collects one line of text in an edit box at the bottom of the screen, filled in from the
 * constructor's text, and sends it when Enter or keypad Enter is pressed. A line starting with a
 * slash runs as a command, but only when Menus.singlePlayer says so; otherwise a red notice is
 * added to ChatLog. Any other line goes to the server as a ChatPacket. Rendering draws a dark
 * strip behind the box and up to 20 log rows above it.
 */
package com.selvinia.client.online;

import com.selvinia.network.ChatPacket;
import com.selvinia.network.ESNetwork;
import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * The chat line: a strip along the bottom of the screen with the chat log
 * above it. Enter sends and closes.
 */
public class ChatInputScreen extends Screen {
    private final String initial;
    private EditBox input;

    public ChatInputScreen(String initial) {
        super(Component.m_237113_("Chat"));
        this.initial = initial;
    }

    @Override
    protected void m_7856_() {
        input = new EditBox(f_96547_, 4, f_96544_ - 16, f_96543_ - 8, 12, Component.m_237113_("Chat"));
        input.m_94199_(200);
        input.m_94182_(false);
        input.m_94144_(initial);
        m_142416_(input);
        m_264313_(input);
    }

    @Override
    public boolean m_7933_(int key, int scan, int modifiers) {
        // Both Enter keys are handled before the superclass sees them, and the screen closes even
        // when send drops the text.
        if (key == InputConstants.KEY_RETURN || key == InputConstants.KEY_NUMPADENTER) {
            // Stripping first means a line of only spaces counts as empty and is never sent.
            send(input.m_94155_().strip());
            f_96541_.m_91152_(null);
            return true;
        }
        return super.m_7933_(key, scan, modifiers);
    }

    private void send(String text) {
        // Empty text or a null f_91074_ sends nothing; for commands the leading slash is cut off
        // before dispatch.
        if (text.isEmpty() || f_96541_.f_91074_ == null) return;
        if (text.startsWith("/")) {
            // Commands only run in single player.
            if (Menus.singlePlayer(f_96541_)) f_96541_.f_91074_.f_108617_.m_246623_(text.substring(1));
            else ChatLog.info("Commands are off in online games.", ChatFormatting.RED);
            return;
        }
        ESNetwork.toServer(ChatPacket.say(text));
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // The strip runs from 18 to 2 px above the bottom and 2 px in from each side, leaving a 2
        // px margin around the 12 px box at height - 16.
        g.m_280509_(2, f_96544_ - 18, f_96543_ - 2, f_96544_ - 2, 0xa0000000);
        // The log sits 4 px above the strip, at most 320 px or half the screen wide; passing -1 as
        // the time makes draw skip fading, so old lines stay visible while typing.
        ChatLog.draw(g, f_96547_, 4, f_96544_ - 22, Math.min(320, f_96543_ / 2), ChatLog.lines(), 20, -1);
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
