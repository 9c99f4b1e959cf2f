// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.LivingEntity;

/** Tells clients that an entity flashes red: carries the hurt entity's id. */
public class ClientboundHurtAnimationPacket implements Packet<Object> {
    public final int entityId;

    public ClientboundHurtAnimationPacket(LivingEntity entity) { this.entityId = entity.m_19879_(); }
}
