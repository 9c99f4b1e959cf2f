package com.selvinia.game;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvinia.entity.BotEntity;
import com.selvinia.reg.ESEntities;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.TestServer;

/** Combat's parry and stun, on bots seated in a sandbox game the way the self test seats them. */
class CombatTest {

    @TempDir
    Path dir;

    @Test
    void aRaisedShieldParriesAndAMeleeParryStunsTheKiller() {
        try (TestServer s = new TestServer(dir)) {
            s.tick(1);
            GameManager game = GameManager.sandbox(s.server);
            ServerLevel level = Arena.level(s.server);
            Participant killer = seat(game, level, 1, Role.KILLER, "evil_steve", 0);
            Participant steve = seat(game, level, 2, Role.SURVIVOR, "steve", 2);
            Participant fighter = seat(game, level, 3, Role.SURVIVOR, "fighter", -2);
            Participant alex = seat(game, level, 4, Role.SURVIVOR, "alex", 4);
            LivingEntity k = killer.entity(s.server);

            // Steve's shield takes a slash: no damage, the shield is used up, the killer is stunned
            // and cannot act, and Steve is credited.
            assertTrue(game.useAbility(steve, AbilityKey.ABILITY_1));
            assertEquals(HitOutcome.PARRIED, Combat.hitSurvivor(game, killer, k, steve, 25, "slash", true));
            assertEquals(100, steve.vitals.hp);
            assertEquals(0, steve.vitals.shieldTicks);
            assertEquals(Tuning.ticks(Tuning.shieldStunSeconds), killer.vitals.stunTicks);
            assertFalse(game.useAbility(killer, AbilityKey.PRIMARY), "a stunned killer cannot attack");
            assertEquals(1, steve.stuns);
            assertEquals(Tuning.pointsPerStun, steve.points);
            assertEquals(HitOutcome.HURT, Combat.hitSurvivor(game, killer, k, steve, 25, "slash", true));
            assertEquals(75, steve.vitals.hp);

            // A thrown hit into a raised shield is blocked but stuns nobody.
            killer.vitals.stunTicks = 0;
            steve.vitals.shieldTicks = 5;
            assertEquals(HitOutcome.PARRIED, Combat.hitSurvivor(game, killer, k, steve, 25, "pickaxe", false));
            assertEquals(0, killer.vitals.stunTicks);
            assertEquals(75, steve.vitals.hp);

            // Diamond Steve's parry stuns for its own time; unshielded he takes scaled damage.
            assertTrue(game.useAbility(fighter, AbilityKey.ABILITY_2));
            assertEquals(HitOutcome.PARRIED, Combat.hitSurvivor(game, killer, k, fighter, 25, "slash", true));
            int parried = Tuning.ticks(Tuning.diamondParryStunSeconds);
            assertEquals(parried, killer.vitals.stunTicks);
            assertEquals(HitOutcome.HURT, Combat.hitSurvivor(game, killer, k, fighter, 20, "slash", true));
            assertEquals(100 - 20 * Tuning.diamondSteveDamageTaken, fighter.vitals.hp);

            // A shorter stun never cuts a longer one; no ticks, or a survivor as target, does nothing.
            Combat.stunKiller(game, killer, k, 10, "shove", null);
            Combat.stunKiller(game, killer, k, 0, "shove", null);
            assertEquals(parried, killer.vitals.stunTicks);
            Combat.stunKiller(game, alex, alex.entity(s.server), 100, "shove", null);
            assertEquals(0, alex.vitals.stunTicks);

            // Last stand: with one survivor left in play, a stun that survivor lands lasts longer;
            // an uncredited stun does not.
            steve.vitals.kill();
            fighter.vitals.kill();
            assertTrue(game.lastStand());
            killer.vitals.stunTicks = 0;
            Combat.stunKiller(game, killer, k, 40, "shove", alex);
            assertEquals((int) Math.round(40 * Tuning.lastStandStunMultiplier), killer.vitals.stunTicks);
            killer.vitals.stunTicks = 0;
            Combat.stunKiller(game, killer, k, 40, "command", null);
            assertEquals(40, killer.vitals.stunTicks);
        }
    }

    private static Participant seat(GameManager game, ServerLevel level, int n, Role role, String character, int z) {
        Participant p = Participant.bot(n);
        p.role = role;
        p.characterId = character;
        p.resetForRound();
        BotEntity bot = ESEntities.BOT.get().m_20615_(level);
        bot.setup(game, p.key, p.role, p.characterId, p.skill);
        BlockPos o = Arena.TEST_ORIGIN;
        bot.m_7678_(o.m_123341_() + 0.5, o.m_123342_() + 1, o.m_123343_() + z + 0.5, 0, 0);
        level.m_7967_(bot);
        p.botEntity = bot;
        game.addSandboxParticipant(p);
        return p;
    }
}
