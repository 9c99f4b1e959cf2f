/*
 * Sends a client's character choice to the server as an id of up to 64 characters plus a lock
 * flag, which handle passes unchanged to the sender's GameManager.selectCharacter. The sender is
 * read from the context before the work is queued, and if it is null the work does nothing.
 */
package com.selvinia.network;

import com.selvinia.game.GameManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** C to S: choose or lock a character. */
public final class SelectCharacterPacket {

    public final String characterId;
    public final boolean lock;

    public SelectCharacterPacket(String characterId, boolean lock) {
        this.characterId = characterId;
        this.lock = lock;
    }

    public static void encode(SelectCharacterPacket p, FriendlyByteBuf buf) {
        buf.m_130072_(p.characterId, 64);
        // The flag follows the id, and decode must read them in the same order.
        buf.writeBoolean(p.lock);
    }

    public static SelectCharacterPacket decode(FriendlyByteBuf buf) {
        return new SelectCharacterPacket(buf.m_130136_(64), buf.readBoolean());
    }

    public static void handle(SelectCharacterPacket packet, Supplier<NetworkEvent.Context> context) {
        final ServerPlayer sender = context.get().getSender();
        context.get().enqueueWork(() -> {
            if (sender != null) {
                GameManager.get(sender.f_8924_).selectCharacter(sender, packet.characterId, packet.lock);
            }
        });
        context.get().setPacketHandled(true);
    }
}
