// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.util;

/** One row of text ready to draw; here just its plain characters. */
public interface FormattedCharSequence {
    String text();

    static FormattedCharSequence of(String text) {
        return () -> text;
    }
}
