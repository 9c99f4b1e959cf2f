/*
 * Checks how the server config handles a file from an older version. A first server start writes
 * the default file, then the test rewrites it as version 3 with changed decimal, whole-number and
 * boolean values. On the next start only the decimal falls back to its default, and the file is
 * written back at version 4. A third start on that current file keeps an edited decimal.
 */
package com.selvinia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvinia.game.Tuning;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.TestServer;

/** ESConfig's version: an older world file gets its decimals reset once; a current one keeps them. */
class ESConfigTest {

    @TempDir
    Path dir;

    @Test
    void anOlderFileHasItsDecimalsResetAndItsVersionCaughtUp() throws IOException {
        Path toml = dir.resolve("world/serverconfig/selvinia-server.toml");
        // Starting and closing the server once is what writes the default file that the edits
        // below depend on.
        new TestServer(dir).close();
        String written = Files.readString(toml);
        // Each replace only works if the written file holds exactly these default lines.
        Files.writeString(toml, written.replace("version = 4", "version = 3").replace("slashDamage = 25.0", "slashDamage = 40.0")
                .replace("playersPerRound = 5", "playersPerRound = 8").replace("fillWithBots = true", "fillWithBots = false"));

        try (TestServer s = new TestServer(dir)) {
            assertEquals(25.0, Tuning.slashDamage, "decimal reset to the default");
            assertEquals(8, Tuning.playersPerRound, "whole numbers kept");
            assertFalse(Tuning.fillWithBots, "booleans kept");
        }
        // Read after close, so the rewrite made on startup is on disk.
        String caughtUp = Files.readString(toml);
        assertTrue(caughtUp.contains("version = 4") && caughtUp.contains("slashDamage = 25.0"), caughtUp);

        // The version is already 4 here, so the same 40.0 should now survive a restart.
        Files.writeString(toml, caughtUp.replace("slashDamage = 25.0", "slashDamage = 40.0"));
        try (TestServer s = new TestServer(dir)) {
            assertEquals(40.0, Tuning.slashDamage, "a current file keeps its decimals");
        }
    }
}
