package com.selvinia.game;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * The killer rotation: next round's killer is whoever has waited longest since their last turn.
 * Ties break randomly. Pure transforms over a waits map.
 */
public final class KillerQueue {

    private KillerQueue() {}

    /** Picks the candidate with the longest wait, breaking ties at random. */
    public static String pick(List<String> candidates, Map<String, Integer> waits, Random rng) {
        if (candidates.isEmpty()) throw new IllegalArgumentException("no candidates");
        // Starting at MIN_VALUE lets the first candidate set the bar even if waits are negative.
        int best = Integer.MIN_VALUE;
        List<String> longest = new ArrayList<>();
        for (String key : candidates) {
            // A candidate missing from the map counts as having waited 0.
            int wait = waits.getOrDefault(key, 0);
            if (wait > best) {
                best = wait;
                longest.clear();
                longest.add(key);
            } else if (wait == best) {
                longest.add(key);
            }
        }
        // Example: waits {a:2, b:2, c:1} yields a or b, each with equal chance.
        return longest.get(rng.nextInt(longest.size()));
    }

    /** Settle the queue after a round: the crowned killer waits again, everyone else moves up. */
    public static void record(List<String> candidates, String killer, Map<String, Integer> waits) {
        // Only listed candidates change. A key absent from the map starts at 1, and a killer not
        // in the list is never reset.
        for (String key : candidates) {
            if (key.equals(killer)) waits.put(key, 0);
            else waits.merge(key, 1, Integer::sum);
        }
    }
}
