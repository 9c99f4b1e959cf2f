package com.selvinia.game;

/** Where a participant stands in the chase. */
public enum LifeState { ALIVE, DOWNED, DEAD, ESCAPED }
