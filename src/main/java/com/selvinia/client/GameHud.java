/*
 * Draws the client heads-up overlay from the latest StatePacket and the timers held in
 * ClientState, picking one layout per game phase: lobby and intermission queue, character-select
 * notice, in-round HUD, or end-of-round results. render is the only entry point; it draws the
 * phase layout, then a fading big-text banner, then the red flare last, with a deeper offset than
 * the rest so it covers everything. In-round drawing runs top to bottom: each helper returns the y
 * it used, so the next block stacks below it. All state is read-only here and nothing is cached
 * between frames.
 */
package com.selvinia.client;

import com.selvinia.ability.Ability;
import com.selvinia.character.Characters;
import com.selvinia.character.GameCharacter;
import com.selvinia.game.LifeState;
import com.selvinia.game.Phase;
import com.selvinia.game.Role;
import com.selvinia.game.RoundClock;
import com.selvinia.game.Tuning;
import com.selvinia.network.StatePacket;
import com.mojang.math.Axis;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.gui.overlay.ForgeGui;

/**
 * The in-game HUD overlay for the lobby, character select, round and results phases.
 */
public final class GameHud {

    private GameHud() {}

    private static final int RED = 0xFFFF4040;
    private static final int GREEN = 0xFF60FF60;
    private static final int CYAN = 0xFF70D8FF;
    private static final int GOLD = 0xFFFFD040;
    private static final int ORANGE = 0xFFFF9040;
    private static final int GREY = 0xFF9A9A9A;
    private static final int PANEL = 0xB0000000;

    private static final int ABILITY_W = 100;

    /**
     * Reads everything from ClientState on each call. When the HUD is inactive, the f_92062_ flag
     * is set or there is no f_91074_, the overlay is skipped but the flare is still drawn, so the
     * flare shows even without the HUD. The calls on g.m_280168_() at the start and end are
     * paired, so the offset of 200 applies only to the HUD layers and not to the flare.
     */
    public static void render(ForgeGui gui, GuiGraphics g, float partial, int width, int height) {
        Minecraft mc = Minecraft.m_91087_();
        if (!ClientState.active() || mc.f_91066_.f_92062_ || mc.f_91074_ == null) {
            flare(g, width, height, partial);
            return;
        }
        StatePacket s = ClientState.state;
        Font font = mc.f_91062_;

        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(0, 0, 200);

        if (ClientState.flashTicks > 0) {
            // Scales the flash colour's own alpha by the remaining share of its duration. For
            // example, alpha 0x80 with 5 of 10 ticks left gives 128 * 0.5 = 64, so the tint fades
            // linearly to nothing.
            int fa = (int) (((ClientState.flashColor >>> 24) & 0xFF)
                    * ((float) ClientState.flashTicks / ClientState.flashTotal));
            g.m_280509_(0, 0, width, height, (fa << 24) | (ClientState.flashColor & 0xFFFFFF));
        }

        Phase phase = ClientState.phase();
        StatePacket.Seat you = ClientState.you();
        switch (phase) {
            case LOBBY, INTERMISSION -> lobby(g, font, s, width);
            case SELECT -> {
                // The countdown is hidden while CharacterSelectScreen is open, since that screen
                // takes over the select phase.
                if (!(mc.f_91080_ instanceof CharacterSelectScreen)) {
                    centered(g, font, "Choosing characters... " + RoundClock.format(s.phaseTicks),
                            width / 2, 12, GOLD, 1.5f);
                    if (you == null) {
                        centered(g, font, "A round is starting. You are in the lobby for this one.",
                                width / 2, 30, GREY, 1.0f);
                    }
                }
            }
            case ROUND -> {
                if (you == null) {
                    centered(g, font, "Round in progress on " + s.mapName + " -- "
                            + RoundClock.format(s.roundRemaining), width / 2, 12, GREY, 1.0f);
                    centered(g, font, "You will play in the next one.", width / 2, 24, GREY, 1.0f);
                } else round(g, font, s, you, width, height, mc);
            }
            case RESULTS -> results(g, font, s, width, height);
        }

        if (ClientState.textTicks > 0) {
            // The banner is fully opaque until its last ten ticks, then fades. At 5 ticks left, f
            // = 0.5 and a = 127. The floor of 8 keeps the alpha from ever reaching zero while the
            // text is still counted as showing.
            float f = Math.min(1f, ClientState.textTicks / 10f);
            int a = Math.max(8, (int) (255 * f));
            float scale = height < 300 ? 2.5f : 3.0f;
            int y = height / 2 - 46;
            centered(g, font, ClientState.bigText, width / 2, y,
                    (a << 24) | (ClientState.textColor & 0xFFFFFF), scale);
            if (!ClientState.smallText.isEmpty()) {
                centered(g, font, ClientState.smallText, width / 2,
                        y + (int) (9 * scale) + 4, (a << 24) | 0xDDDDDD, 1.0f);
            }
        }
        g.m_280168_().m_85849_();

        flare(g, width, height, partial);
    }

