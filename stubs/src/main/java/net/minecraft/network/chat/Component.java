// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.network.chat;

import java.util.List;
import net.minecraft.network.chat.contents.LiteralContents;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.util.FormattedCharSequence;

/** A piece of chat text: its own contents, a style, and appended siblings. */
public interface Component {
    /** The plain text: contents then siblings, without styles. */
    String getString();

    Style m_7383_();

    ComponentContents m_214077_();

    List<Component> m_7360_();

    MutableComponent m_6881_();

    default FormattedCharSequence m_7532_() {
        return FormattedCharSequence.of(getString());
    }

    static MutableComponent m_237113_(String text) {
        return new MutableComponent(new LiteralContents(text));
    }

    static MutableComponent m_237115_(String key) {
        return new MutableComponent(new TranslatableContents(key, new Object[0]));
    }
}
