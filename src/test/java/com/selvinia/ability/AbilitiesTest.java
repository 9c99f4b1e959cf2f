/*
 * Runs a real round on a test server with Ann and one bot, fires each ability through the network
 * path and checks its effects. start drives the lobby into a round with Ann as the chosen
 * character and builds a platform at height y. It also hooks SimpleChannel.toServer so that a
 * packet Ann sends is handled at once by the server. Before each ability, place stands Ann and the
 * bot at a set distance and snapshots hp and stuns, then the switch checks that ability's effect.
 * A second test reads the bot's private brain fields through reflection to time a sight check.
 */
package com.selvinia.ability;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvinia.character.Characters;
import com.selvinia.character.GameCharacter;
import com.selvinia.entity.BotEntity;
import com.selvinia.game.AbilityKey;
import com.selvinia.game.Arena;
import com.selvinia.game.CoinData;
import com.selvinia.game.GameManager;
import com.selvinia.game.KillerQueueData;
import com.selvinia.game.Participant;
import com.selvinia.game.Phase;
import com.selvinia.game.Role;
import com.selvinia.game.Tuning;
import com.selvinia.network.AbilityPacket;
import com.selvinia.network.ESNetwork;
import com.selvinia.network.FxPacket;

import java.nio.file.Path;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.network.simple.SimpleChannel;
import standin.TestServer;

/**
 * J6: Ann plays each character in a two-seat round against one bot, on a platform above the map, and
 * uses each of its abilities through AbilityPacket (the bot set in front of her first): each does what
 * its code says and starts its cooldown. The gravel and pickaxe are thrown and hit.
 */
class AbilitiesTest {
    /**
     * These fields are shared by start, place, use and last, and are reset by each test run.
     */
    private TestServer s;
    private GameManager g;
    private ServerPlayer ann;
    private Participant me, other;
    private LivingEntity bot;
    /**
     * The height Ann and the bot stand at, one block above the platform.
     */
    private double y;