    /**
     * A red full-screen flash that fades out over its last ten ticks, drawn above everything else.
     */
    private static void flare(GuiGraphics g, int width, int height, float partial) {
        if (ClientState.flareTicks <= 0) return;
        // Subtracting the partial tick makes the fade smooth between ticks. With 4.5 ticks of life
        // left, alpha is 255 * 4.5 / 10 = 114; at 10 or more it stays fully opaque.
        float life = ClientState.flareTicks - partial;
        int alpha = life >= 10 ? 0xFF : Math.max(0, (int) (255 * life / 10));
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(0, 0, 400);
        g.m_280509_(0, 0, width, height, (alpha << 24) | 0xD00000);
        g.m_280168_().m_85849_();
    }

    // ------------------------------------------------------------------
    //  Lobby / results
    // ------------------------------------------------------------------

    private static void lobby(GuiGraphics g, Font font, StatePacket s, int width) {
        int cx = width / 2;
        int qw = 220;
        // At most five queue rows are shown, and the panel grows 11 px per row. Five rows give a
        // bottom of 86 + 55 = 141, and the shop line is drawn 12 px above that bottom.
        int rows = Math.min(5, s.queue.size());
        int bottom = 86 + rows * 11;
        g.m_280509_(cx - qw / 2, 6, cx + qw / 2, bottom, PANEL);
        centered(g, font, "TALES FROM THE SEED", cx, 10, RED, 2.0f);
        boolean intermission = ClientState.phase() == Phase.INTERMISSION;
        String status = intermission
                ? (s.paused ? "PAUSED at " + RoundClock.format(s.phaseTicks)
                : "Next round in " + RoundClock.format(s.phaseTicks))
                : "Waiting for players";
        centered(g, font, status, cx, 30, intermission ? (s.paused ? ORANGE : GOLD) : GREY, 1.0f);
        // Bots are counted only when enabled, as the number of empty seats. With 6 seats and 4
        // players that is 2. Capping lobbyCount at seats means 8 players in 6 seats gives 0, not a
        // negative count.
        int bots = !s.bots ? 0 : Math.max(0, s.seats - Math.min(s.lobbyCount, s.seats));
        String seats = s.lobbyCount + " player" + (s.lobbyCount == 1 ? "" : "s")
                + " / " + s.seats + " seats"
                + (bots > 0 ? " -- " + bots + " bot" + (bots == 1 ? "" : "s") + " will fill" : "");
        centered(g, font, seats, cx, 42, 0xFFFFFFFF, 1.0f);

        g.m_280056_(font, "Killer queue (rounds waited)", cx - qw / 2 + 8, 56, GREY, false);
        for (int i = 0; i < rows; i++) {
            StatePacket.QueueRow row = s.queue.get(i);
            int y = 68 + i * 11;
            g.m_280056_(font, (i + 1) + ". " + row.name(), cx - qw / 2 + 8, y,
                    i == 0 ? RED : 0xFFE0E0E0, false);
            String wait = row.waits() + (i == 0 ? "  NEXT" : "");
            // The wait count is right-aligned 8 px inside the panel by subtracting its measured
            // width. The first row is the next killer, so it is drawn red with a NEXT tag.
            g.m_280056_(font, wait, cx + qw / 2 - 8 - font.m_92895_(wait), y,
                    i == 0 ? RED : GREY, false);
        }
        centered(g, font, "Press B for the shop  --  " + s.coins + " coins", cx, bottom - 12,
                GOLD, 1.0f);
    }

