/*
 * Exercises KillerQueue's two static calls with plain lists, maps and seeded Random instances, so
 * no server is needed. pick reads the wait counts to choose a killer from the candidate list, and
 * record updates those counts after a round. The second test feeds each pick into record to show
 * that together they form a repeating rotation.
 */
package com.selvinia.game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.junit.jupiter.api.Test;

/** KillerQueue: whoever waited longest is the killer; ties are random; everyone gets a turn. */
class KillerQueueTest {

    @Test
    void theLongestWaitIsPickedAndTiesAreBrokenAtRandom() {
        List<String> all = List.of("a", "b", "c", "d");
        Map<String, Integer> waits = new HashMap<>(Map.of("a", 2, "b", 3, "c", 1));
        Random rng = new Random(3);
        Set<String> picked = new HashSet<>();
        // With 'b' alone at the top wait of 3 and 'd' having no entry, forty draws must never give
        // anyone else.
        for (int i = 0; i < 40; i++) picked.add(KillerQueue.pick(all, waits, rng));
        assertEquals(Set.of("b"), picked);

        waits.put("a", 3);
        picked.clear();
        // Raising 'a' to tie 'b' at 3 means forty seeded draws must reach both, and never 'c' or
        // 'd'.
        for (int i = 0; i < 40; i++) picked.add(KillerQueue.pick(all, waits, rng));
        assertEquals(Set.of("a", "b"), picked);

        // Negative waits still compare, so -1 beats -2.
        assertEquals("x", KillerQueue.pick(List.of("x", "y"), Map.of("x", -1, "y", -2), new Random(1)));
        assertEquals("new", KillerQueue.pick(List.of("new", "y"), Map.of("y", -2), new Random(1)), "no entry waits 0");
        assertThrows(IllegalArgumentException.class, () -> KillerQueue.pick(List.of(), waits, new Random()));
    }

    @Test
    void recordingEachRoundGivesEveryoneATurnInAFixedRotation() {
        List<String> all = List.of("a", "b", "c");
        Map<String, Integer> waits = new HashMap<>();
        Random rng = new Random(7);
        List<String> killers = new ArrayList<>();
        for (int round = 0; round < 6; round++) {
            String k = KillerQueue.pick(all, waits, rng);
            KillerQueue.record(all, k, waits);
            killers.add(k);
        }
        assertEquals(Set.copyOf(all), Set.copyOf(killers.subList(0, 3)));
        // The first three rounds give each candidate a turn, and the next three repeat that order
        // exactly.
        assertEquals(killers.subList(0, 3), killers.subList(3, 6));

        Map<String, Integer> w = new HashMap<>(Map.of("gone", 5));
        // Recording a killer who is not among the candidates still raises each candidate by one
        // and leaves the absent name's count alone.
        KillerQueue.record(List.of("a", "b"), "gone", w);
        assertEquals(Map.of("gone", 5, "a", 1, "b", 1), w, "only candidates change");
    }
}