    @ParameterizedTest
    @ValueSource(strings = {"evil_steve", "long_steve", "steve", "alex", "fighter", "healer"})
    void abilities(String id, @TempDir Path dir) {
        // start replaces this static hook, so it is saved here and put back in finally; otherwise
        // later tests would keep routing through an old server.
        Consumer<byte[]> savedToServer = SimpleChannel.toServer;
        try (TestServer server = new TestServer(dir)) {
            s = server;
            GameCharacter c = Characters.get(id);
            start(c);
            for (Ability a : c.abilities) {
                // Distance in blocks from Ann to the bot along +z. Throws and flares get 4, grab
                // 5, long_reach 3.5, and every other ability 2.
                double d = switch (a.id()) {
                    case "pickaxe_throw", "dirt_throw", "flare" -> 4.0;
                    case "grab" -> 5.0;
                    case "long_reach" -> 3.5;
                    default -> 2.0;
                };
                place(ann, 0);
                place(bot, d);
                // Taken before the ability fires, so each effect below is measured from this
                // point.
                double hp = other.vitals.hp;
                int stuns = me.stuns;
                use(a.key());
                // The cooldown is stored per ability key, indexed by the key's ordinal.
                assertEquals(a.cooldownTicks(), me.cooldowns[a.key().ordinal()], a.id() + " cooldown");
                switch (a.id()) {
                    case "slash", "long_reach" -> assertEquals(hp - (a.id().equals("slash") ? Tuning.slashDamage
                            : Tuning.longReachDamage), other.vitals.hp, 1e-6, a.id());
                    case "lunge" -> {
                        assertTrue(me.lungeTicks > 0 && ann.m_20184_().f_82480_ > 0.3);
                        // The lunge hit lands over later ticks, so the test ticks until hp drops,
                        // for up to 12 ticks.
                        s.tickUntil(() -> other.vitals.hp < hp, 12);
                        assertEquals(hp - Tuning.lungeDamage, other.vitals.hp, 1e-6);
                    }
                    case "pickaxe_throw" -> {
                        s.tickUntil(() -> other.vitals.hp < hp, 10);
                        assertEquals(hp - Tuning.pickaxeDamage, other.vitals.hp, 1e-6);
                        assertNotNull(bot.m_21124_(MobEffects.f_19597_));
                    }
                    case "i_see_you", "overlook" -> {
                        assertTrue(me.revealTicks > 0);
                        assertEquals(FxPacket.Kind.REVEAL, last().kind);
                        if (a.id().equals("overlook")) assertNotNull(bot.m_21124_(MobEffects.f_19597_));
                    }
                    case "stomp" -> {
                        assertEquals(hp - Tuning.stompDamage, other.vitals.hp, 1e-6);
                        assertNotNull(bot.m_21124_(MobEffects.f_19597_));
                    }
                    case "grab" -> {
                        assertEquals(hp - Tuning.grabDamage, other.vitals.hp, 1e-6);
                        assertTrue(bot.m_20184_().f_82481_ < -0.2, "pulled towards Ann");
                    }
                    case "shield_block", "diamond_parry" -> {
                        // The raised shield lasts Tuning.ticks(shieldWindowSeconds) ticks.
                        assertEquals(Tuning.ticks(Tuning.shieldWindowSeconds), me.vitals.shieldTicks);
                        // The killer's slash on the raised shield is parried: no damage, the killer stunned.
                        double mine = me.vitals.hp;
                        // The stun is cleared so the bot's own PRIMARY ability can fire. The bot
                        // is placed at z 2.5 facing yaw 180, which points it at Ann.
                        other.vitals.stunTicks = 0;
                        bot.m_7678_(0.5, y, 2.5, 180, 0);
                        assertTrue(g.useAbility(other, AbilityKey.PRIMARY));
                        assertEquals(mine, me.vitals.hp);
                        assertTrue(other.vitals.stunTicks > 0 && me.vitals.shieldTicks == 0);
                    }
                    case "dirt_throw" -> {
                        s.tickUntil(() -> me.stuns > stuns, 10);
                        assertTrue(other.blindTicks > 0 && other.vitals.stunTicks > 0);
                    }
                    case "shove", "sword_swing" -> {
                        assertEquals(stuns + 1, me.stuns);
                        assertTrue(bot.m_20184_().f_82481_ > 0.3, "knocked away");
                    }
                    case "flare" -> assertEquals(Tuning.ticks(Tuning.flareSeconds), other.blindTicks);
                    case "double_jump" -> assertEquals(Tuning.doubleJumpVelocity, ann.m_20184_().f_82480_, 1e-6);
                    case "heal" -> {
                        me.vitals.hp = 50;
                        me.healLastHp = 50;
                        s.tick(20);
                        // Healing is spread evenly over the heal time. For example, with
                        // healAmount 40 over 100 ticks, 20 ticks restore 8, taking hp from 50 to
                        // 58.
                        assertEquals(50 + Tuning.healAmount / Tuning.ticks(Tuning.healSeconds) * 20, me.vitals.hp, 1e-6);
                    }
                    // Any ability a character gains without a case here fails the test, so new
                    // abilities must be added to this switch.
                    default -> throw new AssertionError("untested ability " + a.id());
                }
                // On cooldown it can't be used again.
                int cd = me.cooldowns[a.key().ordinal()];
                // A second use during cooldown is refused and leaves the cooldown unchanged.
                assertFalse(g.useAbility(me, a.key()));
                assertEquals(cd, me.cooldowns[a.key().ordinal()]);
            }
        } finally {
            SimpleChannel.toServer = savedToServer;
        }
    }

    /** J5: the survivor bot saw Ann (the killer) at its last sight check, and she is gone before the next. */
    @Test
    void survivorBotLosesTheKillerItSaw(@TempDir Path dir) throws ReflectiveOperationException {
        Consumer<byte[]> savedToServer = SimpleChannel.toServer;
        try (TestServer server = new TestServer(dir)) {
            s = server;
            start(Characters.EVIL_STEVE);
            place(ann, 0);
            place(bot, 3);
            // The wait ends just after a sight check in which the bot's brain reports seeing Ann.
            // Moving her on the very next line means the bot's later checks cannot see her.
            s.tickUntil(() -> (Boolean) brainField("sees") && (Integer) brainField("sightCheck") == 4, 20);
            ann.m_8999_(s.server.m_129783_(), 0.5, 64, 0.5, 0, 0);
            s.tick(2);
            assertEquals(Phase.RESULTS, g.phase(), "the round ends without the killer");
        } finally {
            SimpleChannel.toServer = savedToServer;
        }
    }

