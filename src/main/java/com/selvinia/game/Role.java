package com.selvinia.game;

/** Role a participant plays in a round. */
public enum Role { SURVIVOR, KILLER }
