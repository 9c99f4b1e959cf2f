/*
 * Shows a paged, scrollable guide whose text is built from live game data: key bindings through
 * Keys, numbers from Tuning, and entries from Characters and Maps. m_7856_ rebuilds all pages each
 * time it runs, so changed keys or tuning appear on the next open. It then clamps the page index
 * and creates the Prev, Back and Next buttons. The scroll handler, contentHeight and m_88315_
 * share one layout rule: 10 px per wrapped row, plus 4 px before any line whose root colour is
 * GOLD. Measuring and drawing must keep that rule in step.
 */
package com.selvinia.client.online;

import com.selvinia.ability.Ability;
import com.selvinia.character.Characters;
import com.selvinia.character.GameCharacter;
import com.selvinia.client.Keys;
import com.selvinia.game.Role;
import com.selvinia.game.Tuning;
import com.selvinia.map.Maps;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.TextColor;
import net.minecraft.util.FormattedCharSequence;

/**
 * A paged, scrollable guide to the game.
 *
 * <p>Key bindings, abilities, shop prices, tuning values and map names are
 * read from the game itself.
 */
public class TutorialScreen extends Screen {

    private final Screen parent;

    /**
     * One page: its header title and its lines, each wrapped to textWidth when measured and drawn.
     */
    private record Page(String title, List<Component> lines) {}

    private final List<Page> pages = new ArrayList<>();
    /**
     * Index into pages, kept in 0..pages.size() - 1 by m_7856_ and turn.
     */
    private int page;
    /**
     * Pixel offset of the page text, kept between 0 and the overflow computed from contentHeight;
     * reset to 0 on every page turn.
     */
    private double scroll;

    /**
     * Null until m_7856_ first runs, which is why updateButtons checks prev.
     */
    private Button prev, next;

    public TutorialScreen(Screen parent) {
        super(Component.m_237113_("How to Play"));
        this.parent = parent;
    }

    private static Component head(String text) {
        // GOLD is also the marker the layout code tests to treat a line as a heading, giving it 4
        // px of extra space and passing true as the last argument when drawing it.
        return Component.m_237113_(text).m_130940_(ChatFormatting.GOLD);
    }

    private static Component body(String text) {
        return Component.m_237113_(text).m_130940_(ChatFormatting.GRAY);
    }

    /** Name of the key the mapping is currently bound to. */
    private static String key(KeyMapping mapping) {
        // Reads the binding at build time, so a rebound key shows its new name once the pages are
        // rebuilt.
        return mapping.m_90863_().getString();
    }

