package com.selvinia.game;

/** What a connecting blow did to the victim. */
public enum HitOutcome { IGNORED, HURT, DOWNED, KILLED, PARRIED }
