package com.selvinia.client;

import com.selvinia.SelviNia;
import com.selvinia.ability.Ability;
import com.selvinia.character.Characters;
import com.selvinia.character.GameCharacter;
import com.selvinia.client.online.ChatInputScreen;
import com.selvinia.client.online.ChatLog;
import com.selvinia.client.online.ChatMirror;
import com.selvinia.client.online.EvilTitleScreen;
import com.selvinia.client.online.HostService;
import com.selvinia.client.online.Menus;
import com.selvinia.client.online.PlayersScreen;
import com.selvinia.client.online.SocialClient;
import com.selvinia.client.render.ClientAnimations;
import com.selvinia.client.render.HeldSwordLayer;
import com.selvinia.client.render.PlayerSkins;
import com.selvinia.game.AbilityKey;
import com.selvinia.game.Arena;
import com.selvinia.game.LifeState;
import com.selvinia.game.Role;
import com.selvinia.network.AbilityPacket;
import com.selvinia.network.ESNetwork;
import com.selvinia.network.StatePacket;
import com.selvinia.online.LocalLaunch;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.screens.ChatScreen;
import net.minecraft.client.gui.screens.ConnectScreen;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientChatReceivedEvent;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.RenderArmEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.RenderPlayerEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.client.event.sound.PlaySoundEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-only subscribers: local input capture during rounds, the round's player skins and
 * first-person sword, HUD trimming, fog, camera shake, music and chat routing.
 */
@Mod.EventBusSubscriber(modid = "selvinia", value = Dist.CLIENT)
public final class ClientEvents {
    private ClientEvents() {}

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        Minecraft mc = Minecraft.m_91087_();
        // Key clicks are drained in the START phase. A click that comes while a screen is open, or
        // with no player, is thrown away rather than kept for later. After this branch returns,
        // the rest of the method runs only in the other phase.
        if (event.phase == TickEvent.Phase.START) {
            // Chat and command keys open our own chat input instead of vanilla's, only in a live world
            // with no screen open.
            while (mc.f_91066_.f_92098_.m_90859_()) {
                if (mc.f_91080_ == null && mc.f_91074_ != null) mc.m_91152_(new ChatInputScreen(""));
            }
            while (mc.f_91066_.f_92100_.m_90859_()) {
                if (mc.f_91080_ == null && mc.f_91074_ != null) mc.m_91152_(new ChatInputScreen("/"));
            }
            // A jump press while airborne (and not in water) sends the first ability when that ability
            // is the double jump.
            while (mc.f_91066_.f_92089_.m_90859_()) {
                StatePacket.Seat you = ClientState.you();
                if (mc.f_91080_ == null && mc.f_91074_ != null && !mc.f_91074_.m_20096_() && !mc.f_91074_.m_20069_()
                        && ClientState.youArePlaying() && you != null
                        && "double_jump".equals(abilityOf(you, AbilityKey.ABILITY_1))) {
                    ESNetwork.toServer(new AbilityPacket(AbilityKey.ABILITY_1.ordinal()));
                }
            }
            return;
        }
        autoJoin(mc);
        MenuMusic.tick(mc);
        ChatMirror.tick(mc);
        // The player list opens only over a clear screen, never stacked on chat or pause.
        while (Keys.PLAYERS.m_90859_()) {
            if (mc.f_91080_ == null && mc.f_91074_ != null) mc.m_91152_(new PlayersScreen());
        }
        // The flag is set at login and acted on at the first tick that has a player, so
        // HostService.start runs once per login.
        if (hostPending && mc.f_91074_ != null) {
            hostPending = false;
            HostService.start(mc);
        }
        HostService.tick(mc);
        // With no world there is no entity to clear the glow flag on, so the tracking set is
        // simply emptied.
        if (mc.f_91073_ == null || mc.f_91074_ == null) {
            if (ClientState.active()) ClientState.reset();
            RoundMusic.stopNow();   // no world: cut the round music right away
            glowApplied.clear();
            return;
        }