    private void build() {
        // Cleared first because m_7856_ can run more than once; without it each run would append
        // another full set of pages.
        pages.clear();
        // Clamped only for display: a Tuning.survivorLives of 0 or less is shown as 1 life.
        int lives = Math.max(1, Tuning.survivorLives);

        // ---- the game ----
        pages.add(new Page("THE GAME", List.of(
            body("Tales from the Seed is a horror game: one killer against a team of survivors."),
            head("A round"),
            body("Everyone waits in the lobby. When there are enough players, a countdown starts, then everyone picks a character, then the round begins on a random map. Empty seats are filled with bots."),
            head("Survivors"),
            body("Stay alive, help each other, and escape through an exit once one opens."),
            head("The killer"),
            body("Down and kill the survivors before they get away or the time runs out.")
        )));

        // ---- controls (read live) ----
        pages.add(new Page("CONTROLS", List.of(
            head("Moving"),
            body("Walk, sprint and jump the normal Minecraft way. Sprinting never runs out."),
            head("Abilities"),
            body(key(Keys.ABILITY_1) + ", " + key(Keys.ABILITY_2) + " and " + key(Keys.ABILITY_3)
                + " use your character's abilities. The killer's basic attack is left click."),
            head("Menus"),
            body(key(Keys.SHOP) + " -- the shop (in the lobby or while spectating)."),
            body(key(Keys.PLAYERS) + " -- everyone in the game: add friends, block people, open the shop, or leave the game."),
            body("T -- chat. Commands only work in single player."),
            head("Tip"),
            body("You can change any of these keys in Options, under Controls.")
        )));

        // ---- surviving ----
        pages.add(new Page("SURVIVING", List.of(
            head("Health and lives"),
            body("You have " + (int) Tuning.survivorHealth + " health and " + lives
                + " lives. The killer's hits take health away."),
            head("Downed"),
            body("When your health runs out you go down: you can only crawl, and you bleed out after "
                + (int) Tuning.downedSeconds + " seconds. A team mate who stands next to you for "
                + (int) Tuning.reviveSeconds + " seconds picks you back up."),
            head("Killed"),
            body("Going down with no lives left kills you, and you watch the rest of the round."),
            head("Your torch"),
            body("Survivors carry a torch that lights up the area around them -- which also means the killer can see you coming."),
            head("Stunning the killer"),
            body("The killer can never be hurt, only stunned or blinded. A stun is your chance to run.")
        )));

        // ---- characters ----
        pages.add(characterPage("SURVIVORS", Role.SURVIVOR,
            "Each survivor can only be picked by one person in a round."));
        // Same builder as the survivor page, filtered to killer characters, with its own intro
        // line.
        pages.add(characterPage("KILLERS", Role.KILLER,
            "The killer is faster than every survivor and cannot be hurt -- only stunned or blinded."));

        // ---- winning ----
        pages.add(new Page("WINNING", List.of(
            head("Exits"),
            body("Near the end of the round the exits open. Walk through an open gate to escape. When the exits open, the end music starts."),
            head("Last stand"),
            body("When only one survivor is left, the clock goes back to " + (int) Tuning.lastStandSeconds
                + " seconds, they get " + (int) Tuning.lastStandHealth + " health, and they move faster. There is no last stand once the exits are already open."),
            head("Who wins"),
            body("Survivors win by escaping. The killer wins if nobody gets out.")
        )));

        // ---- maps ----
        List<Component> maps = new ArrayList<>();
        maps.add(body("Every round is on a random map:"));
        // One gold line per map in Maps.ALL order; being gold, each counts as a heading in the
        // layout.
        for (Maps.GameMap map : Maps.ALL) maps.add(head(map.displayName()));
        maps.add(head("Falling off the Floating Islands"));
        maps.add(body("The killer is sent back to his start. A survivor takes "
            + (int) Tuning.fallDamage + " damage -- which can down or kill them -- and is sent back to the survivors' start."));
        pages.add(new Page("MAPS", maps));

        // ---- points and the shop ----
        pages.add(new Page("POINTS AND THE SHOP", List.of(
            head("Points"),
            body("Survivors earn points for staying alive, stunning the killer, reviving and escaping. The killer earns "
                + Tuning.pointsPerHit + " for a hit, " + Tuning.pointsPerDown + " for a down and "
                + Tuning.pointsPerKill + " for a kill."),
            head("Rank and coins"),
            body("At the end of a round your points give you a rank, and coins: half a coin for every point."),
            head("The shop"),
            body("Spend coins on new characters. Open it with " + key(Keys.SHOP)
                + ", or the Shop button in the " + key(Keys.PLAYERS) + " menu, while you are in the lobby.")
        )));

        // ---- online ----
        pages.add(new Page("PLAYING ONLINE", List.of(
            head("Hosting"),
            body("Online, then Host Game. Pick how many players (2 to 5) and who can join: everyone, friends, or friends of friends."),
            head("The e4mc mod"),
            body("Whoever hosts should also have the free e4mc mod installed. It lets players anywhere join without changing any router settings. Players who only join do not need it."),
            head("Joining"),
            body("Online, then Find Games, then Join."),
            head("Friends and chat"),
            body("Press " + key(Keys.PLAYERS) + " to add friends or block someone. Chat only reaches the people in your game, and bad words are starred out."),
            head("Leaving"),
            body("Online games do not pause. Press " + key(Keys.PLAYERS) + " and choose Leave Game.")
        )));
    }

    private Page characterPage(String title, Role role, String intro) {
        List<Component> lines = new ArrayList<>();
        lines.add(body(intro));
        for (GameCharacter c : Characters.ALL) {
            // Keeps only characters of the requested role, in Characters.ALL order.
            if (c.role != role) continue;
            // Free characters get no suffix; one with price 300 gets "  (shop: 300 coins)" after
            // its name.
            String price = c.free() ? "" : "  (shop: " + c.price + " coins)";
            // The name line is gold, so it gets heading spacing; the lore and ability lines below
            // are not.
            lines.add(Component.m_237113_(c.name().getString() + price).m_130940_(ChatFormatting.GOLD));
            lines.add(c.lore().m_6881_().m_130940_(ChatFormatting.DARK_GRAY));
            for (Ability a : c.abilities) {
                // The ability line's root component is WHITE, so the layout never treats it as a
                // heading, whatever colours the appended parts carry.
                lines.add(Component.m_237113_(Keys.label(a.key()) + " - ").m_130940_(ChatFormatting.WHITE)
                    .m_7220_(a.name().m_6881_().m_130940_(ChatFormatting.WHITE))
                    .m_7220_(Component.m_237113_(": ").m_130940_(ChatFormatting.GRAY))
                    .m_7220_(a.description().m_6881_().m_130940_(ChatFormatting.GRAY)));
            }
        }
        return new Page(title, lines);
    }

