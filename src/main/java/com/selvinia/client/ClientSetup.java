/*
 * Registers client-only hooks on the mod event bus, and they load only on the client distribution.
 * At client setup it installs two callbacks in shared code, so that BotEntity glow and GameManager
 * character lookups are answered from ClientState. The other handlers register entity renderers,
 * model layer definitions, key mappings, the arena's dimension effects and two HUD overlays. Forge
 * calls each static handler once, when its event fires.
 */
package com.selvinia.client;

import com.selvinia.SelviNia;
import com.selvinia.client.online.ChatLog;
import com.selvinia.client.render.BotRenderer;
import com.selvinia.client.render.EyelessSteveModel;
import com.selvinia.client.render.LongSteveModel;
import com.selvinia.client.render.PlayerSkins;
import com.selvinia.client.render.SurvivorModel;
import com.selvinia.entity.BotEntity;
import com.selvinia.game.GameManager;
import com.selvinia.network.StatePacket;
import com.selvinia.reg.ESEntities;

import net.minecraft.client.renderer.entity.ThrownItemRenderer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.RegisterDimensionSpecialEffectsEvent;
import net.minecraftforge.client.event.RegisterGuiOverlaysEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

@Mod.EventBusSubscriber(modid = "selvinia", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class ClientSetup {

    private ClientSetup() {}

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // Client-side glow and character lookups are answered from the server-synced seat state.
        BotEntity.clientGlow = ClientState::revealed;
        // This returns null when the match is inactive or when no seat's entityId matches, because
        // seatForEntity searches the seats linearly.
        GameManager.clientCharacter = id -> {
            StatePacket.Seat seat = ClientState.seatForEntity(id);
            return seat != null ? seat.character() : null;
        };
    }

    @SubscribeEvent
    public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(ESEntities.BOT.get(), BotRenderer::new);
        // Both thrown projectiles reuse the stock item renderer, so they draw as their item.
        event.registerEntityRenderer(ESEntities.GRAVEL.get(), ThrownItemRenderer::new);
        event.registerEntityRenderer(ESEntities.PICKAXE.get(), ThrownItemRenderer::new);
    }

    @SubscribeEvent
    public static void onRegisterLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(EyelessSteveModel.LAYER, EyelessSteveModel::createBodyLayer);
        event.registerLayerDefinition(LongSteveModel.LAYER, LongSteveModel::createBodyLayer);
        // One builder serves both player layers: false gives the WIDE definition and true gives
        // the SLIM one.
        event.registerLayerDefinition(SurvivorModel.WIDE, () -> SurvivorModel.createBodyLayer(false));
        event.registerLayerDefinition(SurvivorModel.SLIM, () -> SurvivorModel.createBodyLayer(true));
        event.registerLayerDefinition(SurvivorModel.HEALER, SurvivorModel::createHealerLayer);
    }

    @SubscribeEvent
    public static void onAddLayers(EntityRenderersEvent.AddLayers event) {
        // PlayerSkins.build receives this event's context, which is where the layers registered in
        // onRegisterLayers become available as models.
        PlayerSkins.build(event.getContext());
    }

    @SubscribeEvent
    public static void onRegisterKeys(RegisterKeyMappingsEvent event) {
        // Key mappings must be registered through this event before the game binds and lists them,
        // so that Keys can read their presses.
        event.register(Keys.ABILITY_1);
        event.register(Keys.ABILITY_2);
        event.register(Keys.ABILITY_3);
        event.register(Keys.SHOP);
        event.register(Keys.PLAYERS);
    }

    @SubscribeEvent
    public static void onDimensionEffects(RegisterDimensionSpecialEffectsEvent event) {
        // The ArenaEffects instance is keyed by the "arena" id that SelviNia.id builds, and it
        // applies to dimension types that name that effects id.
        event.register(SelviNia.id("arena"), new ArenaEffects());
    }

    @SubscribeEvent
    public static void onRegisterOverlays(RegisterGuiOverlaysEvent event) {
        // Both overlays are added above every vanilla overlay, so the game HUD and the chat log
        // draw over the standard interface.
        event.registerAboveAll("hud", GameHud::render);
        event.registerAboveAll("chat", ChatLog::renderHud);
    }
}
