// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package com.mojang.brigadier.suggestion;

import java.util.List;

/** Completions for the word starting at {@link #start} of the typed line. */
public record Suggestions(int start, List<String> getList) {
    public boolean isEmpty() {
        return getList.isEmpty();
    }
}
