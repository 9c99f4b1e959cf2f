package com.selvinia.network;

import com.selvinia.client.online.ChatLog;
import com.selvinia.online.OnlineServer;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * One chat line, both ways.
 *
 * <p>The receiving side decides the meaning: on the server it is something a player
 * said, on the client it is a line to show.</p>
 */
public final class ChatPacket {

    public static final int MAX_LENGTH = 200;

    /** Sent server to client for a line that came from nobody. */
    private static final UUID NOBODY = new UUID(0L, 0L);

    public final UUID sender;
    public final String name;
    public final String text;

    public ChatPacket(UUID sender, String name, String text) {
        this.sender = sender;
        this.name = name;
        this.text = text;
    }

    /** A system line from the server, attributed to nobody. */
    public static ChatPacket say(String text) {
        return new ChatPacket(NOBODY, "", text);
    }

    public static void encode(ChatPacket p, FriendlyByteBuf buf) {
        buf.m_130077_(p.sender);
        buf.m_130072_(p.name, 32);
        // The wire cap is four times MAX_LENGTH, 800 characters. The field order must match
        // decode.
        buf.m_130072_(p.text, 4 * MAX_LENGTH);
    }

    public static ChatPacket decode(FriendlyByteBuf buf) {
        return new ChatPacket(buf.m_130259_(), buf.m_130136_(32), buf.m_130136_(4 * MAX_LENGTH));
    }

    public static void handle(ChatPacket packet, Supplier<NetworkEvent.Context> context) {
        final NetworkEvent.Context ctx = context.get();
        // The side that receives the packet decides its meaning.
        if (ctx.getDirection().getReceptionSide().isServer()) {
            final ServerPlayer sender = ctx.getSender();
            ctx.enqueueWork(() -> {
                if (sender != null) {
                    // On the server only the text is used; the speaker comes from the connection,
                    // not from the sender or name fields.
                    OnlineServer.onChat(sender, packet.text);
                }
            });
        } else {
            // DistExecutor keeps client-only classes from loading on a dedicated server.
            ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
                    Dist.CLIENT,
                    () -> () -> ChatLog.receive(packet)));
        }
        ctx.setPacketHandled(true);
    }
}
