package com.selvinia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvinia.entity.BotEntity;
import com.selvinia.game.GameManager;
import com.selvinia.network.FxPacket;
import com.selvinia.reg.ESEntities;
import com.selvinia.reg.ESSounds;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;
import standin.TestServer;

/** J1: loading the mod builds its registries, attributes, server config, event handlers and channel. */
class LoadTest {

    @Test
    void loadsOnADedicatedServer(@TempDir Path dir) {
        try (TestServer s = new TestServer(dir)) {
            // Registries: the bot, the two projectiles and six sounds, under the mod's ids.
            for (RegistryObject<?> o : List.of(ESEntities.BOT, ESEntities.GRAVEL, ESEntities.PICKAXE))
                assertSame(o.get(), ForgeRegistries.ENTITY_TYPES.getValue(o.getId()));
            for (RegistryObject<?> o : List.of(ESSounds.CHASE, ESSounds.KILLER_NEAR, ESSounds.AMBIENT,
                    ESSounds.LAST_STAND, ESSounds.INTERMISSION, ESSounds.END))
                assertSame(o.get(), ForgeRegistries.SOUND_EVENTS.getValue(o.getId()));
            // Attributes: a bot made from the registered type has the mod's values.
            BotEntity bot = ESEntities.BOT.get().m_20615_(s.server.m_129783_());
            assertEquals(80.0, bot.m_21133_(Attributes.f_22277_));
            assertEquals(BotEntity.BASE_SPEED, bot.m_21133_(Attributes.f_22279_), 1e-9);
            // The server config file is written into the world.
            assertTrue(Files.isRegularFile(dir.resolve("world/serverconfig/selvinia-server.toml")));
            // Handlers: the game ticks with the server (GameEvents); OnlineServer turns a player's
            // commands away on a dedicated server; the console's run, and the channel carries them.
            s.tick(1);
            assertNotNull(GameManager.current());
            ServerPlayer ann = s.join("Ann", true);
            assertEquals(0, s.run(ann, "/es debug camera 2"));
            assertTrue(s.lines(ann).contains("Commands are off in online games."));
            assertEquals(1, s.run(null, "/selvinia debug camera 1"));
            assertEquals(FxPacket.Kind.CAMERA, s.fx(ann).get(s.fx(ann).size() - 1).kind);
        }
    }
}
