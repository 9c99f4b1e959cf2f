/*
 * Checks whether a mod loaded as "e4mc" is present and remembers, lowercased, the last domain
 * ending in .e4mc.link that scan finds in a chat component. find looks at the component's plain
 * string, then its click event value, then translation arguments, then siblings, recursing at most
 * 8 levels and returning the first match. The field is volatile, so a value written by scan is
 * visible to domain() on other threads; reset sets it back to null.
 */
package com.selvinia.client.online;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraftforge.fml.ModList;

/**
 * Helper for the e4mc mod: detects it, and picks its domain out of chat
 * messages.
 */
public final class E4mc {
    /** Domains ending in .e4mc.link. */
    private static final Pattern DOMAIN = Pattern.compile("[a-z0-9-]+(?:\\.[a-z0-9-]+)*\\.e4mc\\.link", Pattern.CASE_INSENSITIVE);

    @Nullable
    private static volatile String domain;

    private E4mc() {}

    public static boolean installed() {
        return ModList.get().isLoaded("e4mc");
    }

    /** The e4mc domain last seen in chat, or null. */
    @Nullable
    public static String domain() {
        return domain;
    }

    public static void reset() {
        domain = null;
    }

    /** Remembers the domain if the message mentions one. */
    public static void scan(Component message) {
        String found = find(message, 0);
        // A message without a domain leaves the earlier one in place; only a new match replaces
        // it.
        if (found != null) domain = found.toLowerCase();
    }

    @Nullable
    private static String find(Component c, int depth) {
        // Past depth 8 the branch returns null, which bounds the recursion on deeply nested
        // components.
        if (depth > 8) return null;
        // getString flattens the component with its siblings, so plain text matches are found here
        // before the deeper checks.
        String hit = match(c.getString());
        if (hit != null) return hit;
        ClickEvent click = c.m_7383_().m_131182_();
        if (click != null && (hit = match(click.m_130623_())) != null) return hit;
        if (c.m_214077_() instanceof TranslatableContents t) {
            for (Object arg : t.m_237523_()) {
                // Component arguments are searched recursively, other non-null arguments through
                // toString, and null ones are skipped.
                hit = arg instanceof Component ac ? find(ac, depth + 1) : arg != null ? match(arg.toString()) : null;
                if (hit != null) return hit;
            }
        }
        for (Component sibling : c.m_7360_())
            if ((hit = find(sibling, depth + 1)) != null) return hit;
        return null;
    }

    @Nullable
    private static String match(@Nullable String text) {
        if (text == null) return null;
        Matcher m = DOMAIN.matcher(text);
        // Only the first match is returned; the pattern ignores case, which is why scan lowercases
        // the result.
        return m.find() ? m.group() : null;
    }
}
