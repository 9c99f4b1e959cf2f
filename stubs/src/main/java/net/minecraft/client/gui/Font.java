// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/** A fixed-width font: every character is 6 px wide and a line is 9 px tall. */
public class Font {
    public static final int CHAR_WIDTH = 6, LINE_HEIGHT = 9;

    public int m_92895_(String text) {
        return text == null ? 0 : text.length() * CHAR_WIDTH;
    }

    /** The longest start of the text that fits in the width. */
    public String m_92834_(String text, int width) {
        return text.substring(0, Math.max(0, Math.min(text.length(), width / CHAR_WIDTH)));
    }

    /** Word-wraps the text to rows no wider than the width (a word longer than a row is cut). */
    public List<FormattedCharSequence> m_92923_(Component text, int width) {
        int max = Math.max(1, width / CHAR_WIDTH);
        List<FormattedCharSequence> rows = new ArrayList<>();
        for (String para : text.getString().split("\n", -1)) {
            StringBuilder row = new StringBuilder();
            for (String word : para.split(" ")) {
                while (word.length() > max) {
                    if (row.length() > 0) { rows.add(FormattedCharSequence.of(row.toString())); row.setLength(0); }
                    rows.add(FormattedCharSequence.of(word.substring(0, max)));
                    word = word.substring(max);
                }
                if (row.length() > 0 && row.length() + 1 + word.length() > max) {
                    rows.add(FormattedCharSequence.of(row.toString()));
                    row.setLength(0);
                }
                if (row.length() > 0) row.append(' ');
                row.append(word);
            }
            rows.add(FormattedCharSequence.of(row.toString()));
        }
        return rows;
    }
}
