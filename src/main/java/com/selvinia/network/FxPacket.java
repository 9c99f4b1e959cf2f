/*
 * Tells a client to play one effect: a Kind, an integer argument and a text of at most 256
 * characters, written and read in that order. On arrival the work is queued and calls
 * ClientPackets.onFx only on the client dist; the nested supplier keeps that client class from
 * being loaded on a dedicated server.
 */
package com.selvinia.network;

import com.selvinia.client.ClientPackets;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** S to C: a named client-side effect with an argument and text. */
public final class FxPacket {

    public enum Kind {
        HURT, DOWNED, GOT_UP, KILLED, ESCAPED, STUNNED, PARRY, SEEN, REVEAL,
        EXIT_OPEN, ROUND_START, RESULTS, SCREENSHOT, CAMERA,
        POINTS, LAST_STAND, OPEN_SHOP, FLARE
    }

    public final Kind kind;
    public final int arg;
    public final String text;

    public FxPacket(Kind kind, int arg, String text) {
        this.kind = kind;
        this.arg = arg;
        this.text = text;
    }

    public static void encode(FxPacket p, FriendlyByteBuf buf) {
        // The kind travels as its ordinal, so both sides must share the same Kind order; inserting
        // a constant mid-list changes what every later index means.
        buf.m_130130_(p.kind.ordinal());
        buf.writeInt(p.arg);
        buf.m_130072_(p.text, 256);
    }

    public static FxPacket decode(FriendlyByteBuf buf) {
        final int k = buf.m_130242_();
        final Kind[] all = Kind.values();
        // With 18 kinds, only indexes 0 to 17 are valid; any other, such as 18 or -1, decodes as
        // HURT instead of throwing.
        return new FxPacket(k >= 0 && k < all.length ? all[k] : Kind.HURT, buf.readInt(), buf.m_130136_(256));
    }

    public static void handle(FxPacket packet, Supplier<NetworkEvent.Context> context) {
        context.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientPackets.onFx(packet)));
        context.get().setPacketHandled(true);
    }
}
