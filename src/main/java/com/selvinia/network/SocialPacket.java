/*
 * Carries every friend-list message in both directions in one shape: a Kind, another player's
 * UUID, a name of up to 32 characters and a UUID list. The reception side of the context picks the
 * handler, so the same packet reaches OnlineServer.onSocial with its sender on the server and
 * SocialClient.receive on the client. Kinds that need no list are built with of, which leaves the
 * list empty so only a zero count is written.
 */
package com.selvinia.network;

import com.selvinia.client.online.SocialClient;
import com.selvinia.online.OnlineServer;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Everything about friends, both ways. */
public final class SocialPacket {

    public enum Kind {
        REQUEST,
        ACCEPT,
        DECLINE,
        REMOVE,
        /** S to C: the other side accepted. {@code other} is them. */
        FRIENDED,
        /** S to C: the whole friend list. */
        HELLO
    }

    private static final UUID NOBODY = new UUID(0L, 0L);

    public final Kind kind;
    public final UUID other;
    public final String name;
    /** Capped at 500 entries on the wire. */
    public final List<UUID> friends;

    public SocialPacket(Kind kind, UUID other, String name, List<UUID> friends) {
        this.kind = kind;
        this.other = other;
        this.name = name;
        this.friends = friends;
    }

    public static SocialPacket of(Kind kind, UUID other, String name) {
        return new SocialPacket(kind, other, name, List.of());
    }

    /**
     * HELLO carries only the list, so other and name are filled with NOBODY and an empty string.
     */
    public static SocialPacket hello(List<UUID> friends) {
        return new SocialPacket(Kind.HELLO, NOBODY, "", friends);
    }

    public static void encode(SocialPacket p, FriendlyByteBuf buf) {
        buf.m_130068_(p.kind);
        buf.m_130077_(p.other);
        buf.m_130072_(p.name, 32);
        // Only the first 500 entries, in list order, are written; a 620-entry list sends a count
        // of 500 and drops the last 120.
        final int n = Math.min(p.friends.size(), 500);
        buf.m_130130_(n);
        for (int i = 0; i < n; i++) {
            buf.m_130077_(p.friends.get(i));
        }
    }

    public static SocialPacket decode(FriendlyByteBuf buf) {
        final Kind kind = buf.m_130066_(Kind.class);
        final UUID other = buf.m_130259_();
        final String name = buf.m_130136_(32);
        // Clamping the read count to 500 as well keeps the decoded list, and its initial capacity,
        // at no more than 500 entries.
        final int n = Math.min(buf.m_130242_(), 500);
        final List<UUID> friends = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            friends.add(buf.m_130259_());
        }
        return new SocialPacket(kind, other, name, friends);
    }

    public static void handle(SocialPacket packet, Supplier<NetworkEvent.Context> context) {
        final NetworkEvent.Context ctx = context.get();
        if (ctx.getDirection().getReceptionSide().isServer()) {
            final ServerPlayer sender = ctx.getSender();
            ctx.enqueueWork(() -> {
                if (sender != null) {
                    OnlineServer.onSocial(sender, packet);
                }
            });
        } else {
            ctx.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
                    Dist.CLIENT,
                    () -> () -> SocialClient.receive(packet)));
        }
        ctx.setPacketHandled(true);
    }
}