    // ------------------------------------------------------------------
    //  In-round
    // ------------------------------------------------------------------

    private static void round(GuiGraphics g, Font font, StatePacket s, StatePacket.Seat you,
                              int width, int height, Minecraft mc) {
        // Role and life state arrive as enum ordinals, so they are compared against ordinal()
        // rather than as enum values. DOWNED still counts as alive for the vignette and the
        // panels.
        boolean killer = you.role() == Role.KILLER.ordinal();
        boolean alive = you.state() == LifeState.ALIVE.ordinal()
                || you.state() == LifeState.DOWNED.ordinal();

        if (!killer && alive && s.chased) {
            // The chase vignette pulses through a sine of the client tick, so its alpha swings
            // between 0xB0 and 0xD8. It takes priority over the weaker, steady tint shown when
            // only seenTicks is set.
            float pulse = 0.5f + 0.5f * (float) Math.sin(ClientState.ticks * 0.3);
            vignette(g, width, height, 0xB0 + (int) (0x28 * pulse), 0xC00000);
        } else if (!killer && alive && ClientState.seenTicks > 0) {
            vignette(g, width, height, 0x90, 0x800000);
        }

        for (StatePacket.Marker m : s.exits) marker(g, font, mc, m, GREEN, width, height);
        // Exit and downed markers are drawn for every player, but reveal markers only for the
        // killer.
        if (killer) for (StatePacket.Marker m : s.reveals) marker(g, font, mc, m, RED, width, height);
        for (StatePacket.Marker m : s.downed) marker(g, font, mc, m, ORANGE, width, height);

        g.m_280509_(4, 4, 80, 19, PANEL);
        g.m_280056_(font, s.points + " pts", 8, 9, GOLD, true);
        pointPops(g, font, width, height);

        // top threads the layout down the screen: clock, then roster, then the release and
        // last-stand notices. The survivor panel's downed box is placed at the final value.
        int top = clock(g, font, s, width);
        top = roster(g, font, s, width, top) + 6;

        if (s.releaseTicks > 0) {
            String t = killer
                    ? "YOU ARE RELEASED IN " + ((s.releaseTicks + 19) / 20)
                    : "THE KILLER IS RELEASED IN " + ((s.releaseTicks + 19) / 20);
            centered(g, font, t, width / 2, top, killer ? RED : GOLD, 1.0f);
            top += 12;
        }
        if (s.lastStand) {
            centered(g, font,
                    killer ? "LAST ONE STANDING" : "LAST ONE STANDING -- you are faster now",
                    width / 2, top, GOLD, 1.0f);
            top += 12;
        }

        // Dead and escaped players get only a spectating line, and this return skips the role
        // panel and ability list.
        if (!alive) {
            boolean escaped = you.state() == LifeState.ESCAPED.ordinal();
            centered(g, font, escaped ? "ESCAPED -- spectating" : "DEAD -- spectating",
                    width / 2, height - 20, escaped ? GREEN : RED, 1.0f);
            return;
        }

        if (killer) killerPanel(g, font, s, width, height);
        else survivorPanel(g, font, s, you, width, height, top);
        abilities(g, font, s, you, width, height);
    }

    private static int clock(GuiGraphics g, Font font, StatePacket s, int width) {
        int cx = width / 2;
        int t = s.roundRemaining;
        boolean over = t < 0;
        boolean hasExit = !s.exits.isEmpty();
        // Once the time left goes negative, the clock blinks between red and pale red every 5
        // ticks. At or below 600 it is steady red.
        int color = over ? ((ClientState.ticks / 5) % 2 == 0 ? RED : 0xFFFFA0A0)
                : (t <= 600 ? RED : 0xFFFFFFFF);
        // The box is 10 px taller when an exit exists, making room for the exit line in place of
        // the map name. The return value leaves 4 px below whichever height was used.
        int y2 = hasExit ? 42 : 32;
        g.m_280509_(cx - 44, 3, cx + 44, y2, PANEL);
        centered(g, font, RoundClock.format(t), cx, 6, color, 2.0f);
        if (hasExit) {
            centered(g, font, over ? "EXIT CLOSING" : "EXIT OPEN", cx, 31,
                    over ? RED : GREEN, 1.0f);
        } else {
            centered(g, font, s.mapName, cx, 23, GREY, 0.75f);
        }
        return y2 + 4;
    }

