package com.selvinia.client.online;

import com.selvinia.SelviNia;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.InputStream;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraftforge.fml.loading.FMLPaths;

/** Online settings, read from config/selvinia-online.json. The file is written on first run from
 *  the bundled defaults, or with empty Supabase fields; Find Games stays off until the Supabase URL
 *  and key are set. */
public final class OnlineConfig {

  private static final Gson GSON = new GsonBuilder().setPrettyPrinting().disableHtmlEscaping().create();

  public String supabaseUrl = "";
  public String supabaseAnonKey = "";
  /** Port to open. 0 picks a free one each time a game is hosted. */
  public int port = 25565;
  /** Ask the router to forward the port with UPnP. */
  public boolean upnp = true;
  /** An address players should connect to if it is not this computer's (a fixed DDNS name, a VPS). */
  public String publicAddress = "";

  private static OnlineConfig instance;

  public static OnlineConfig get() {
    if (instance == null) instance = load();
    return instance;
  }

  /** Drops the cached settings so the next get() reads the file again. */
  public static void reload() { instance = null; }

  private static OnlineConfig load() {
    Path file = FMLPaths.CONFIGDIR.get().resolve("selvinia-online.json");
    OnlineConfig cfg = null;
    // An unreadable or empty file leaves cfg null (Gson returns null for empty input). The
    // defaults are then written over it below.
    if (Files.exists(file)) {
      try (Reader r = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
        cfg = GSON.fromJson(r, OnlineConfig.class);
      } catch (Exception e) {
        SelviNia.LOG.warn("[es] could not read " + file + ": " + e);
      }
    }
    // the bundled defaults fill in Supabase settings missing from the user's file
    OnlineConfig bundled = null;
    try (InputStream in = OnlineConfig.class.getResourceAsStream(
        "/selvinia/online-defaults.json")) {
      if (in != null) bundled = GSON.fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8),
          OnlineConfig.class);
    } catch (Exception e) {
      SelviNia.LOG.warn("[es] could not read bundled online settings: " + e);
    }
    // Only the Supabase URL and key come from the bundled file. Port, upnp and publicAddress keep
    // the user's values, or the field defaults when they are missing from the JSON.
    if (cfg != null && bundled != null) {
      if (cfg.supabaseUrl == null || cfg.supabaseUrl.isBlank()) cfg.supabaseUrl = bundled.supabaseUrl;
      if (cfg.supabaseAnonKey == null || cfg.supabaseAnonKey.isBlank()) cfg.supabaseAnonKey = bundled.supabaseAnonKey;
    }
    // The file is written only when no user config could be read.
    if (cfg == null) {
      cfg = bundled != null ? bundled : new OnlineConfig();
      try (Writer w = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
        GSON.toJson(cfg, w);
      } catch (Exception e) {
        SelviNia.LOG.warn("[es] could not write " + file + ": " + e);
      }
    }
    return cfg;
  }

  /**
   * Both the URL and the key must be non-null and non-blank.
   */
  public boolean ready() {
    return supabaseUrl != null && !supabaseUrl.isBlank()
        && supabaseAnonKey != null && !supabaseAnonKey.isBlank();
  }
}
