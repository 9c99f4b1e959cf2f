package com.selvinia.game;

import com.selvinia.entity.BotEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.joml.Vector3f;

/**
 * Torch light in the arena.
 *
 * <p>Survivors carry a torch in the off hand, and a hunting killer gives off a brighter light.
 * The light is a placed {@link LightBlock} kept near the carrier, moved only once they have
 * moved far enough or the old one is old enough, and removed again when no longer needed.
 */
public final class TorchLight {

    /** Light level around a torch carrier. */
    public static final int LEVEL = 13;

    /** Light level around the killer during a round. */
    public static final int KILLER_LEVEL = 15;

    /**
     * One placed light per carrier UUID, with its dimension kept so removal finds the right level;
     * clear empties it.
     */
    private static final Map<UUID, Placed> LIGHTS = new HashMap<>();

    private record Placed(ResourceKey<Level> dimension, BlockPos pos, int tick) {
    }

    private TorchLight() {
    }

    /** Equip torches and keep each carrier's light placed. */
    public static void tick(MinecraftServer server) {
        if (server.m_129921_() % 2 != 0) return; // every other tick is plenty for a player walking

        GameManager game = GameManager.get(server);
        // A copy of the player list, so game bots still present can be appended.
        List<LivingEntity> people = new ArrayList<>(server.m_6846_().m_11314_());
        for (Participant p : game.participants()) {
            if (p.botEntity != null && !p.botEntity.m_213877_()) {
                people.add(p.botEntity);
            }
        }

        Set<UUID> lit = new HashSet<>();
        for (LivingEntity e : people) {
            if (!Arena.is(e.m_9236_()) || !e.m_6084_()) continue;
            equip(game, e);
            boolean killer = hunting(game, e);
            // A hunting killer is lit regardless; anyone else only while holding a torch in either
            // hand, after equip has run.
            if (!killer && !e.m_21206_().m_150930_(Items.f_42000_) && !e.m_21205_().m_150930_(Items.f_42000_)) {
                continue;
            }
            light(server, (ServerLevel) e.m_9236_(), e, killer ? KILLER_LEVEL : LEVEL);
            lit.add(e.m_20148_());
        }

        // Clear the light of anyone who is gone, died, or no longer lit.
        LIGHTS.entrySet().removeIf(entry -> {
            if (lit.contains(entry.getKey())) return false;
            remove(server, entry.getValue());
            return true;
        });
    }

    /** Whether this entity should hold a torch. Spectating players never do. */
    private static boolean carries(GameManager game, LivingEntity e) {
        if (e instanceof ServerPlayer sp && sp.m_5833_()) return false;
        Participant p = game.participant(e);
        // Outside selection and rounds, every player (but no bot) carries one.
        // During them, only in-play survivors do.
        boolean playing = p != null && (game.phase() == Phase.SELECT || game.phase() == Phase.ROUND);
        // Outside selection and rounds, every non-bot entity carries a torch, including players
        // who are not participants.
        if (!playing) return !(e instanceof BotEntity);
        return !p.isKiller() && p.vitals.inPlay();
    }

    /**
     * Puts a torch in the off hand of carriers and takes it from everyone else; a torch in a
     * player's main hand is cleared.
     */
    private static void equip(GameManager game, LivingEntity e) {
        boolean carry = carries(game, e);
        boolean hasTorch = e.m_21206_().m_150930_(Items.f_42000_);
        if (carry && !hasTorch) {
            e.m_8061_(EquipmentSlot.OFFHAND, new ItemStack(Items.f_42000_));
        } else if (!carry && hasTorch) {
            e.m_8061_(EquipmentSlot.OFFHAND, ItemStack.f_41583_);
        }
        // Players only; bots keep whatever is in their main hand.
        if (e instanceof ServerPlayer && e.m_21205_().m_150930_(Items.f_42000_)) {
            e.m_8061_(EquipmentSlot.MAINHAND, ItemStack.f_41583_);
        }
    }

    private static boolean hunting(GameManager game, LivingEntity e) {
        Participant p = game.participant(e);
        return p != null && p.isKiller() && game.phase() == Phase.ROUND;
    }

    /** Faint red particles around the killer. */
    private static final DustParticleOptions RED =
            new DustParticleOptions(new Vector3f(1.0f, 0.05f, 0.05f), 1.6f);

    private static void redGlow(ServerLevel level, LivingEntity e) {
        if (level.m_46467_() % 4 >= 2) return; // not every tick
        RandomSource random = level.m_213780_();
        for (int i = 0; i < 3; i++) {
            double angle = random.m_188500_() * Math.PI * 2;
            double radius = 0.8 + random.m_188500_() * 1.6;
            level.m_8767_(RED, e.m_20185_() + Math.cos(angle) * radius,
                    e.m_20186_() + random.m_188500_() * e.m_20206_(),
                    e.m_20189_() + Math.sin(angle) * radius, 1, 0.0, 0.02, 0.0, 0.0);
        }
    }

    private static void light(MinecraftServer server, ServerLevel level, LivingEntity e, int brightness) {
        BlockPos want = spot(level, e);
        Placed old = LIGHTS.get(e.m_20148_());
        int now = server.m_129921_();

        // Keep the current light while the carrier is within three blocks of it, or while it was
        // placed only moments ago, so it does not jump every step; a light block that another
        // carrier's move took away is placed again.
        if (old != null && want != null && old.dimension() == level.m_46472_()
                && level.m_8055_(old.pos()).m_60713_(Blocks.f_152480_)
                && (old.pos().m_123331_(want) <= 9 || now - old.tick() < 10)) {
            return;
        }
        if (old != null) {
            remove(server, old);
            LIGHTS.remove(e.m_20148_());
        }
        if (want != null) {
            // Never overwrite terrain: only ever place into air.
            if (level.m_8055_(want).m_60795_()) {
                level.m_7731_(want, Blocks.f_152480_.m_49966_().m_61124_(LightBlock.f_153657_, brightness), 3);
            }
            LIGHTS.put(e.m_20148_(), new Placed(level.m_46472_(), want, now));
        }
    }

    /** A free spot for the light: the head block first, then the feet. */
    private static @Nullable BlockPos spot(ServerLevel level, LivingEntity e) {
        BlockPos head = BlockPos.m_274561_(e.m_20185_(), e.m_20188_(), e.m_20189_());
        // open accepts air or an existing light block, so a carrier standing in their own light
        // keeps it.
        if (open(level.m_8055_(head))) return head;
        BlockPos feet = e.m_20183_();
        // Null means no light this pass; any old one has already been removed above.
        return open(level.m_8055_(feet)) ? feet : null;
    }

    private static boolean open(BlockState state) {
        return state.m_60795_() || state.m_60713_(Blocks.f_152480_);
    }

    private static void remove(MinecraftServer server, Placed placed) {
        ServerLevel level = server.m_129880_(placed.dimension());
        // An unloaded or unknown level is left untouched, while the callers still drop the entry.
        if (level == null || !level.m_46749_(placed.pos())) return;
        // Only a light block is cleared, so anything placed over the spot since is kept.
        if (level.m_8055_(placed.pos()).m_60713_(Blocks.f_152480_)) {
            level.m_7731_(placed.pos(), Blocks.f_50016_.m_49966_(), 3);
        }
    }

    /** Removes every placed light. */
    public static void clear(MinecraftServer server) {
        for (Placed placed : LIGHTS.values()) {
            remove(server, placed);
        }
        LIGHTS.clear();
    }
}