    @Override
    protected void m_7856_() {
        build();
        // Keeps the current page after a rebuild; build always adds nine pages, so the result is
        // 0..8.
        page = Math.max(0, Math.min(page, pages.size() - 1));

        int cx = f_96543_ / 2;
        // The buttons sit 28 px above f_96544_; the footer line at f_96544_ - 38 is just above
        // them.
        int by = f_96544_ - 28;

        prev = m_142416_(Button.m_253074_(Component.m_237113_("< Prev"), b -> turn(-1))
            .m_252987_(cx - 155, by, 70, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("Back"), b -> m_7379_())
            .m_252987_(cx - 50, by, 100, 20).m_253136_());
        next = m_142416_(Button.m_253074_(Component.m_237113_("Next >"), b -> turn(1))
            .m_252987_(cx + 85, by, 70, 20).m_253136_());
        updateButtons();
    }

    /**
     * Clamps so pressing past either end stays on the first or last page, and resets scroll so the
     * new page starts at its top.
     */
    private void turn(int by) {
        page = Math.max(0, Math.min(pages.size() - 1, page + by));
        scroll = 0;
        updateButtons();
    }

    private void updateButtons() {
        if (prev == null) return;
        // With nine pages, Prev is off on page index 0 and Next is off on index 8.
        prev.f_93623_ = page > 0;
        next.f_93623_ = page < pages.size() - 1;
    }

    private int textWidth() {
        // Leaves a 30 px margin each side, capped at 420: f_96543_ of 300 gives 240, and 1000
        // gives 420.
        return Math.min(f_96543_ - 60, 420);
    }

    private int areaTop() {
        return 40;
    }

    private int areaBottom() {
        return f_96544_ - 40;
    }

    /**
     * Mirrors the drawing loop: a heading that wraps to one row adds 14, and a body line that
     * wraps to three rows adds 30.
     */
    private int contentHeight() {
        Page p = pages.get(page);
        int h = 0;
        for (Component line : p.lines()) {
            boolean heading = line.m_7383_().m_131135_() != null
                && line.m_7383_().m_131135_().equals(TextColor.m_131270_(ChatFormatting.GOLD));
            h += (heading ? 4 : 0) + f_96547_.m_92923_(line, textWidth()).size() * 10;
        }
        return h;
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        // The overflow is content height minus the visible height f_96544_ - 80: with f_96544_ 240
        // the area is 160, so content of 200 allows 40 px of scroll.
        int max = Math.max(0, contentHeight() - (areaBottom() - areaTop()));
        // Each wheel unit moves 12 px, and a positive delta moves toward the top; it always
        // returns true, whether or not the page can scroll.
        scroll = Math.max(0, Math.min(max, scroll - delta * 12));
        return true;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        Menus.background(g, f_96543_, f_96544_);
        Page p = pages.get(page);
        int cx = f_96543_ / 2;
        int tw = textWidth();

        Menus.header(g, f_96547_, p.title(), cx, 10);

        Menus.panel(g, cx - tw / 2 - 10, areaTop() - 6, tw + 20, areaBottom() - areaTop() + 12);
        // The rectangle sits 2 px inside the panel; the line loop runs between this call and
        // g.m_280618_, so the two calls stay paired around it.
        g.m_280588_(cx - tw / 2 - 8, areaTop() - 4, cx + tw / 2 + 8, areaBottom() + 4);

        // Scroll shifts every line up by the same amount: at scroll 40 the first line starts 40 px
        // above areaTop.
        int y = areaTop() - (int) scroll;
        for (Component line : p.lines()) {
            boolean heading = line.m_7383_().m_131135_() != null
                && line.m_7383_().m_131135_().equals(TextColor.m_131270_(ChatFormatting.GOLD));
            if (heading) y += 4;
            for (FormattedCharSequence row : f_96547_.m_92923_(line, tw)) {
                // Colour and style come from each row's own components; the white argument and the
                // heading flag apply to the whole row.
                g.m_280649_(f_96547_, row, cx - tw / 2, y, 0xFFFFFFFF, heading);
                y += 10;
            }
        }

        g.m_280618_();

        // Same overflow as the scroll handler; when it is 0, the page fits and the scroll hint is
        // left out.
        int max = Math.max(0, contentHeight() - (areaBottom() - areaTop()));
        String footer = "Page " + (page + 1) + " of " + pages.size()
            + (max > 0 ? "   (scroll for more)" : "");
        Menus.centered(g, f_96547_, footer, cx, f_96544_ - 38, Menus.GREY, 1f);

        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    @Override
    public void m_7379_() {
        // Closing the guide, from Back or otherwise, returns to the screen it was opened from.
        f_96541_.m_91152_(parent);
    }
}