    private static int roster(GuiGraphics g, Font font, StatePacket s, int width, int y) {
        int count = 0;
        for (StatePacket.Seat seat : s.seatList)
            if (seat.role() == Role.SURVIVOR.ordinal()) count++;
        int cell = 10;
        int gap = 4;
        // The survivor cells are centred as one strip. Four survivors take 4 * 10 + 3 * 4 = 52 px,
        // so drawing starts 26 px left of centre.
        int total = count * cell + Math.max(0, count - 1) * gap;
        int x = width / 2 - total / 2;
        for (StatePacket.Seat seat : s.seatList) {
            if (seat.role() != Role.SURVIVOR.ordinal()) continue;
            // The state ordinal is clamped to 0..3, so a value outside that range from the packet
            // still maps to one of the four life states instead of overflowing the array.
            LifeState st = LifeState.values()[Math.max(0, Math.min(seat.state(), 3))];
            int fill = switch (st) {
                case ALIVE -> 0xFF2E8B3A;
                case DOWNED -> 0xFFE08020;
                case DEAD -> 0xFF5A1010;
                case ESCAPED -> 0xFF2080C0;
            };
            g.m_280509_(x - 1, y - 1, x + cell + 1, y + cell + 1, 0xFF000000);
            g.m_280509_(x, y, x + cell, y + cell, fill);
            if (st == LifeState.ALIVE && seat.maxHp() > 0) {
                // Only living survivors get a green health fill, rising from the cell's bottom.
                // The maxHp() > 0 check guards the division.
                int fh = (int) (cell * Math.max(0, Math.min(1, seat.hp() / seat.maxHp())));
                g.m_280509_(x, y + cell - fh, x + cell, y + cell, 0xFF55DD55);
            }
            x += cell + gap;
        }
        return y + cell;
    }

    private static void survivorPanel(GuiGraphics g, Font font, StatePacket s, StatePacket.Seat you,
                                      int width, int height, int topY) {
        int panel = 140;
        int x = width / 2 - panel / 2;
        int y = height - 34;
        g.m_280509_(x - 4, y - 3, x + panel + 4, height - 2, PANEL);

        GameCharacter me = Characters.get(you.character());
        String name = me != null ? me.name().getString().toUpperCase() : "SURVIVOR";
        g.m_280056_(font, name, x, y, CYAN, true);
        String hp = (int) Math.ceil(you.hp()) + " / " + (int) you.maxHp();
        // The hp text starts at least 36 px right of the name, or 6 px past a longer name. Hearts
        // for remaining lives are laid right to left in 10 px steps from the panel's right edge.
        g.m_280056_(font, hp, x + Math.max(36, font.m_92895_(name) + 6), y, 0xFFFFFFFF, false);
        for (int i = 0; i < Math.max(0, you.lives()); i++) {
            heart(g, x + panel - 8 - i * 10, y + 1);
        }
        bar(g, x, y + 11, panel, 6, you.maxHp() > 0 ? you.hp() / you.maxHp() : 0, 0xFFCC2222);

        if (you.state() == LifeState.DOWNED.ordinal()) {
            int secs = (s.downedTicks + 19) / 20;
            g.m_280509_(width / 2 - 80, topY - 3, width / 2 + 80, topY + 36, PANEL);
            centered(g, font, "DOWNED -- " + secs + "s", width / 2, topY, ORANGE, 1.0f);
            // The bar drains as downedTicks counts down toward zero. A zero downedTotal draws it
            // empty rather than dividing by zero.
            bar(g, width / 2 - 70, topY + 12, 140, 4,
                    s.downedTotal > 0 ? (float) s.downedTicks / s.downedTotal : 0, RED);
            if (you.reviveTicks() > 0) {
                // The revive total is floored at 1 so the progress division is always defined.
                int total = Math.max(1, Tuning.ticks(Tuning.reviveSeconds));
                centered(g, font, "Being picked up", width / 2, topY + 20, GREEN, 1.0f);
                bar(g, width / 2 - 70, topY + 30, 140, 3,
                        (float) you.reviveTicks() / total, GREEN);
            } else {
                centered(g, font, "Someone has to reach you", width / 2, topY + 20, GREY, 1.0f);
            }
        } else if (s.invulnerableTicks > 0) {
            centered(g, font, "PROTECTED", width / 2, topY, CYAN, 1.0f);
        }
    }

