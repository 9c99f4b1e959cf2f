/*
 * Carries one integer ability id from a client to the server, where handle turns it into an
 * AbilityKey and asks the sender's GameManager to use that ability for the sender's participant.
 * The sender is read from the context before the work is queued, and the lookup and the ability
 * use run later in that work.
 */
package com.selvinia.network;

import com.selvinia.game.AbilityKey;
import com.selvinia.game.GameManager;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

/** C to S: client presses a role ability key. */
public final class AbilityPacket {

    public final int key;

    public AbilityPacket(int key) {
        this.key = key;
    }

    public static void encode(AbilityPacket p, FriendlyByteBuf buf) {
        buf.m_130130_(p.key);
    }

    public static AbilityPacket decode(FriendlyByteBuf buf) {
        return new AbilityPacket(buf.m_130242_());
    }

    public static void handle(AbilityPacket packet, Supplier<NetworkEvent.Context> context) {
        final ServerPlayer sender = context.get().getSender();
        context.get().enqueueWork(() -> {
            final AbilityKey key = AbilityKey.byId(packet.key);
            // An id that AbilityKey.byId does not map, or a packet with no sender, is dropped with
            // no reply.
            if (sender == null || key == null) {
                return;
            }
            final GameManager game = GameManager.get(sender.f_8924_);
            game.useAbility(game.participant(sender), key);
        });
        context.get().setPacketHandled(true);
    }
}
