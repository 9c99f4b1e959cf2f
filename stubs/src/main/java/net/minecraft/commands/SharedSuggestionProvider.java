// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.commands;

import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.brigadier.suggestion.SuggestionsBuilder;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

public interface SharedSuggestionProvider {
    /** Suggests each candidate that starts with the word being typed (ignoring case). */
    static CompletableFuture<Suggestions> m_82970_(Iterable<String> candidates, SuggestionsBuilder builder) {
        String typed = builder.getRemainingLowerCase();
        for (String c : candidates) if (c.toLowerCase(Locale.ROOT).startsWith(typed)) builder.suggest(c);
        return builder.buildFuture();
    }

    static CompletableFuture<Suggestions> m_82967_(String[] candidates, SuggestionsBuilder builder) {
        return m_82970_(Arrays.asList(candidates), builder);
    }
}