        ClientState.tick();
        takeScreenshot(mc);
		// Every 200 ticks, drop animation state left behind in this world.
		if (ClientState.ticks % 200 == 0) ClientAnimations.prune(mc.f_91073_);
        press(mc, Keys.ABILITY_1, AbilityKey.ABILITY_1);
        press(mc, Keys.ABILITY_2, AbilityKey.ABILITY_2);
        press(mc, Keys.ABILITY_3, AbilityKey.ABILITY_3);
        // The shop opens only while a game is active and we're not a playing seat.
        while (Keys.SHOP.m_90859_()) {
            if (mc.f_91080_ == null && ClientState.active() && !ClientState.youArePlaying()) mc.m_91152_(new ShopScreen());
        }

        // Downed survivors are held in the swimming (crawl) pose; the forced pose is released again
        // once they're no longer downed.
        StatePacket.Seat you = ClientState.you();
        // poseForced ensures we only release a pose this code set. The release happens once, on
        // the first tick after the player stops being downed.
        boolean crawlPose = ClientState.inRound() && you != null && you.state() == LifeState.DOWNED.ordinal();
        if (crawlPose) {
            if (mc.f_91074_.getForcedPose() != Pose.SWIMMING) {
                mc.f_91074_.setForcedPose(Pose.SWIMMING);
            }
            poseForced = true;
        } else if (poseForced) {
            mc.f_91074_.setForcedPose(null);
            poseForced = false;
        }
        // Refresh the hitbox only when its height doesn't match the crawl or the character's height.
        if (you != null) {
            var self = Characters.get(you.character());
            // A seat with an unknown character falls back to 1.8. The 0.01 tolerance stops float
            // noise from refreshing the hitbox every tick.
            float wantHeight = crawlPose ? 0.6F : (self != null ? self.height : 1.8F);
            if (Math.abs(mc.f_91074_.m_20206_() - wantHeight) > 0.01F) mc.f_91074_.m_6210_();
        }
        tickGlow(mc);
        tickSound(mc, you);
    }

    private static void autoJoin(Minecraft mc) {
        // Opt-in test client auto join (-Dselvinia.autojoin=host:port): connects from the title menu after
        // a short idle so no keypress is needed. No-op when the property isn't set.
        if (!autoJoined && (mc.f_91080_ instanceof TitleScreen || mc.f_91080_ instanceof EvilTitleScreen) && mc.m_91265_() == null) {
            String dest = System.getProperty("selvinia.autojoin");
            if (dest == null || dest.isEmpty() || ++titleIdleTicks < 100) return;
            autoJoined = true;
            SelviNia.LOG.info("[es] auto-joining " + dest);
            ServerAddress ip = ServerAddress.m_171864_(dest);
            ConnectScreen.m_278792_(mc.f_91080_, mc, ip, new ServerData("EVIL STEVE test", dest, false), false);
            return;
        }
        titleIdleTicks = 0;
    }

    /** The key's ability id on this character, or null when there is none. */
    @Nullable private static String abilityOf(StatePacket.Seat you, AbilityKey key) {
        GameCharacter character = Characters.get(you.character());
        Ability ability = character == null ? null : character.ability(key);
        return ability == null ? null : ability.id();
    }

    /** Ability keys send only with no screen open and a playing seat. */
    private static void press(Minecraft mc, KeyMapping key, AbilityKey which) {
        while (key.m_90859_()) {
            if (ClientState.youArePlaying() && mc.f_91080_ == null) {
                ESNetwork.toServer(new AbilityPacket(which.ordinal()));
            }
        }
    }

    private static int heartbeat;

    /** Round audio: the round music plus the terror heartbeat. */
    private static void tickSound(Minecraft mc, StatePacket.Seat you) {
        RoundMusic.tick(mc, you);
        boolean survivorInPlay = ClientState.inRound() && you != null
                && you.role() == Role.SURVIVOR.ordinal()
                && (you.state() == LifeState.ALIVE.ordinal() || you.state() == LifeState.DOWNED.ordinal());
        if (!survivorInPlay) return;
        float terror = ClientState.state.terror;
        if (terror <= 0.05F) return;
        if (--heartbeat > 0) return;
        heartbeat = (int) Mth.m_14179_(terror, 34, 11);   // calm → every ~1.7s, max terror → ~0.55s
        mc.m_91106_().m_120367_(SimpleSoundInstance.m_119755_(
                SoundEvents.f_215762_, 1.0F, 0.35F + 0.65F * terror));
    }

    /** Entity ids we've flagged glowing, so the flag can be cleared once they drop out of the reveal. */
    private static final Set<Integer> glowApplied = new HashSet<>();

    /** While the killer's reveal runs, flag living and downed human survivors glowing; clear the flag from
     *  whoever is no longer in that set. */
    private static void tickGlow(Minecraft mc) {
        Set<Integer> want = new HashSet<>();
        if (ClientState.inRound() && ClientState.youAreKiller() && ClientState.state.revealTicks > 0) {
            for (StatePacket.Seat s : ClientState.state.seatList) {
                if (s.role() == Role.SURVIVOR.ordinal() && s.entityId() >= 0 && !s.bot()
                        && (s.state() == LifeState.ALIVE.ordinal() || s.state() == LifeState.DOWNED.ordinal())) {
                    want.add(s.entityId());
                }
            }
        }
        // The flag is set again every tick for each wanted player, not only when it first enters
        // the set.
        for (int id : want) if (mc.f_91073_.m_6815_(id) instanceof Player p && !p.m_142038_()) setGlowFlag(p, true);
        for (int id : glowApplied) {
            if (!want.contains(id) && mc.f_91073_.m_6815_(id) instanceof Player p) setGlowFlag(p, false);
        }
        glowApplied.clear();
        glowApplied.addAll(want);
    }

    private static void takeScreenshot(Minecraft mc) {
        // The delay counts down once per tick, and the file is written on the tick it reaches 0 or
        // below. The tag is cleared before writing, so each request produces one file, named
        // "es_<tag>.png".
        if (ClientState.pendingScreenshot == null) return;
        if (--ClientState.screenshotDelay > 0) return;
        String tag = ClientState.pendingScreenshot;
        ClientState.pendingScreenshot = null;
        Screenshot.m_92295_(mc.f_91069_, "es_" + tag + ".png", mc.m_91385_(),
                (component) -> SelviNia.LOG.info("[es] screenshot " + tag + ": " + component.getString()));
    }

    /** Rebuilds the entity's shared flags byte from its current state with only the glowing bit
     *  (1 << 6) taken from {@code on}, and applies it locally. */
    private static void setGlowFlag(Entity e, boolean on) {
        // Every bit except glowing is rebuilt from the entity's current state. Bit 2 is always
        // written as 0. Worked example: with only bit 0 true and on set, flags = 1 | 64 = 65.
        byte flags = (byte) ((e.m_6060_() ? 1 : 0)
                | (e.m_6144_() ? 1 << 1 : 0)
                | (e.m_20142_() ? 1 << 3 : 0)
                | (e.m_6069_() ? 1 << 4 : 0)
                | (e.m_20145_() ? 1 << 5 : 0)
                | (on ? 1 << 6 : 0)
                | (e instanceof LivingEntity le && le.m_21255_() ? 1 << 7 : 0));
        e.m_20088_().m_135356_(List.of(
                new SynchedEntityData.DataValue<>(0, EntityDataSerializers.f_135027_, flags)));
    }

    private static int lastPrimary;
    private static boolean poseForced;
    private static boolean hostPending;
    private static int titleIdleTicks;
    private static boolean autoJoined;

    /** During a game (outside creative and spectator) vanilla attack and use are cancelled without a swing. */
    @SubscribeEvent
    public static void onInteraction(InputEvent.InteractionKeyMappingTriggered event) {
        Minecraft mc = Minecraft.m_91087_();
        // Outside a game, and in creative or spectator, vanilla handling is left untouched.
        if (!ClientState.active() || mc.f_91074_ == null || mc.f_91074_.m_7500_() || mc.f_91074_.m_5833_()) return;
        if (event.isAttack()) {
            event.setCanceled(true);
            event.setSwingHand(false);
            // Only a playing killer's attack sends the primary ability, at most once every 4 ticks.
            if (ClientState.youArePlaying() && ClientState.youAreKiller() && ClientState.ticks - lastPrimary >= 4) {
                lastPrimary = ClientState.ticks;
                ESNetwork.toServer(new AbilityPacket(AbilityKey.PRIMARY.ordinal()));
            }
        } else if (event.isUseItem()) {
            event.setCanceled(true);
            event.setSwingHand(false);
        }
    }

    // --- the round's own player skins -----------------------------------------------------------

    /**
     * In a round, players with a seat that is neither dead nor escaped are drawn with the round's own
     * renderer from {@code PlayerSkins} instead of vanilla's model; without such a renderer vanilla draws.
     */
    @SubscribeEvent
    public static void onRenderPlayer(RenderPlayerEvent.Pre event) {
        if (!ClientState.inRound() || !PlayerSkins.ready()) return;
        if (!(event.getEntity() instanceof AbstractClientPlayer player)) return;
        StatePacket.Seat seat = ClientState.seatForEntity(player.m_19879_());
        if (seat == null || seat.state() == LifeState.DEAD.ordinal() || seat.state() == LifeState.ESCAPED.ordinal()) return;
        // Cancelling comes only after a renderer is found, so without one vanilla still draws the
        // player.
        PlayerSkins.Renderer<?> renderer = PlayerSkins.forPlayer(player);
        if (renderer == null) return;
        event.setCanceled(true);
        // Yaw is blended between the previous and current values by the partial tick, so the body
        // turns smoothly between ticks.
        float yaw = Mth.m_14179_(event.getPartialTick(), player.f_19859_, player.m_146908_());
        renderer.m_7392_(player, yaw, event.getPartialTick(), event.getPoseStack(),
                event.getMultiBufferSource(), event.getPackedLight());
    }

    @SubscribeEvent
    public static void onRenderHand(RenderHandEvent event) {
        Minecraft mc = Minecraft.m_91087_();
        // Only the main hand is replaced. The off hand, and anyone not holding the sword, draw as
        // vanilla.
        if (event.getHand() != InteractionHand.MAIN_HAND || mc.f_91074_ == null || !ClientState.inRound() || !HeldSwordLayer.holdsSword(mc.f_91074_)) return;
        event.setCanceled(true);
        // The stack is built on first use and then reused every frame.
        if (firstPersonSword == null) firstPersonSword = new ItemStack(Items.f_42388_);
        PoseStack pose = event.getPoseStack();
        float swing = event.getSwingProgress();
        float equip = event.getEquipProgress();
        // The transforms below are undone by the matching call after rendering. Keep the two
        // paired, or the offsets leak into later hand drawing.
        pose.m_85836_();
        // First-person attack transform: swing offset, rest position lowered by equip progress, then the
        // swing rotations.
        float strike = Mth.m_14031_(Mth.m_14116_(swing) * (float) Math.PI);
        float drift = Mth.m_14031_(Mth.m_14116_(swing) * (float) Math.PI * 2.0F);
        float thrust = Mth.m_14031_(swing * (float) Math.PI);
        pose.m_252880_(-0.4F * strike, 0.2F * drift, -0.2F * thrust);
        // Rest position: y is -0.52 at equip 0 and -0.52 - 0.6 = -1.12 at equip 1.
        pose.m_252880_(0.56F, -0.52F + equip * -0.6F, -0.72F);
        float angle = Mth.m_14031_(swing * swing * (float) Math.PI);
        pose.m_252781_(Axis.f_252436_.m_252977_(45.0F + angle * -20.0F));
        float arc = Mth.m_14031_(Mth.m_14116_(swing) * (float) Math.PI);
        pose.m_252781_(Axis.f_252403_.m_252977_(arc * -20.0F));
        pose.m_252781_(Axis.f_252529_.m_252977_(arc * -80.0F));
        pose.m_252781_(Axis.f_252436_.m_252977_(-45.0F));
        mc.m_91290_().m_234586_().m_269530_(mc.f_91074_, firstPersonSword, ItemDisplayContext.FIRST_PERSON_RIGHT_HAND, false,
                pose, event.getMultiBufferSource(), event.getPackedLight());
        pose.m_85849_();
    }

    private static ItemStack firstPersonSword;

    /** Our own first-person arm, drawn by the round's renderer while our seat is alive in a round. */
    @SubscribeEvent
    public static void onRenderArm(RenderArmEvent event) {
        StatePacket.Seat you = ClientState.you();
        // Only an alive seat gets the round's arm. Downed, dead or escaped seats, and no seat at
        // all, draw vanilla's.
        if (!ClientState.inRound() || you == null || you.state() != LifeState.ALIVE.ordinal()) return;
        PlayerSkins.Renderer<?> renderer = PlayerSkins.forPlayer(event.getPlayer());
        if (renderer == null) return;
        event.setCanceled(true);
        renderer.renderArm(event.getPoseStack(), event.getMultiBufferSource(), event.getPackedLight(),
                event.getPlayer(), event.getArm());
    }

    @SubscribeEvent
    public static void onRenderOverlay(RenderGuiOverlayEvent.Pre event) {
        if (!ClientState.active()) return;
        ResourceLocation id = event.getOverlay().id();
        // These HUD parts are hidden for the whole game, while the hotbar is hidden only during a
        // round.
        if (id.equals(VanillaGuiOverlay.PLAYER_HEALTH.id()) || id.equals(VanillaGuiOverlay.FOOD_LEVEL.id())
                || id.equals(VanillaGuiOverlay.ARMOR_LEVEL.id()) || id.equals(VanillaGuiOverlay.EXPERIENCE_BAR.id())
                || id.equals(VanillaGuiOverlay.POTION_ICONS.id())
                || id.equals(VanillaGuiOverlay.MOUNT_HEALTH.id()) || id.equals(VanillaGuiOverlay.JUMP_BAR.id())
                || (ClientState.inRound() && id.equals(VanillaGuiOverlay.HOTBAR.id()))) {
            event.setCanceled(true);
        }
    }

    // --- screen-space markers ---------------------------------------------------------------------

    /** Capture this frame's view transform once, after particles draw. */
    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        if (event.getStage() == RenderLevelStageEvent.Stage.AFTER_PARTICLES) {
            ScreenProjector.capture(event.getPoseStack(), event.getProjectionMatrix(), event.getCamera());
        }
    }

    // --- fog of war -------------------------------------------------------------------------------

    /**
     * In a round inside the arena, replace vanilla's fog with our own planes. The islands map gets a
     * far plane of 125 blocks that closes in to 55 with rain, near at a quarter of it; other maps get
     * near 4 and far at most 64.
     */
    @SubscribeEvent
    public static void onRenderFog(ViewportEvent.RenderFog event) {
        Minecraft mc = Minecraft.m_91087_();
        if (!ClientState.inRound() || mc.f_91073_ == null || !Arena.is(mc.f_91073_)) return;
        if (islandsMap()) {
            // Worked example: storm 0.5 gives floor 125 - 35 = 90 and near 22.5, and full storm
            // gives 55 and 13.75. The min keeps a render distance already shorter than the fog
            // limit.
            float storm = mc.f_91073_.m_46661_((float) event.getPartialTick());
            float floor = 125.0F - 70.0F * storm;
            event.setNearPlaneDistance(floor * 0.25F);
            event.setFarPlaneDistance(Math.min(event.getFarPlaneDistance(), floor));
        } else {
            event.setNearPlaneDistance(4.0F);
            event.setFarPlaneDistance(Math.min(event.getFarPlaneDistance(), 64.0F));
        }
        // Forge applies the changed planes only when this event is cancelled.
        event.setCanceled(true);
    }

    private static boolean islandsMap() {
        String map = ClientState.state.mapName;
        // "sky" must match exactly, while the display name matches in any case.
        return map != null && (map.equals("sky") || map.equalsIgnoreCase("Floating Islands"));
    }

    /** On the islands map, blend the fog colour toward grey by the rain level; without rain it is left as is. */
    @SubscribeEvent
    public static void onFogColor(ViewportEvent.ComputeFogColor event) {
        Minecraft mc = Minecraft.m_91087_();
        if (!ClientState.inRound() || mc.f_91073_ == null || !Arena.is(mc.f_91073_) || !islandsMap()) return;
        float storm = mc.f_91073_.m_46661_((float) event.getPartialTick());
        // Worked example: storm 0.25 moves each channel a quarter of the way toward the grey.
        if (storm <= 0.0F) return;
        final float R = 0.4F, G = 0.42F, B = 0.45F; // storm fog grey
        event.setRed(Mth.m_14179_(storm, event.getRed(), R));
        event.setGreen(Mth.m_14179_(storm, event.getGreen(), G));
        event.setBlue(Mth.m_14179_(storm, event.getBlue(), B));
    }

    /** Camera shake: yaw, pitch and roll wobble on out-of-phase sines while shake ticks remain. */
    @SubscribeEvent
    public static void onCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        if (ClientState.shakeTicks <= 0) return;
        // Fades out over the last 10 ticks.
        float amount = ClientState.shakeAmount * Math.min(1.0F, ClientState.shakeTicks / 10.0F);
        double t = ClientState.ticks + event.getPartialTick();
        event.setYaw(event.getYaw() + (float) Math.sin(t * 1.7) * amount);
        event.setPitch(event.getPitch() + (float) Math.cos(t * 2.3) * amount * 0.7F);
        event.setRoll(event.getRoll() + (float) Math.sin(t * 3.1) * amount * 1.5F);
    }

    /** Suppress other music while our round or menu music is playing; our own menu tracks pass. */
    @SubscribeEvent
    public static void onPlaySound(PlaySoundEvent event) {
        // Only music is touched. Setting the sound to null stops it from playing.
        if (event.getSound() == null || event.getSound().m_8070_() != SoundSource.MUSIC
                || !(RoundMusic.ownsTheMusic() || MenuMusic.active()) || MenuMusic.isOurs(event.getSound())) return;
        event.setSound(null);
    }

    @SubscribeEvent
    public static void onLoggingIn(ClientPlayerNetworkEvent.LoggingIn event) {
        // Hosting a local world starts the host service on the next tick; joining a remote server says hello.
        if (LocalLaunch.mode == LocalLaunch.Mode.HOST && Minecraft.m_91087_().m_91091_()) {
            hostPending = true;
        } else if (!Minecraft.m_91087_().m_91091_()) {
            SocialClient.hello();
        }
    }

    @SubscribeEvent
    public static void onLoggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        // Host, social and chat state are cleared only when a player was present. Round state,
        // music, animations and glow tracking are reset on every logout.
        if (event.getPlayer() != null) {
            HostService.stop();
            hostPending = false;
            SocialClient.clear();
            ChatLog.clear();
        }
        ClientState.reset();
        RoundMusic.stopNow();
        ClientAnimations.clear();
        glowApplied.clear();
    }

    /** Route received chat to our own log instead of vanilla's display; action-bar overlay messages stay vanilla's. */
    @SubscribeEvent
    public static void onChatReceived(ClientChatReceivedEvent event) {
        // Every other message, system or player, is kept off vanilla's chat and goes only to
        // ChatLog.
        if (event instanceof ClientChatReceivedEvent.System system && system.isOverlay()) return;
        event.setCanceled(true);
        ChatLog.add(event.getMessage());
    }

    @SubscribeEvent
    public static void onHideVanillaChat(RenderGuiOverlayEvent.Pre event) {
        // Vanilla's chat panel is hidden at all times, not just during a game.
        if (event.getOverlay().id().equals(VanillaGuiOverlay.CHAT_PANEL.id())) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onScreenOpening(ScreenEvent.Opening event) {
        Minecraft mc = Minecraft.m_91087_();
        Screen next = event.getNewScreen();
        // Our title screen replaces vanilla's.
        if (next instanceof TitleScreen) {
            event.setNewScreen(new EvilTitleScreen());
            return;
        }
        // Our chat input replaces vanilla's chat screen, starting empty.
        if (next instanceof ChatScreen) {
            // Whatever text vanilla's screen would have started with is dropped.
            event.setNewScreen(new ChatInputScreen(""));
            return;
        }
        // No pause screen in a world outside singleplayer.
        if (next instanceof PauseScreen && mc.f_91073_ != null && !Menus.singlePlayer(mc)) event.setCanceled(true);
    }
}
