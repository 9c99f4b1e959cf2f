// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.client.multiplayer;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/** The client's copy of the level it is in, tied to its connection. */
public class ClientLevel extends Level {
    private final ClientPacketListener connection;

    public ClientLevel(ClientPacketListener connection, ResourceKey<Level> dimension) {
        super(dimension, true);
        this.connection = connection;
    }

    /** Closes the connection to the server. */
    public void m_7462_() { connection.disconnect(); }
}
