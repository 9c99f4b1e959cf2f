/*
 * Sends a character id from client to server, where the sender's GameManager tries the purchase
 * and the string buy returns goes back to the same player as a message. When the packet arrives
 * with no sender, nothing is bought and nothing is sent.
 */
package com.selvinia.network;

import com.selvinia.game.GameManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** C to S: buy a character; the server replies with a message. */
public final class BuyPacket {

    public final String characterId;

    public BuyPacket(String characterId) {
        this.characterId = characterId;
    }

    public static void encode(BuyPacket p, FriendlyByteBuf buf) {
        // The 64 here must match the limit in decode, or an id accepted on one side fails to read
        // on the other.
        buf.m_130072_(p.characterId, 64);
    }

    public static BuyPacket decode(FriendlyByteBuf buf) {
        return new BuyPacket(buf.m_130136_(64));
    }

    public static void handle(BuyPacket packet, Supplier<NetworkEvent.Context> context) {
        final ServerPlayer sender = context.get().getSender();
        context.get().enqueueWork(() -> {
            if (sender != null) {
                sender.m_213846_(Component.m_237113_(
                        GameManager.get(sender.f_8924_).buy(sender, packet.characterId)));
            }
        });
        context.get().setPacketHandled(true);
    }
}
