/*
 * Checks the arena's rules by passing damage sources straight to a player and a bot, and by
 * posting Forge events on the global bus, where a true result from post means a listener cancelled
 * the event. Each refusal is first asserted in the arena and then undone, by switching to creative
 * or by moving the player to the overworld, so a rule that ignored mode or level would fail. The
 * last part plays a short round with a forced killer to read the hitbox that a chosen character
 * gives.
 */
package com.selvinia.game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvinia.entity.BotEntity;
import com.selvinia.reg.ESEntities;

import java.nio.file.Path;
import java.util.List;
import java.util.function.Function;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.eventbus.api.Event;
import standin.TestServer;

/**
 * J7: in the arena only kill and void damage reach players and bots; players (unless creative) can't
 * attack, interact or trample; the torch can't be tossed; a player's box follows the character's height.
 */
class ArenaRulesTest {
    /**
     * Built from a bare type name; the arena must block this source, and passing it again outside
     * the arena shows that the block depends on the level.
     */
    private static final DamageSource FALL = new DamageSource(new DamageType("fall"));

    @Test
    void arenaRules(@TempDir Path dir) {
        try (TestServer s = new TestServer(dir)) {
            ServerPlayer ann = s.join("Ann", false);
            s.tick(1);
            ServerLevel arena = Arena.level(s.server), overworld = s.server.m_129783_();
            BotEntity bot = ESEntities.BOT.get().m_20615_(arena);
            bot.m_6034_(0.5, 70, -990.5);
            // The bot is added to the arena level, so both kinds of target face the damage filter
            // in the same world.
            arena.m_7967_(bot);

            // Damage filter.
            assertFalse(ann.m_6469_(FALL, 5));
            assertFalse(bot.m_6469_(FALL, 5));
            // The sources taken from each entity's own source set must still get through, which
            // shows the filter lets some damage pass rather than blocking all of it.
            assertTrue(ann.m_6469_(ann.m_269291_().m_287172_(), 1));
            assertTrue(bot.m_6469_(bot.m_269291_().m_286105_(), 1));

            // Attack, interact, trample and torch toss are refused in the arena only; creative may.
            List<Function<Player, Event>> acts = List.of(p -> new AttackEntityEvent(p, bot),
                    PlayerInteractEvent.RightClickItem::new, PlayerInteractEvent.RightClickBlock::new,
                    PlayerInteractEvent.EntityInteract::new, PlayerInteractEvent.LeftClickBlock::new);
            // Each act must be cancelled for an adventure-mode player in the arena.
            for (Function<Player, Event> act : acts) assertTrue(MinecraftForge.EVENT_BUS.post(act.apply(ann)));
            assertTrue(MinecraftForge.EVENT_BUS.post(new BlockEvent.FarmlandTrampleEvent(arena)));
            // The same trample event is cancelled in the arena level and let through in the
            // overworld.
            assertFalse(MinecraftForge.EVENT_BUS.post(new BlockEvent.FarmlandTrampleEvent(overworld)));
            assertTrue(MinecraftForge.EVENT_BUS.post(toss(ann, Items.f_42000_)));
            ann.m_143403_(GameType.CREATIVE);
            // Switching to creative must lift every act rule for the same player in the same
            // level.
            for (Function<Player, Event> act : acts) assertFalse(MinecraftForge.EVENT_BUS.post(act.apply(ann)));
            ann.m_143403_(GameType.ADVENTURE);
            // After returning to adventure and a few ticks, Ann is moved out, and the checks that
            // follow show that fall damage, the toss and every act are allowed outside the arena.
            s.tick(11);
            ann.m_8999_(overworld, 0.5, 64, 0.5, 0, 0);
            assertTrue(ann.m_6469_(FALL, 1));
            assertFalse(MinecraftForge.EVENT_BUS.post(toss(ann, Items.f_42000_)));
            for (Function<Player, Event> act : acts) assertFalse(MinecraftForge.EVENT_BUS.post(act.apply(ann)));

            // Hitbox: Ann, killer as Long Steve (3.2 tall), eyes at 90%.
            CoinData.get(s.server).add(ann.m_20148_(), 750);
            // Adding 750 and then buying for 750 leaves Ann owning Long Steve with no coins, so
            // she may pick that character during select.
            CoinData.get(s.server).buy(ann.m_20148_(), "long_steve", 750);
            GameManager g = GameManager.get(s.server);
            s.fastTimers();
            // Forcing Ann as killer means the hitbox read below belongs to a killer's character.
            s.run(null, "/es debug forcekiller Ann");
            s.tickUntil(() -> g.phase() == Phase.SELECT, 100);
            g.selectCharacter(ann, "long_steve", true);
            s.tickUntil(() -> g.phase() == Phase.ROUND, 200);
            s.tick(1);
            assertEquals(3.2f, ann.m_20206_(), 1e-4);
            // With a height of 3.2 and eyes at 90%, the eyes sit 3.2 × 0.9 = 2.88 above the feet.
            assertEquals(2.88, ann.m_20188_() - ann.m_20186_(), 1e-4);
        }
    }

    /**
     * Wraps a one-item stack in an item entity built from the player's own values and posts
     * nothing itself, so the caller's post decides the result in either level.
     */
    private static ItemTossEvent toss(ServerPlayer p, net.minecraft.world.item.Item item) {
        return new ItemTossEvent(new ItemEntity(p.m_9236_(), p.m_20185_(), p.m_20186_(), p.m_20189_(), new ItemStack(item)), p);
    }
}
