// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final ComponentContents contents;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    public MutableComponent(ComponentContents contents) {
        this.contents = contents;
    }

    @Override
    public String getString() {
        StringBuilder b = new StringBuilder(contents.text());
        for (Component c : siblings) b.append(c.getString());
        return b.toString();
    }

    @Override
    public Style m_7383_() {
        return style;
    }

    @Override
    public ComponentContents m_214077_() {
        return contents;
    }

    @Override
    public List<Component> m_7360_() {
        return siblings;
    }

    @Override
    public MutableComponent m_6881_() {
        MutableComponent copy = new MutableComponent(contents);
        copy.siblings.addAll(siblings);
        copy.style = style;
        return copy;
    }

    /** Colours this component (siblings keep their own colours). */
    public MutableComponent m_130940_(ChatFormatting format) {
        style = new Style(TextColor.m_131270_(format), style.m_131182_());
        return this;
    }

    public MutableComponent m_7220_(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    @Override
    public String toString() {
        // This gives the plain text, while Minecraft's MutableComponent.toString gives a debug
        // form naming contents, siblings and style.
        return getString();
    }
}