    /** A field of the bot's brain, read as it was left by the bot's last tick. */
    private Object brainField(String name) {
        try {
            // Reads the private field brain from BotEntity, then the named field from the brain's
            // own class. A reflection failure becomes an AssertionError so the test fails with its
            // cause.
            java.lang.reflect.Field f = BotEntity.class.getDeclaredField("brain");
            f.setAccessible(true);
            Object brain = f.get(bot);
            java.lang.reflect.Field field = brain.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(brain);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** A two-seat round with Ann as c (the other seat a bot, held if it is the killer), on a platform. */
    private void start(GameCharacter c) {
        ann = s.join("Ann", false);
        g = GameManager.get(s.server);
        s.fastTimers();
        // Two seats: Ann and the single bot, bot:1.
        s.run(null, "/es tune playersPerRound 2");
        boolean killer = c.role == Role.KILLER;
        // A killer release of 0 lets Ann act as killer at once. Otherwise 600 seconds keeps the
        // bot killer held for the whole test.
        s.run(null, "/es tune killerReleaseSeconds " + (killer ? 0 : 600));
        if (killer) s.run(null, "/es debug forcekiller Ann");
        else KillerQueueData.get(s.server).waits.put("bot:1", 9);
        // Adding exactly the price and then buying leaves a paid character owned, so the selection
        // below is accepted.
        if (!c.free()) CoinData.get(s.server).add(ann.m_20148_(), c.price);
        if (!c.free()) CoinData.get(s.server).buy(ann.m_20148_(), c.id, c.price);
        // The phase waits allow up to 100 ticks to reach selection and 200 to reach the round. The
        // extra tick afterwards lets the round's first tick run before participants are read.
        s.tickUntil(() -> g.phase() == Phase.SELECT, 100);
        g.selectCharacter(ann, c.id, true);
        s.tickUntil(() -> g.phase() == Phase.ROUND, 200);
        s.tick(1);
        me = g.participant(ann);
        other = g.participant("bot:1");
        bot = other.entity(s.server);
        // A healer takes full damage (the fighter takes half) and has no shield or stun to answer with.
        if (killer) other.characterId = Characters.HEALER.id;
        assertEquals(c.id, me.characterId);
        ServerLevel arena = Arena.level(s.server);
        // The platform is 60 blocks above the map origin, and its blocks are set one below y so
        // entities stand at y.
        y = g.mapOrigin().m_123342_() + 60;
        // A 17 by 17 floor from -8 to 8 on x and z, which covers every test distance.
        for (int x = -8; x <= 8; x++) for (int z = -8; z <= 8; z++)
            arena.m_7731_(new BlockPos(x, (int) y - 1, z), Blocks.f_50493_.m_49966_(), 3);
        // Bytes Ann's client would send go straight into the server's receive as if from Ann, so
        // use() is handled without a real connection.
        SimpleChannel.toServer = bytes -> SimpleChannel.receiveOnServer(ann, bytes);
    }

    /** Stands e at (0.5, y, 0.5 + dz), still, Ann facing +z and the bot facing her. */
    private void place(LivingEntity e, double dz) {
        // Yaw 0 faces +z and yaw 180 faces -z, so Ann at dz 0 faces the bot ahead of her and the
        // bot faces back. Velocity is zeroed so leftover motion does not carry into the next
        // ability.
        e.m_7678_(0.5, y, 0.5 + dz, dz == 0 ? 0 : 180, 0);
        e.m_20256_(net.minecraft.world.phys.Vec3.f_82478_);
    }

    private void use(AbilityKey key) {
        // The key's ordinal is what the packet carries to identify the ability.
        ESNetwork.toServer(new AbilityPacket(key.ordinal()));
    }

    private FxPacket last() {
        // The most recent FX packet sent to Ann.
        return s.fx(ann).get(s.fx(ann).size() - 1);
    }
}
