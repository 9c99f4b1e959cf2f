package com.selvinia.network;

import com.selvinia.SelviNia;

import java.util.Optional;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/** The mod's network channel and its eight packets. */
public final class ESNetwork {

    /** Client and server must run the same protocol, or the connection is refused. */
    private static final String PROTOCOL = "1";

    private static final Optional<NetworkDirection> TO_CLIENT = Optional.of(NetworkDirection.PLAY_TO_CLIENT);
    private static final Optional<NetworkDirection> TO_SERVER = Optional.of(NetworkDirection.PLAY_TO_SERVER);

    private static SimpleChannel channel;

    private ESNetwork() {
    }

    /** Run once from common setup, before any packet is sent. */
    public static void register() {
        channel = NetworkRegistry.newSimpleChannel(SelviNia.id("main"), () -> PROTOCOL,
                PROTOCOL::equals, PROTOCOL::equals);
        // The ids are the registration order, so both sides must register the same list in the
        // same order.
        int id = 0;
        // Server to client.
        channel.registerMessage(id++, FxPacket.class, FxPacket::encode, FxPacket::decode,
                FxPacket::handle, TO_CLIENT);
        channel.registerMessage(id++, OpenSelectPacket.class, OpenSelectPacket::encode, OpenSelectPacket::decode,
                OpenSelectPacket::handle, TO_CLIENT);
        channel.registerMessage(id++, StatePacket.class, StatePacket::encode, StatePacket::decode,
                StatePacket::handle, TO_CLIENT);
        // Client to server.
        channel.registerMessage(id++, AbilityPacket.class, AbilityPacket::encode, AbilityPacket::decode,
                AbilityPacket::handle, TO_SERVER);
        channel.registerMessage(id++, BuyPacket.class, BuyPacket::encode, BuyPacket::decode,
                BuyPacket::handle, TO_SERVER);
        channel.registerMessage(id++, SelectCharacterPacket.class, SelectCharacterPacket::encode,
                SelectCharacterPacket::decode, SelectCharacterPacket::handle, TO_SERVER);
        // Both ways: these handlers branch on the receiving side themselves.
        channel.registerMessage(id++, ChatPacket.class, ChatPacket::encode, ChatPacket::decode, ChatPacket::handle);
        channel.registerMessage(id++, SocialPacket.class, SocialPacket::encode, SocialPacket::decode,
                SocialPacket::handle);
    }

    public static void toPlayer(ServerPlayer player, Object packet) {
        channel.send(PacketDistributor.PLAYER.with(() -> player), packet);
    }

    public static void toServer(Object packet) {
        channel.sendToServer(packet);
    }
}
