/*
 * Forge event handlers that run the game each server tick and shield the arena dimension from
 * ordinary play. The end of each tick advances the Scheduler, then the GameManager of the current
 * server, then the arena world systems, in that order. Login, logout and respawn are passed to the
 * GameManager of the player's server. The other handlers cancel events in the arena: tossing the
 * arena item, damage to players and bots, attacks and interactions by restricted players, and
 * farmland trampling. A standing player's size also follows the played character's height.
 */
package com.selvinia.game;

import com.selvinia.character.GameCharacter;
import com.selvinia.command.ESCommands;
import com.selvinia.entity.BotEntity;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityEvent;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.server.ServerLifecycleHooks;

/** Forge event hooks that drive the game loop and keep the arena locked down. */
public final class GameEvents {

    private GameEvents() {}

    /** Drives the scheduler, the manager, then the arena world systems. */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Forge fires this event in both the START and END phases, so filtering to END runs the
        // game loop once per tick, after the world has ticked.
        if (event.phase != TickEvent.Phase.END) return;
        var server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        // Scheduler tasks that fall due this tick run before the manager and the world systems see
        // the tick.
        Scheduler.tick();
        GameManager.get(server).tick();
        TorchLight.tick(server);
        VoidFall.tick(server);
        ArenaSky.tick(server);
        AntiCheat.tick(server);
    }

    /** Clears the arena lighting, the game manager and pending tasks when the server stops. */
    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // The Scheduler's task list is static, so clearing it here keeps queued tasks from running
        // on a later server in the same process.
        TorchLight.clear(event.getServer());
        GameManager.shutdown();
        Scheduler.clear();
    }

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        ESCommands.register(event.getDispatcher());
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) GameManager.get(sp.f_8924_).onLogin(sp);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) GameManager.get(sp.f_8924_).onLogout(sp);
    }

    /** A respawned player is sent back to the lobby. */
    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) GameManager.get(sp.f_8924_).requestLobby(sp);
    }

    /** Leaving the arena dimension clears the body, the forced pose and the arena offhand item. */
    @SubscribeEvent
    public static void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        // Only a move out of the arena passes; arena-to-arena moves and moves between other
        // dimensions return here.
        if (!event.getFrom().equals(Arena.KEY) || event.getTo().equals(Arena.KEY)) return;
        GameManager.clearBody(sp);
        sp.setForcedPose(null);
        // The offhand is emptied only when it holds the arena item; any other offhand item is left
        // alone.
        if (sp.m_21206_().m_150930_(Items.f_42000_)) {
            sp.m_8061_(EquipmentSlot.OFFHAND, ItemStack.f_41583_);
        }
    }

    /** The arena item can't be tossed while in the arena. */
    @SubscribeEvent
    public static void onToss(ItemTossEvent event) {
        if (Arena.is(event.getPlayer().m_9236_()) && event.getEntity().m_32055_().m_150930_(Items.f_42000_)) {
            event.setCanceled(true);
        }
    }

    /** Scales a standing player's collision box and eye height to the played character's height. */
    @SubscribeEvent
    public static void onEntitySize(EntityEvent.Size event) {
        if (!(event.getEntity() instanceof Player player)) return;
        // Crouching, swimming and other poses keep their vanilla size.
        if (event.getPose() != Pose.STANDING) return;
        GameCharacter character = GameManager.playedCharacter(player);
        // A height within 0.01 of 1.8 counts as default and is left unchanged, so 1.805 is skipped
        // while 1.5 is applied.
        if (character == null || Math.abs(character.height - 1.8F) < 0.01F) return;
        // The width from the event's size is kept and only the height is replaced; for height 1.5
        // the eye height becomes 1.5 × 0.9 = 1.35.
        event.setNewSize(EntityDimensions.m_20395_(
                event.getNewSize().f_20377_, character.height));
        event.setNewEyeHeight(character.height * 0.9F);
    }

    /** In the arena, players and bots take only the two exempt damage types; any other damage is cancelled. */
    @SubscribeEvent
    public static void onLivingAttack(LivingAttackEvent event) {
        LivingEntity victim = event.getEntity();
        // Client-side copies and entities outside the arena take damage as normal.
        if (victim.m_9236_().f_46443_ || !Arena.is(victim.m_9236_())) return;
        DamageSource source = event.getSource();
        // The two exempt types return before the victim check, so they reach every entity in the
        // arena.
        if (source.m_276093_(DamageTypes.f_286979_) || source.m_276093_(DamageTypes.f_268724_)) return;
        // Living entities in the arena that are neither players nor bots still take every kind of
        // damage.
        if (victim instanceof Player || victim instanceof BotEntity) {
            event.setCanceled(true);
        }
    }


    @SubscribeEvent
    public static void onAttackEntity(AttackEntityEvent event) {
        // Each of the five attack and interaction handlers cancels through the same restricted()
        // check.
        if (restricted(event.getEntity())) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        if (restricted(event.getEntity())) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (restricted(event.getEntity())) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        if (restricted(event.getEntity())) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onLeftClickBlock(PlayerInteractEvent.LeftClickBlock event) {
        if (restricted(event.getEntity())) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onTrample(BlockEvent.FarmlandTrampleEvent event) {
        // getLevel() gives a level accessor, so only a real Level can be tested against the arena.
        if (event.getLevel() instanceof Level w && Arena.is(w)) event.setCanceled(true);
    }

    /** Server-side players in the arena, unless exempt, may not attack or interact. */
    private static boolean restricted(Player player) {
        // The client-side test comes first, so the arena and exemption checks only ever run for
        // server-side players.
        return !player.m_9236_().f_46443_
                && Arena.is(player.m_9236_())
                && !player.m_7500_();
    }
}
