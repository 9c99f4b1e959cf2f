package com.selvinia.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;
import com.selvinia.game.GameManager;
import com.selvinia.network.ESNetwork;
import com.selvinia.network.SelectCharacterPacket;

import java.nio.file.Path;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.simple.SimpleChannel;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.ClientHost;
import standin.TestClient;

/** J26: the select screen as the killer (pick, an unowned card's cost, lock in) and as a survivor (a card
 *  another player holds is greyed and cannot be picked). */
class CharacterSelectScreenTest {
    @TempDir Path dir;

    private static ServerPlayer join(TestClient c, String name) {
        return c.server().m_6846_().login(new GameProfile(UUID.nameUUIDFromBytes(name.getBytes()), name));
    }

    /** What the card with this label has drawn over it (its tag), or "" if nothing. */
    private static String tag(TestClient c, String card) {
        GuiGraphics g = c.mc.renderScreen();
        for (AbstractWidget w : c.screen().widgets()) {
            if (!(w instanceof Button b) || !b.getMessage().getString().equals(card)) continue;
            for (GuiGraphics.Text t : g.texts())
                if (t.y() == b.m_252907_() + 6 && t.x() > b.m_252754_() && t.x() < b.m_252754_() + b.m_5711_()
                        && !t.text().equals(card)) return t.text();
        }
        return "";
    }

    @Test
    void pickCostTakenAndLockIn() {
        try (TestClient c = new TestClient(dir)) {
            c.singlePlayer(2);
            join(c, "Friend");
            ServerPlayer other = join(c, "Other");
            c.tick(2);
            GameManager game = GameManager.get(c.server());

            // As the killer: Long Steve is not owned, so his card shows the price and a click only explains.
            game.forceKiller("Player");
            c.run("es start");
            c.tickUntil(() -> c.screen() instanceof CharacterSelectScreen, 40, "select");
            assertTrue(c.drawn().contains("YOU ARE THE KILLER   0:15"), c.drawn().toString());
            assertEquals("750c", tag(c, "Long Steve"));
            c.click("Long Steve");
            c.tick(1);
            assertTrue(c.drawn().stream().anyMatch(s -> s.startsWith("Long Steve costs 750 coins -- buy them in the Shop")));
            assertEquals("evil_steve", game.participant(c.player()).characterId);
            c.click("LOCK IN");
            c.tick(6);
            assertTrue(game.participant(c.player()).lockedIn);
            assertFalse(ClientHost.click(c.mc, "LOCKED IN"), "a locked screen's button is off");
            assertTrue(c.drawn().stream().anyMatch(s -> s.startsWith("Player (killer) *")), c.drawn().toString());
            c.run("es end");

            // As a survivor: another player holds Alex, so the card says TAKEN and a click sends nothing.
            game.forceKiller("Friend");
            c.run("es start");
            c.tickUntil(() -> c.screen() instanceof CharacterSelectScreen, 40, "select");
            Consumer<byte[]> mine = SimpleChannel.toServer;
            SimpleChannel.toServer = bytes -> SimpleChannel.receiveOnServer(other, bytes);
            try {
                ESNetwork.toServer(new SelectCharacterPacket("alex", true));
            } finally {
                SimpleChannel.toServer = mine;
            }
            c.tick(6);
            assertEquals("TAKEN", tag(c, "Alex"));
            assertEquals("", tag(c, "Fighter"));
            c.click("Alex");
            c.click("Fighter");
            c.tick(1);
            assertEquals("fighter", game.participant(c.player()).characterId);
            assertEquals("alex", game.participant(other).characterId);

            // The other player takes Healer just before this one clicks it: once the card says TAKEN,
            // LOCK IN is refused like the card and stays on.
            SimpleChannel.toServer = bytes -> SimpleChannel.receiveOnServer(other, bytes);
            try {
                ESNetwork.toServer(new SelectCharacterPacket("healer", true));
            } finally {
                SimpleChannel.toServer = mine;
            }
            c.click("Healer");
            c.tick(6);
            assertEquals("TAKEN", tag(c, "Healer"));
            c.click("LOCK IN");
            assertTrue(ClientHost.click(c.mc, "LOCK IN"), "the refused pick left the screen unlocked");
            assertFalse(game.participant(c.player()).lockedIn);
        }
    }
}
