/*
 * Loads the host's friend and block lists from a JSON file on first use and writes the whole file
 * again after each change. All public methods go through data(), which fills the shared static
 * copy once; the private data() and save() are only called from the synchronized methods, so the
 * class lock guards them too. Each list maps a UUID string to a name, and adding an id to one list
 * takes it out of the other.
 */
package com.selvinia.online;

import com.selvinia.SelviNia;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraftforge.fml.loading.FMLPaths;

/**
 * The host's friend and block lists, kept as a JSON file in the game
 * directory. The public methods synchronize on the class.
 */
public final class SocialStore {

  private static final Gson GSON =
      new GsonBuilder().setPrettyPrinting().create();

  /**
   * Null until the first data() call; after that it is the only copy, and the file is never read
   * again.
   */
  private static Data data;

  private static final class Data {
    Map<String, String> friends = new LinkedHashMap<>();
    Map<String, String> blocked = new LinkedHashMap<>();
  }

  private SocialStore() {
  }

  private static Path file() {
    return FMLPaths.GAMEDIR.get().resolve("selvinia-social.json");
  }

  private static Data data() {
    if (data == null) {
      data = new Data();
      Path f = file();
      if (Files.exists(f)) {
        try (Reader r = Files.newBufferedReader(f, StandardCharsets.UTF_8)) {
          Data read = GSON.fromJson(r, Data.class);
          if (read != null) {
            // A file that lacks one of the lists leaves that field null after parsing, so it is
            // replaced by an empty map.
            data.friends = read.friends != null ? read.friends : new LinkedHashMap<>();
            data.blocked = read.blocked != null ? read.blocked : new LinkedHashMap<>();
          }
        } catch (Exception e) {
          SelviNia.LOG.warn("[es] could not read " + f + ": " + e);
          // Kept aside, since the next save writes the (now empty) lists over it.
          try {
            Files.copy(f, f.resolveSibling(f.getFileName() + ".bad"), StandardCopyOption.REPLACE_EXISTING);
          } catch (Exception ignored) {
          }
        }
      }
    }
    return data;
  }

  private static void save() {
    // Overwrites the file with both lists. A failed write is only logged, and the change stays in
    // memory.
    try (Writer w = Files.newBufferedWriter(file(), StandardCharsets.UTF_8)) {
      GSON.toJson(data(), w);
    } catch (Exception e) {
      SelviNia.LOG.warn("[es] could not save friends: " + e);
    }
  }

  public static synchronized boolean isFriend(UUID id) {
    return data().friends.containsKey(id.toString());
  }

  public static synchronized boolean isBlocked(UUID id) {
    return data().blocked.containsKey(id.toString());
  }

  public static synchronized Set<UUID> friends() {
    Set<UUID> out = new HashSet<>();
    // Keys that don't parse as a UUID, as in a hand-edited file, are skipped and not returned.
    for (String s : data().friends.keySet()) {
      try {
        out.add(UUID.fromString(s));
      } catch (IllegalArgumentException ignored) {
      }
    }
    return out;
  }

  public static synchronized Map<UUID, String> friendNames() {
    Map<UUID, String> out = new LinkedHashMap<>();
    data().friends.forEach((id, name) -> {
      try {
        out.put(UUID.fromString(id), name);
      } catch (IllegalArgumentException ignored) {
      }
    });
    return out;
  }

  public static synchronized void addFriend(UUID id, String name) {
    // Unblocking first keeps an id from sitting in both lists. block() does the same the other way
    // round.
    data().blocked.remove(id.toString());
    data().friends.put(id.toString(), name);
    save();
  }

  public static synchronized void removeFriend(UUID id) {
    // Saves only when an entry was actually removed.
    if (data().friends.remove(id.toString()) != null) {
      save();
    }
  }

  public static synchronized void block(UUID id, String name) {
    data().friends.remove(id.toString());
    data().blocked.put(id.toString(), name);
    save();
  }

  public static synchronized void unblock(UUID id) {
    if (data().blocked.remove(id.toString()) != null) {
      save();
    }
  }
}
