/*
 * Entry point that Forge constructs for the mod id "selvinia". Its constructor attaches the entity
 * and sound registries, the setup and attribute listeners and the config listeners to the mod
 * event bus, and registers ESConfig.SPEC as the server config. It also hooks the game and online
 * handler classes onto the game-wide event bus. Network registration waits for common setup, and
 * id builds resource locations in the mod's namespace.
 */
package com.selvinia;

import com.selvinia.game.GameEvents;
import com.selvinia.network.ESNetwork;
import com.selvinia.online.OnlineServer;
import com.selvinia.reg.ESEntities;
import com.selvinia.reg.ESSounds;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Tales from the Seed: Evil Steve chases a team of survivors.
 */
@Mod("selvinia")
public final class SelviNia {

	public static final String MODID = "selvinia";

	public static final Logger LOG = LogManager.getLogger(MODID);

	public SelviNia() {
		IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();

		ESEntities.REGISTRY.register(modBus);
		ESSounds.REGISTRY.register(modBus);

		modBus.addListener(this::onCommonSetup);
		modBus.addListener(ESEntities::onAttributes);

		modBus.addListener(ESConfig::onLoad);
		modBus.addListener(ESConfig::onReload);
		ModLoadingContext.get().registerConfig(ModConfig.Type.SERVER, ESConfig.SPEC);

		MinecraftForge.EVENT_BUS.register(GameEvents.class);
		MinecraftForge.EVENT_BUS.register(OnlineServer.class);
	}

	private void onCommonSetup(FMLCommonSetupEvent ev) {
		// enqueueWork runs network registration on the main thread after the parallel setup work,
		// rather than on a setup worker thread.
		ev.enqueueWork(ESNetwork::register);

		LOG.info("[es] Tales from the Seed loaded");
	}

	public static ResourceLocation id(String path) {
		return new ResourceLocation(MODID, path);
	}

}