    private static void killerPanel(GuiGraphics g, Font font, StatePacket s, int width, int height) {
        int panel = 120;
        int x = width / 2 - panel / 2;
        int y = height - 24;
        g.m_280509_(x - 4, y - 3, x + panel + 4, height - 2, PANEL);
        g.m_280056_(font, "THE KILLER", x, y, RED, true);
        String status;
        int color;
        // Stun is checked before reveal, so a stunned killer sees the stun time even during a
        // reveal. 30 ticks is shown as "STUNNED 1.5".
        if (s.stunTicks > 0) {
            status = "STUNNED " + String.format("%.1f", s.stunTicks / 20f);
            color = GOLD;
        } else if (s.revealTicks > 0) {
            status = "I SEE YOU " + ((s.revealTicks + 19) / 20);
            color = RED;
        } else {
            status = "Hunting";
            color = GREY;
        }
        g.m_280056_(font, status, x + panel - font.m_92895_(status), y, color, false);
    }

    private static void abilities(GuiGraphics g, Font font, StatePacket s, StatePacket.Seat you,
                                  int width, int height) {
        GameCharacter c = Characters.get(you.character());
        if (c == null) return;
        int h = 21;
        int x = width - ABILITY_W - 5;
        // The ability stack is anchored so it ends near the bottom-right corner: each box is 21 px
        // plus a 3 px gap. With three abilities the first starts 78 px above the bottom and the
        // last ends 9 px above it.
        int y = height - 6 - c.abilities.size() * (h + 3);
        // While stunned or not fully alive, every ability is shown as unusable even if its
        // cooldown has run out.
        boolean frozen = s.stunTicks > 0 || you.state() != LifeState.ALIVE.ordinal();
        for (Ability a : c.abilities) {
            int slot = a.key().ordinal();
            // Arrays are indexed by the ability key's ordinal, so cooldowns and cooldownMax must
            // hold a slot for every key a character uses. max is floored at 1 to keep the fill
            // division defined.
            int cd = s.cooldowns[slot];
            int max = Math.max(1, s.cooldownMax[slot]);
            boolean ready = cd <= 0 && !frozen;

            g.m_280509_(x, y, x + ABILITY_W, y + h, PANEL);
            if (cd > 0) {
                // The strip grows as the cooldown runs down. With 30 of 120 ticks left, it fills 1
                // - 0.25 = 0.75 of the width, 75 px.
                int fill = (int) (ABILITY_W * (1f - (float) cd / max));
                g.m_280509_(x, y + h - 2, x + fill, y + h, 0xFF707070);
            } else {
                g.m_280509_(x, y + h - 2, x + ABILITY_W, y + h,
                        ready ? (c.role == Role.KILLER ? 0xFFB02020 : 0xFF2080C0) : 0xFF404040);
            }

            String label = Keys.label(a.key());
            // The key badge is at least 14 px wide, and the label is centred in it. The ability
            // name is cut to the width left after the badge and its margins.
            int kw = Math.max(14, font.m_92895_(label) + 6);
            g.m_280509_(x + 3, y + 3, x + 3 + kw, y + 14, ready ? 0xFFEEEEEE : 0xFF555555);
            g.m_280056_(font, label, x + 3 + (kw - font.m_92895_(label)) / 2, y + 5, 0xFF000000, false);

            int tx = x + kw + 7;
            int avail = ABILITY_W - kw - 9;
            g.m_280056_(font, font.m_92834_(a.name().getString(), avail), tx, y + 2,
                    ready ? 0xFFFFFFFF : GREY, false);
            String sub = cd > 0 ? String.format("%.1fs", cd / 20f)
                    : frozen ? "--" : "READY";
            g.m_280056_(font, sub, tx, y + 11, cd > 0 ? GREY : (ready ? GREEN : GREY), false);
            y += h + 3;
        }
    }

