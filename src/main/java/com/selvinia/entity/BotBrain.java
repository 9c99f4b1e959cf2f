package com.selvinia.entity;

import com.selvinia.game.GameManager;
import com.selvinia.game.Participant;

/**
 * Per-bot AI. The {@link BotEntity} owns movement helpers and state flags; a brain decides
 * what the bot does each tick.
 */
public interface BotBrain {

    /**
     * Called once per AI step, only while the round is running; jump handling follows it.
     */
    void tick(GameManager game, Participant me, BotEntity body);
}
