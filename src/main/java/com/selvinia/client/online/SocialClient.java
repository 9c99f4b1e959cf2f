package com.selvinia.client.online;

import com.selvinia.network.ESNetwork;
import com.selvinia.network.SocialPacket;
import com.selvinia.online.SocialStore;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;

/**
 * Client side of online friend requests, unfriending and blocking.
 */
public final class SocialClient {
    private SocialClient() {}

    /** Requests waiting on us: who, and the name we last saw for them. */
    public static final Map<UUID, String> incoming = new LinkedHashMap<>();
    /** People we asked, whose answer has not come back yet. */
    public static final Set<UUID> outgoing = new HashSet<>();

    public static void receive(SocialPacket p) {
        switch (p.kind) {
            case REQUEST -> {
                // Requests from blocked people or existing friends are dropped silently. They
                // never reach incoming or the chat log.
                if (SocialStore.isBlocked(p.other) || SocialStore.isFriend(p.other)) return;
                incoming.put(p.other, p.name);
                ChatLog.info(p.name + " wants to be friends. Press N to answer.", ChatFormatting.GOLD);
            }
            // A confirmed friendship clears the pending entry in both directions.
            case FRIENDED -> {
                SocialStore.addFriend(p.other, p.name);
                incoming.remove(p.other);
                outgoing.remove(p.other);
                ChatLog.info("You and " + p.name + " are now friends.", ChatFormatting.GREEN);
            }
            case REMOVE -> SocialStore.removeFriend(p.other);
            case DECLINE -> {
                outgoing.remove(p.other);
                ChatLog.info(p.name + " said no to your friend request.", ChatFormatting.GRAY);
            }
            default -> {}
        }
    }

    /**
     * The outgoing entry is marked before sending. In this class it is cleared only by FRIENDED,
     * DECLINE, block or clear.
     */
    public static void request(UUID id) {
        outgoing.add(id);
        ESNetwork.toServer(SocialPacket.of(SocialPacket.Kind.REQUEST, id, ""));
    }

    /**
     * Only the local request is dropped. The friend is stored when FRIENDED comes back.
     */
    public static void accept(UUID id) {
        incoming.remove(id);
        ESNetwork.toServer(SocialPacket.of(SocialPacket.Kind.ACCEPT, id, ""));
    }

    public static void decline(UUID id) {
        incoming.remove(id);
        ESNetwork.toServer(SocialPacket.of(SocialPacket.Kind.DECLINE, id, ""));
    }

    public static void unfriend(UUID id) {
        SocialStore.removeFriend(id);
        ESNetwork.toServer(SocialPacket.of(SocialPacket.Kind.REMOVE, id, ""));
    }

    /**
     * Blocking is only ever one-sided: the block itself is never sent.
     * A block also drops any friendship or pending request.
     */
    public static void block(UUID id, String name) {
        // Both checks read the state before SocialStore.block runs. That is why the store is
        // changed last.
        if (SocialStore.isFriend(id)) {
            ESNetwork.toServer(SocialPacket.of(SocialPacket.Kind.REMOVE, id, ""));
        }
        // Only a request that was actually pending gets an explicit DECLINE sent back. Our own
        // outgoing request is just forgotten locally.
        if (incoming.remove(id) != null) {
            ESNetwork.toServer(SocialPacket.of(SocialPacket.Kind.DECLINE, id, ""));
        }
        outgoing.remove(id);
        SocialStore.block(id, name);
    }

    public static void unblock(UUID id) {
        SocialStore.unblock(id);
    }

    /** Sends our friend list to the server. */
    public static void hello() {
        ESNetwork.toServer(SocialPacket.hello(new ArrayList<>(SocialStore.friends())));
    }

    /**
     * Only pending requests are cleared; friends and blocks in SocialStore stay.
     */
    public static void clear() {
        incoming.clear();
        outgoing.clear();
    }
}