    private static void results(GuiGraphics g, Font font, StatePacket s, int width, int height) {
        boolean scored = !s.tier.isEmpty();
        int panel = 260;
        int lines = s.results.size();
        // The panel height covers the result lines plus, when a tier is present, the divider,
        // tier, bonuses and totals. Four lines with two bonuses give 20 + 44 + 61 = 125.
        int h = 20 + lines * 11 + (scored ? 41 + s.bonuses.size() * 10 : 0);
        int x = width / 2 - panel / 2;
        // Subtracting a third of the height, not half, puts the panel slightly above the vertical
        // centre. The 18 px floor keeps it on screen when the panel is tall: at height 240, 120 -
        // 41 = 79.
        int y = Math.max(18, height / 2 - h / 3);
        g.m_280509_(x, y, x + panel, y + h, 0xD0000000);

        int ty = y + 6;
        for (String r : s.results) {
            String t = font.m_92834_(r, panel - 16);
            g.m_280056_(font, t, x + 8, ty, r.startsWith("Evil Steve") ? 0xFFFF8080 : 0xFFE0E0E0, false);
            ty += 11;
        }
        if (scored) {
            ty += 3;
            g.m_280509_(x + 8, ty, x + panel - 8, ty + 1, 0xFF383838);
            ty += 6;
            centered(g, font, "TIER " + s.tier, width / 2, ty, tierColor(s.tier), 2.0f);
            ty += 20;
            for (String b : s.bonuses) {
                centered(g, font, b, width / 2, ty, GOLD, 1.0f);
                ty += 10;
            }
            centered(g, font, s.finalPoints + " points   +" + s.coinsEarned + " coins",
                    width / 2, ty, 0xFFFFFFFF, 1.0f);
        }
        centered(g, font, "Back to the lobby in " + ((s.phaseTicks + 19) / 20),
                width / 2, y + h - 11, GREY, 1.0f);
    }

    private static int tierColor(String tier) {
        return switch (tier) {
            case "S" -> GOLD;
            case "A" -> GREEN;
            case "B" -> CYAN;
            case "C" -> 0xFFFFFFFF;
            case "D" -> GREY;
            // Any tier string other than S to D falls back to red.
            default -> RED;
        };
    }

    private static void pointPops(GuiGraphics g, Font font, int width, int height) {
        int shown = 0;
        // Iterates over a copy, so changes to ClientState.points during drawing do not affect this
        // loop.
        for (ClientState.PointPop p : List.copyOf(ClientState.points)) {
            int age = ClientState.ticks - p.born();
            if (age < 0 || age > ClientState.POINT_POP_TICKS) continue;
            float f = (float) age / ClientState.POINT_POP_TICKS;
            // A pop stays fully opaque for the first two thirds of its life, then fades over the
            // last third. Near-transparent pops are skipped and do not take a row.
            int a = (int) (255 * Math.min(1f, (1f - f) * 3f));
            if (a <= 8) continue;
            // Each visible pop stacks 12 px below the previous one and drifts up 24 px over its
            // lifetime.
            int y = height / 2 + 16 + shown * 12 - (int) (f * 24);
            g.m_280056_(font, "+" + p.amount() + "  " + p.reason(), width / 2 + 34, y,
                    (a << 24) | 0xFFD040, true);
            shown++;
        }
    }

    private static void centered(GuiGraphics g, Font font, String text, int cx, int y,
                                 int color, float scale) {
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(cx, y, 0);
        g.m_280168_().m_85841_(scale, scale, 1f);
        // Drawing at minus half the measured width, after the offset to cx and y, centres the text
        // on cx. Because the scale comes after the offset, larger text grows around that point
        // rather than moving away from it.
        g.m_280056_(font, text, -font.m_92895_(text) / 2, 0, color, true);
        g.m_280168_().m_85849_();
    }

    private static void bar(GuiGraphics g, int x, int y, int w, int h, float frac, int color) {
        // frac is clamped to 0..1 so callers may pass raw ratios, and the fill never passes the
        // frame.
        frac = Math.max(0, Math.min(1, frac));
        g.m_280509_(x - 1, y - 1, x + w + 1, y + h + 1, 0xFF000000);
        g.m_280509_(x, y, x + w, y + h, 0xFF303030);
        g.m_280509_(x, y, x + (int) (w * frac), y + h, color);
    }

