package com.selvinia.game;

import com.selvinia.SelviNia;

import java.util.ArrayList;
import java.util.List;

/** Tiny tick-delayed task runner for one-shot effects. */
public final class Scheduler {

    private record Task(int due, Runnable action) {
    }

    private static final List<Task> TASKS = new ArrayList<>();
    /**
     * Counts ticks since class load; clear() does not reset it.
     */
    private static int now;

    private Scheduler() {
    }

    public static void after(int ticks, Runnable action) {
        // Delays below 1 become 1, so a task never runs in the tick that scheduled it.
        TASKS.add(new Task(now + Math.max(1, ticks), action));
    }

    /** Called once per server tick. */
    public static void tick() {
        now++;
        if (TASKS.isEmpty())
            return;
        // The loop walks over a copy so that actions can call after() or clear(). New tasks are
        // due at least one tick later, so they never run in this pass.
        for (Task t : List.copyOf(TASKS)) {
            // A task that an earlier action's clear() took away is not run.
            if (t.due() <= now && TASKS.remove(t)) {
                try {
                    t.action().run();
                } catch (RuntimeException e) {
                    SelviNia.LOG.error("[es] scheduled task threw", e);
                }
            }
        }
    }

    public static void clear() {
        TASKS.clear();
    }
}
