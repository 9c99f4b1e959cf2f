// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.server.level;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

/** Only the entity-packet broadcast the mod calls; the stand-in has no vanilla world sync, so it is dropped. */
public class ServerChunkCache {
    private final ServerLevel level;

    public ServerChunkCache(ServerLevel level) { this.level = level; }

    public void m_8394_(Entity entity, Packet<?> packet) {}
}
