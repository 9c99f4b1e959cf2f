/*
 * Drives the How to Play screen from the title screen through all nine pages. On each page it
 * checks the title, the page counter and which paging buttons are enabled. It then searches the
 * collected text for key bindings, live tuning values, characters and maps, and finally uses Back
 * to return to the title screen. The drawn and button helpers both read the screen held in
 * mc.f_91080_, so they see whichever screen the last click left.
 */
package com.selvinia.client.online;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.selvinia.game.Tuning;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.TestClient;

/** J24: How to Play, reached from the title screen and paged with its own buttons. */
class TutorialScreenTest {
    @TempDir Path dir;

    /**
     * Each drawn text piece is followed by a newline, so title + "\n" only matches a line that
     * ends with that title.
     */
    private static String drawn(Minecraft mc) {
        StringBuilder out = new StringBuilder();
        for (GuiGraphics.Text t : mc.renderScreen().texts()) out.append(t.text()).append('\n');
        return out.toString();
    }

    /**
     * Throws an AssertionError rather than returning null when no Button has exactly this label,
     * so a renamed button fails with its name in the message.
     */
    private static Button button(Minecraft mc, String label) {
        for (AbstractWidget w : mc.f_91080_.widgets())
            if (w instanceof Button b && b.getMessage().getString().equals(label)) return b;
        throw new AssertionError("no button " + label);
    }

    @Test
    void ninePagesFromLiveKeysTuningCharactersAndMaps() {
        int lives = Tuning.survivorLives;
        // Lives are forced to 0 to show that the page still prints at least 1. Tuning fields are
        // static, so the saved value is restored in finally even when an assertion fails.
        Tuning.survivorLives = 0;
        try (TestClient c = new TestClient(dir)) {
            Minecraft mc = c.mc;
            c.click("How to Play");
            assertTrue(mc.f_91080_ instanceof TutorialScreen);
            String[] titles = {"THE GAME", "CONTROLS", "SURVIVING", "SURVIVORS", "KILLERS", "WINNING", "MAPS",
                    "POINTS AND THE SHOP", "PLAYING ONLINE"};
            StringBuilder all = new StringBuilder();
            for (int i = 0; i < titles.length; i++) {
                String page = drawn(mc);
                assertTrue(page.contains(titles[i] + "\n"), page);
                assertTrue(page.contains("Page " + (i + 1) + " of 9"), page);
                // f_93623_ is expected to be true only when a neighbouring page exists: at i = 0
                // it is false for Prev, and at i = 8 it is false for Next.
                assertEquals(i > 0, button(mc, "< Prev").f_93623_);
                assertEquals(i < 8, button(mc, "Next >").f_93623_);
                all.append(page);
                if (titles[i].equals("KILLERS")) {
                    // Too long for the window: the wheel scrolls the rest in, clamped at the end.
                    assertTrue(page.contains("(scroll for more)"), page);
                    assertFalse(page.contains("Overlook"), page);
                    mc.f_91080_.m_6050_(0, 0, -1000);
                    String scrolled = drawn(mc);
                    assertTrue(scrolled.contains("Overlook") && !scrolled.contains("The killer is faster"), scrolled);
                    // The scrolled view is added as well, so the later text checks cover both
                    // halves of the KILLERS page.
                    all.append(scrolled);
                }
                mc.f_91080_.click("Next >");
            }
            // Joining lines with spaces lets a phrase match no matter where the drawn lines broke.
            String text = all.toString().replace("\n", " ");
            // Keys come from the bindings, tuning from the live values (lives shown at least 1).
            assertTrue(text.contains("R, G and V use your character's abilities"), text);
            assertTrue(text.contains("B -- the shop"), text);
            assertTrue(text.contains("You have " + (int) Tuning.survivorHealth + " health and 1 lives"), text);
            assertTrue(text.contains("Long Steve  (shop: 750 coins)"), text);
            assertTrue(text.contains("LMB - Slash"), text);
            // Long Steve shows a shop price of 750 coins, but Evil Steve must show no shop line at
            // all.
            assertFalse(text.contains("Evil Steve  (shop"), text);
            for (String map : List.of("Plains", "The Quarry", "The Woods", "The Deep", "Floating Islands"))
                assertTrue(text.contains(map), map);
            // Back returns to the title screen.
            assertTrue(mc.f_91080_.click("Back"));
            assertTrue(mc.f_91080_ instanceof EvilTitleScreen);
        } finally {
            Tuning.survivorLives = lives;
        }
    }
}
