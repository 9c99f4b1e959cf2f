/*
 * Checks Tuning's string-keyed set and get against the static fields they write and read. set
 * returns null on success or an error message on refusal, and get returns the value as text, or
 * null for an unknown name.
 */
package com.selvinia.game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

/** Tuning.set: parsed by the field's type; a value it cannot take is an error and changes nothing. */
class TuningTest {

    @Test
    void setTakesWhatItsTypeTakesAndRefusesTheRest() {
        // These fields are static and shared with every other test, so their values are saved here
        // and restored in finally.
        double damage = Tuning.slashDamage;
        int lives = Tuning.survivorLives;
        boolean fill = Tuning.fillWithBots;
        try {
            assertNull(Tuning.set("slashDamage", "12.5"));
            assertNull(Tuning.set("survivorLives", "3"));
            // "FALSE" is accepted, so the boolean parse ignores case, while "yes" below is
            // refused.
            assertNull(Tuning.set("fillWithBots", "FALSE"));
            assertEquals(12.5, Tuning.slashDamage);
            assertEquals("3", Tuning.get("survivorLives"));
            assertFalse(Tuning.fillWithBots);

            assertEquals("not a number: 2.5", Tuning.set("survivorLives", "2.5"));
            // 99999999999 fits a long but not an int, so it is refused with the same message as a
            // fraction.
            assertEquals("not a number: 99999999999", Tuning.set("survivorLives", "99999999999"), "beyond an int");
            assertEquals("not a number: lots", Tuning.set("slashDamage", "lots"));
            assertEquals("expected true or false", Tuning.set("fillWithBots", "yes"));
            assertEquals("no tuning value called slashDamge", Tuning.set("slashDamge", "1"));
            assertNull(Tuning.get("slashDamge"));
            // After the five refused calls, the values set above are still in place.
            assertEquals(12.5, Tuning.slashDamage);
            assertEquals(3, Tuning.survivorLives);
            assertFalse(Tuning.fillWithBots);
        } finally {
            Tuning.slashDamage = damage;
            Tuning.survivorLives = lives;
            Tuning.fillWithBots = fill;
        }
    }
}
