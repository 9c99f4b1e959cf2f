package com.selvinia.game;

import com.selvinia.map.MapLayout;

import java.util.ArrayList;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

/**
 * Keeps every participant on the map while a floating map is in play.
 *
 * <p>Whoever falls below the map is put back at a spawn point: the killer at the
 * killer spawn with no penalty, a survivor at a random survivor spawn with
 * {@link Tuning#fallDamage} taken.</p>
 */
public final class VoidFall {

    private VoidFall() {
    }

    public static void tick(MinecraftServer server) {
        GameManager game = GameManager.current();
        // Only acts while a round is running.
        if (game == null || game.phase() != Phase.ROUND) {
            return;
        }
        MapLayout layout = game.layout();
        // The random spawn choice below needs at least one survivor spawn.
        if (layout == null || !layout.floating || layout.survivorSpawns.isEmpty()) {
            return;
        }
        // Anything more than three blocks under the map origin counts as fallen.
        double floorY = game.mapOrigin().m_123342_() - 3;
        // Loops over a copy, so the down and kill callbacks below can change the participant list
        // without disturbing the loop.
        for (Participant p : new ArrayList<>(game.participants())) {
            // The killer is always checked. A downed survivor is still moved back, but damage()
            // ignores anyone not ALIVE, so the fall costs it nothing.
            if (!p.isKiller() && !p.vitals.inPlay()) {
                continue;
            }
            LivingEntity e = p.entity(server);
            if (e == null || !Arena.is(e.m_9236_()) || e.m_20186_() >= floorY) {
                continue;
            }
            if (e instanceof ServerPlayer sp && sp.m_5833_()) {
                continue; // spectators are left alone
            }
            int[] spawn = p.isKiller() ? layout.killerSpawn
                    : layout.survivorSpawns.get(e.m_217043_().m_188503_(layout.survivorSpawns.size()));
            Vec3 dest = Arena.feet(game.mapOrigin(), spawn[0], spawn[1]);
            e.f_19789_ = 0.0F;
            e.m_20256_(Vec3.f_82478_);
            if (e instanceof ServerPlayer sp) {
                sp.m_8999_(sp.m_284548_(), dest.f_82479_, dest.f_82480_, dest.f_82481_, sp.m_146908_(),
                        sp.m_146909_());
            } else {
                e.m_6021_(dest.f_82479_, dest.f_82480_, dest.f_82481_);
                if (e instanceof Mob mob) {
                    mob.m_21573_().m_26573_();
                }
            }
            if (p.isKiller()) {
                // The killer takes no damage from a fall.
                game.log("fall: " + p.name + " fell off and went back to the start");
                if (e instanceof ServerPlayer sp) {
                    sp.m_5661_(Component.m_237113_("You fell -- back to your start.")
                            .m_130940_(ChatFormatting.GRAY), true);
                }
                continue;
            }
            // Returns IGNORED while the survivor is still invulnerable after a revive; then there
            // is no down and no kill.
            HitOutcome out = p.vitals.damage(Tuning.fallDamage);
            game.log("fall: " + p.name + " fell off -> " + out);
            if (e instanceof ServerPlayer sp) {
                sp.m_5661_(Component.m_237113_("You fell! -" + (int) Tuning.fallDamage + " health")
                        .m_130940_(ChatFormatting.RED), true);
            }
            if (out == HitOutcome.DOWNED) {
                // No attacker caused the down, so null is passed.
                game.onDowned(p, null);
            } else if (out == HitOutcome.KILLED) {
                game.onKilled(p, "a fall");
            }
        }
    }
}
