/*
 * Checks ESNetwork's packet registration by swapping SimpleChannel's static send hooks and thread
 * executors for test ones in hook, then restoring them in unhook. Each send loops straight back:
 * the bytes are kept in wire and fed to the receiving side, and the handler's work is added to
 * queued instead of running. roundTrip pulls the decoded packet out of that work by reflection and
 * sends it again to compare bytes, so each test only builds packets and checks a field or two.
 */
package com.selvinia.network;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executor;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.simple.SimpleChannel;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Each packet goes through ESNetwork's channel as bytes and is decoded for its handler, which queues
 * its work. The test keeps the work instead of running it (that needs a live game) and checks that the
 * packet in it is equal to the one sent: sent again, it gives the same bytes.
 */
class ESNetworkTest {

    /**
     * Filled by the executors set in hook; roundTrip clears it before each send and expects
     * exactly one entry.
     */
    private final List<Runnable> queued = new ArrayList<>();
    /**
     * Last bytes sent in either direction, overwritten by each send.
     */
    private byte[] wire;

    /**
     * Saved in hook so unhook can give the static channel its old hooks back for other test
     * classes.
     */
    private BiConsumer<ServerPlayer, byte[]> savedToClient;
    private Consumer<byte[]> savedToServer;
    private Executor savedServerThread;
    private Executor savedClientThread;

    @BeforeEach
    void hook() {
        savedToClient = SimpleChannel.toClient;
        savedToServer = SimpleChannel.toServer;
        savedServerThread = SimpleChannel.serverThread;
        savedClientThread = SimpleChannel.clientThread;
        // The assignment inside the call records the bytes before the receiving side decodes them.
        SimpleChannel.toClient = (player, bytes) -> SimpleChannel.receiveOnClient(wire = bytes);
        SimpleChannel.toServer = bytes -> SimpleChannel.receiveOnServer(null, wire = bytes);
        // Handlers pass their work to these executors; adding it to queued keeps it from running.
        SimpleChannel.serverThread = queued::add;
        SimpleChannel.clientThread = queued::add;
        ESNetwork.register();
    }

    @AfterEach
    void unhook() {
        SimpleChannel.toClient = savedToClient;
        SimpleChannel.toServer = savedToServer;
        SimpleChannel.serverThread = savedServerThread;
        SimpleChannel.clientThread = savedClientThread;
    }

    @Test
    void serverToClient() throws Exception {
        // A player without a server or connection is enough, since the toClient hook ignores the
        // player.
        ServerPlayer player = new ServerPlayer(null, null, new GameProfile(UUID.randomUUID(), "Alex"));
        FxPacket fx = roundTrip(new FxPacket(FxPacket.Kind.RESULTS, -42, "tier S"), p -> ESNetwork.toPlayer(player, p));
        assertEquals(FxPacket.Kind.RESULTS, fx.kind);
        // -42 here and -1 below check that negative numbers survive the encoding.
        assertEquals(-42, fx.arg);
        assertEquals("healer", roundTrip(new OpenSelectPacket(1, "healer"), p -> ESNetwork.toPlayer(player, p)).current);

        StatePacket s = new StatePacket();
        s.active = true;
        s.phase = 3;
        s.roundRemaining = -1;
        s.mapName = "Quarry";
        s.queue.add(new StatePacket.QueueRow("Alex", 2));
        // The flags are two bit masks OR-ed into one int, so the round trip must keep a combined
        // mask.
        s.seatList.add(new StatePacket.Seat("Bot 1", 1, 2, 7.5f, 20f, 2, -1, "runner",
                StatePacket.FLAG_STUNNED | StatePacket.FLAG_LOCKED, true, -1, 40, 10));
        s.cooldowns[3] = 60;
        s.stamina = 0.5f;
        s.exits.add(new StatePacket.Marker(1.5, 64, -3.25, "EXIT"));
        s.results.add("Survivors win");
        s.owned.add("runner");
        // Only seatList is compared directly; the other fields are covered by roundTrip's byte
        // comparison on resend.
        assertEquals(s.seatList, roundTrip(s, p -> ESNetwork.toPlayer(player, p)).seatList);
        assertFalse(roundTrip(StatePacket.inactive(), p -> ESNetwork.toPlayer(player, p)).active);

        assertEquals("hello", roundTrip(new ChatPacket(UUID.randomUUID(), "Alex", "hello"),
                p -> ESNetwork.toPlayer(player, p)).text);
        List<UUID> friends = List.of(UUID.randomUUID(), UUID.randomUUID());
        assertEquals(friends, roundTrip(SocialPacket.hello(friends), p -> ESNetwork.toPlayer(player, p)).friends);
    }

    @Test
    void clientToServer() throws Exception {
        assertEquals(2, roundTrip(new AbilityPacket(2), ESNetwork::toServer).key);
        assertEquals("runner", roundTrip(new BuyPacket("runner"), ESNetwork::toServer).characterId);
        assertTrue(roundTrip(new SelectCharacterPacket("runner", true), ESNetwork::toServer).lock);
        assertEquals("hi all", roundTrip(ChatPacket.say("hi all"), ESNetwork::toServer).text);
        UUID other = UUID.randomUUID();
        assertEquals(other, roundTrip(SocialPacket.of(SocialPacket.Kind.REQUEST, other, "Steve"), ESNetwork::toServer).other);
    }

    @Test
    void oneWayPacketFromTheWrongSideIsDropped() {
        // FxPacket and StatePacket go only to clients, so sending them to the server must leave
        // queued empty: no handler ran.
        ESNetwork.toServer(new FxPacket(FxPacket.Kind.OPEN_SHOP, 0, ""));
        ESNetwork.toServer(StatePacket.inactive());
        assertTrue(queued.isEmpty());
    }

    /**
     * Sends the packet, takes the decoded one from the work its handler queued, and checks that
     * sending that one puts the same bytes on the wire.
     */
    @SuppressWarnings("unchecked")
    private <T> T roundTrip(T sent, Consumer<Object> send) throws Exception {
        // Cleared so work left from an earlier packet can't be taken for this one's.
        queued.clear();
        send.accept(sent);
        // Kept because the resend below overwrites wire.
        byte[] first = wire;
        assertEquals(1, queued.size(), "the handler of " + sent.getClass().getSimpleName() + " ran");
        T got = null;
        Object work = queued.get(0);
        // The queued work keeps the decoded packet in one of its fields; scanning them for an
        // instance of the sent class finds it without knowing the handler's type.
        for (Field f : work.getClass().getDeclaredFields()) {
            f.setAccessible(true);
            if (sent.getClass().isInstance(f.get(work))) {
                got = (T) f.get(work);
            }
        }
        assertNotNull(got, "the queued work holds the packet");
        // A different object shows the packet was decoded, not passed through as the same
        // instance.
        assertNotSame(sent, got);
        send.accept(got);
        // Equal bytes serve as field-by-field equality, since a field lost or changed in decoding
        // would change the encoding.
        assertArrayEquals(first, wire);
        return got;
    }
}
