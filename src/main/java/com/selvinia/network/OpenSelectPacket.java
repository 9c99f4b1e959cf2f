/*
 * Asks a client to open the character selection screen, carrying a role number and the current
 * character id of up to 64 characters. Decoding reads the int then the string, mirroring encode,
 * and the queued work calls ClientPackets.openSelect only on the client dist.
 */
package com.selvinia.network;

import com.selvinia.client.ClientPackets;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** S to C: open the character selection GUI. */
public final class OpenSelectPacket {

    public final int role;
    public final String current;

    public OpenSelectPacket(int role, String current) {
        this.role = role;
        this.current = current;
    }

    public static void encode(OpenSelectPacket p, FriendlyByteBuf buf) {
        buf.m_130130_(p.role);
        buf.m_130072_(p.current, 64);
    }

    public static OpenSelectPacket decode(FriendlyByteBuf buf) {
        return new OpenSelectPacket(buf.m_130242_(), buf.m_130136_(64));
    }

    public static void handle(OpenSelectPacket packet, Supplier<NetworkEvent.Context> context) {
        context.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ClientPackets.openSelect(packet)));
        // The packet is marked handled at once; the screen opens later, when the queued work runs.
        context.get().setPacketHandled(true);
    }
}
