package com.selvinia.game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvinia.network.BuyPacket;
import com.selvinia.network.ESNetwork;

import java.nio.file.Path;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.simple.SimpleChannel;
import standin.TestServer;

/** J10: coins, owned characters and the killer queue outlive a restart on the same world folder. */
class SavedDataTest {

    @Test
    void survivesARestart(@TempDir Path dir) {
        UUID ann;
        Map<String, Integer> queue;
        Consumer<byte[]> savedToServer = SimpleChannel.toServer;
        try (TestServer s = new TestServer(dir)) {
            ServerPlayer p = s.join("Ann", false);
            ann = p.m_20148_();
            CoinData.get(s.server).add(ann, 800);
            // Ann buys Long Steve from her shop screen: the packet crosses the channel.
            SimpleChannel.toServer = bytes -> SimpleChannel.receiveOnServer(p, bytes);
            ESNetwork.toServer(new BuyPacket("long_steve"));
            assertTrue(CoinData.get(s.server).owns(ann, "long_steve"));
            // Select records the killer queue (Ann and four bots); the round is then called off.
            s.tick(1);
            s.run(null, "/es start");
            s.run(null, "/es end");
            queue = Map.copyOf(KillerQueueData.get(s.server).waits);
            assertEquals(5, queue.size());
        } finally {
            SimpleChannel.toServer = savedToServer;
        }
        try (TestServer s = new TestServer(dir)) {
            assertEquals(50, CoinData.get(s.server).coins(ann));
            assertTrue(CoinData.get(s.server).owns(ann, "long_steve"));
            assertEquals(queue, KillerQueueData.get(s.server).waits);
        }
    }
}