    /**
     * Builds a 7 by 7 heart from five rows of boxes.
     */
    private static void heart(GuiGraphics g, int x, int y) {
        int c = 0xFFE02020;
        g.m_280509_(x, y + 1, x + 7, y + 5, c);
        g.m_280509_(x + 1, y, x + 3, y + 1, c);
        g.m_280509_(x + 4, y, x + 6, y + 1, c);
        g.m_280509_(x + 1, y + 5, x + 6, y + 6, c);
        g.m_280509_(x + 2, y + 6, x + 5, y + 7, c);
    }

    /** Darkens the screen edges in ten bands that fade towards the centre. */
    private static void vignette(GuiGraphics g, int width, int height, int alpha, int rgb) {
        int steps = 10;
        // Band depth is a sixth of the shorter side, at least 20 px. At height 240 the depth is
        // 40, giving ten 4 px bands.
        int depth = Math.max(20, Math.min(width, height) / 6);
        for (int i = 0; i < steps; i++) {
            // Alpha falls off linearly from the edge inward, scaled by 0.35. An alpha of 0xB0
            // gives 61 on the outer band and 6 on the innermost.
            int a = (int) (alpha * (1f - (float) i / steps) * 0.35f);
            int c = (a << 24) | rgb;
            int d = depth * i / steps;
            int next = depth * (i + 1) / steps;
            // The left and right strips span the full band height, while the top and bottom strips
            // run only between them, so the corners are not filled twice.
            g.m_280509_(d, d, next, height - d, c);
            g.m_280509_(width - next, d, width - d, height - d, c);
            g.m_280509_(next, d, width - next, next, c);
            g.m_280509_(next, height - next, width - next, height - d, c);
        }
    }

    private static void marker(GuiGraphics g, Font font, Minecraft mc, StatePacket.Marker m,
                               int color, int width, int height) {
        if (!ScreenProjector.valid()) return;
        float[] p = ScreenProjector.project(m.x(), m.y(), m.z(), width, height);
        float sx = p[0];
        float sy = p[1];
        // The projection array holds the screen x and y, then a positive value when the point is
        // in view and another when it lies behind the camera.
        boolean inFront = p[2] > 0;
        boolean behind = p[3] > 0;
        int margin = 22;
        if (!inFront) {
            float cx = width / 2f;
            float cy = height / 2f;
            float dx = sx - cx;
            float dy = sy - cy;
            // A point behind the camera whose projection is near the horizontal centre line is
            // given a vertical offset of 1. Without it, a marker straight behind would get a huge
            // scale and could end up at the centre; with it, the marker is pushed to the bottom
            // edge.
            if (behind && Math.abs(dy) < 1f) dy = 1f;
            // An off-screen marker is slid along the line from the screen centre until it meets
            // the nearest edge, inset by the margin. The smaller of the two ratios picks whichever
            // edge is hit first; the 0.001 floor avoids dividing by zero.
            float scale = Math.min((cx - margin) / Math.max(0.001f, Math.abs(dx)),
                    (cy - margin) / Math.max(0.001f, Math.abs(dy)));
            sx = cx + dx * scale;
            sy = cy + dy * scale;
        }
        // Keep a marker from sitting on top of the clock and roster at the top centre.
        if (sy < 62 && Math.abs(sx - width / 2f) < 70) sy = 62;
        double dist = mc.f_91074_.m_20182_().m_82554_(new Vec3(m.x(), m.y(), m.z()));
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(sx, sy, 0);
        g.m_280168_().m_252781_(Axis.f_252403_.m_252977_(45));
        g.m_280509_(-6, -6, 6, 6, 0xFF000000);
        g.m_280509_(-4, -4, 4, 4, color);
        g.m_280168_().m_85849_();
        // The label shows the marker's distance from mc.f_91074_, truncated to whole metres, and
        // sits 9 px below the marker.
        String t = m.label() + " " + (int) dist + "m";
        g.m_280056_(font, t, (int) (sx - font.m_92895_(t) / 2f), (int) sy + 9, color, true);
    }
}
