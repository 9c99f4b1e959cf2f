package com.selvinia.game;

/** Macro phase of a match. The id is the ordinal. */
public enum Phase {
    /**
     * Ids are ordinals, so reordering or inserting constants shifts existing ids; out-of-range ids
     * fall back to LOBBY.
     */
    LOBBY, INTERMISSION, SELECT, ROUND, RESULTS;

    public static Phase byId(int id) {
        Phase[] v = values();
        return id < 0 || id >= v.length ? LOBBY : v[id];
    }
}
