/*
 * Checks Score's pure functions against Tuning's current constants, so the expected numbers follow
 * any change to those values.
 */
package com.selvinia.game;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/** Score: tiers at their boundaries, bonuses multiplied in, coins from the final score. */
class ScoreTest {

    @ParameterizedTest
    @CsvSource({"400,S", "399,A", "300,A", "299,B", "250,B", "249,C", "200,C", "199,D", "150,D", "149,F", "0,F", "-5,F"})
    void tierBoundaries(int score, Score.Tier tier) {
        assertEquals(tier, Score.tier(score));
    }

    @Test
    void bonusesAndCoins() {
        List<Score.Bonus> survivor = Score.bonuses(true, false, Tuning.fighterStuns);
        assertEquals(List.of("Fighter", "Escaped"), survivor.stream().map(Score.Bonus::label).toList());
        // Both multipliers apply to the 200 base before rounding, so the result is a single round
        // of the product.
        assertEquals(Math.round(200 * Tuning.fighterMultiplier * Tuning.escapedMultiplier), Score.finalPoints(200, survivor));
        // One stun short of the Fighter threshold, with the other two flags false, gives no bonus
        // at all.
        assertEquals(List.of(), Score.bonuses(false, false, Tuning.fighterStuns - 1));
        assertEquals(List.of("Died"), Score.bonuses(false, true, 0).stream().map(Score.Bonus::label).toList());

        assertEquals(List.of("Ruthless", "Nobody escaped"), Score.killerBonuses(Tuning.ruthlessDowns, false, true)
                .stream().map(Score.Bonus::label).toList());
        assertEquals(List.of("Everyone escaped"), Score.killerBonuses(0, true, true).stream().map(Score.Bonus::label).toList());
        // With no killer bonus, the base points come back unchanged.
        assertEquals(100, Score.finalPoints(100, Score.killerBonuses(0, true, false)));

        assertEquals(Math.round(100 * Tuning.coinsPerPoint), Score.coins(100));
        assertEquals(Math.round(3 * Tuning.coinsPerPoint), Score.coins(3));
        assertEquals(0, Score.coins(-40), "no debt");
    }
}
