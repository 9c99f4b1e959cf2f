// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package com.mojang.authlib;

import java.util.UUID;

public class GameProfile {
    private final UUID id;
    private final String name;

    public GameProfile(UUID id, String name) { this.id = id; this.name = name; }

    public UUID getId() { return id; }

    public String getName() { return name; }

    @Override public boolean equals(Object o) { return o instanceof GameProfile g && id.equals(g.id); }
    @Override public int hashCode() { return id.hashCode(); }
}
