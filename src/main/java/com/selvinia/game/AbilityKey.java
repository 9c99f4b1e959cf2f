/*
 * Names the four ability slots and maps a numeric id to a slot by position.
 */
package com.selvinia.game;

/** Which ability slot. */
public enum AbilityKey {
    PRIMARY, ABILITY_1, ABILITY_2, ABILITY_3;

    public static AbilityKey byId(int id) {
        AbilityKey[] v = values();
        return id >= 0 && id < v.length ? v[id] : null;
    }
}
