package com.selvinia.client;

import com.selvinia.ability.Ability;
import com.selvinia.character.Characters;
import com.selvinia.character.GameCharacter;
import com.selvinia.entity.BotEntity;
import com.selvinia.game.BotSkill;
import com.selvinia.game.Phase;
import com.selvinia.game.Role;
import com.selvinia.game.RoundClock;
import com.selvinia.network.ESNetwork;
import com.selvinia.network.SelectCharacterPacket;
import com.selvinia.network.StatePacket;
import com.selvinia.reg.ESEntities;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/**
 * The SELECT-phase picker: the roster, who is in the round, the map, the clock, and a preview of
 * the selected character with its abilities.
 *
 * Laid out for small windows too: the ability details are measured and scaled down until they fit
 * the space that is there.
 */
public class CharacterSelectScreen extends Screen {

    /** Width of a roster card. */
    private static final int CARD_W = 100;

    private final Role role;
    private final List<GameCharacter> options;
    private final List<Button> cards = new ArrayList<>();
    /**
     * Holds a character id, not the object.
     */
    private String selected;
    /**
     * Only lockIn sets this; nothing on the screen clears it.
     */
    private boolean locked;
    private Button lockButton;
    private BotEntity preview;
    // Clicked a character you don't own? Say so, for a moment, instead of doing nothing.
    private GameCharacter denied;
    private int deniedTicks;

    public CharacterSelectScreen(Role role, String current) {
        super(Component.m_237113_("Choose your character"));
        this.role = role;
        this.options = Characters.forRole(role);
        GameCharacter mine = Characters.get(current);
        // The saved pick survives only if it exists, belongs to this role and is owned.
        boolean validPick = mine != null && mine.role == role && ClientState.owns(mine.id);
        this.selected = validPick ? current : firstOwned();
    }

    /**
     * The first character you own, so the screen doesn't open pre-selecting something you cannot
     * play; falls back to the first option.
     */
    private String firstOwned() {
        for (GameCharacter c : options) if (ClientState.owns(c.id)) return c.id;
        // This fallback may be unowned. The role needs at least one character, or get(0) throws.
        return options.get(0).id;
    }

    /** Where the roster and read-out start: below the map line on a tall window, below the title on a small one. */
    private int top() { return f_96544_ < 300 ? 44 : 64; }

    @Override protected void m_7856_() {
        // Cleared before rebuilding so cards.get(i) stays paired with options.get(i), which the
        // highlight and greying loops rely on.
        cards.clear();
        // Cards are 20 tall on a 24 step; the first sits 12 below the role label.
        int y = top() + 12;
        for (GameCharacter c : options) {
            Button b = Button.m_253074_(c.name(), btn -> choose(c))
                    .m_252987_(10, y, CARD_W, 20).m_253136_();
            cards.add(m_142416_(b));
            y += 24;
        }
        lockButton = m_142416_(Button.m_253074_(
                Component.m_237113_(locked ? "LOCKED IN" : "LOCK IN"), btn -> lockIn())
                .m_252987_(f_96543_ / 2 - 50, f_96544_ - 26, 100, 20).m_253136_());
        // Keeps the button disabled after a lock when the widgets are rebuilt.
        lockButton.f_93623_ = !locked;
    }

    private void choose(GameCharacter c) {
        // Locked or taken cards ignore clicks.
        if (locked || taken(c)) return;
        if (!ClientState.owns(c.id)) {
            // Not owned: remember it so the screen can say how to unlock it.
            denied = c;
            // 60 ticks, about three seconds at 20 ticks a second.
            deniedTicks = 60;
            return;
        }
        selected = c.id;
        // Sends the pick unlocked; lockIn resends it with true.
        ESNetwork.toServer(new SelectCharacterPacket(c.id, false));
    }

    private void lockIn() {
        // Refused like a card click: a taken or unowned character can't be locked in.
        GameCharacter c = Characters.get(selected);
        if (taken(c) || !ClientState.owns(c.id)) return;
        locked = true;
        ESNetwork.toServer(new SelectCharacterPacket(selected, true));
        lockButton.f_93623_ = false;
        lockButton.m_93666_(Component.m_237113_("LOCKED IN"));
    }

    @Override public void m_86600_() {
        if (deniedTicks > 0) deniedTicks--;
        // Close once the select phase is over.
        if (!ClientState.active() || ClientState.phase() != Phase.SELECT) m_7379_();
    }

    @Override public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        m_280273_(g);
        g.m_280509_(0, 0, f_96543_, f_96544_, 0xD0050202);
        g.m_280024_(0, f_96544_ * 2 / 3, f_96543_, f_96544_, 0x00000000, 0x40600808);

        boolean killer = role == Role.KILLER;
        int accent = killer ? 0xFFFF4040 : 0xFF70D8FF;
        boolean compact = f_96544_ < 300;

        StatePacket s = ClientState.state;
        if (s.phaseLength > 0) {
            // Clamped to 0..1, and the phaseLength check avoids dividing by zero. 300 of 600 ticks
            // fills half the width.
            float p = Math.max(0f, Math.min(1f, s.phaseTicks / (float) s.phaseLength));
            g.m_280509_(0, 0, (int) (f_96543_ * p), 3, accent);
        }

        // Title block.
        drawCentered(g, "CHOOSE YOUR CHARACTER", f_96543_ / 2, 6, 0xFFFFFFFF, compact ? 1.5f : 2.0f);
        drawCentered(g, (killer ? "YOU ARE THE KILLER" : "YOU ARE A SURVIVOR")
                        + "   " + RoundClock.format(s.phaseTicks), f_96543_ / 2, compact ? 20 : 26, accent,
                compact ? 1.0f : 1.5f);

        // The map line is dropped on a small window.
        if (!compact && !s.mapName.isEmpty()) {
            drawCentered(g, "map: " + s.mapName, f_96543_ / 2, 44, 0xFFB0B0B0, 1.0f);
        }

        int top = top();

        // Roster.
        g.m_280056_(f_96547_, killer ? "KILLERS" : "SURVIVORS", 10, top, 0xFF909090, false);
        for (int i = 0; i < cards.size(); i++) {
            Button b = cards.get(i);
            if (options.get(i).id.equals(selected)) {
                g.m_280509_(b.m_252754_() - 2, b.m_252907_() - 2, b.m_252754_() + b.m_5711_() + 2,
                        b.m_252907_() + b.m_93694_() + 2, accent);
            }
        }
        // Who is here. Bots show their skill.
        int ry = top + 12 + cards.size() * 24 + 8;
        g.m_280056_(f_96547_, "This round", 10, ry, 0xFF909090, false);
        ry += 10;
        for (StatePacket.Seat seat : s.seatList) {
            // Stops 36 above the bottom, clear of the lock button at height minus 26.
            if (ry > f_96544_ - 36) break;
            // Seats carry role and skill as ordinals.
            boolean theKiller = seat.role() == Role.KILLER.ordinal();
            // A locked-in seat shows as ready.
            String tag = (seat.flags() & StatePacket.FLAG_LOCKED) != 0 ? " *" : "";
            // A negative skill means none is shown.
            String skill = seat.bot() && seat.skill() >= 0 ? " [" + BotSkill.byOrdinal(seat.skill()).id + "]" : "";
            String line = seat.name() + skill + (theKiller ? " (killer)" : "") + tag;
            int color = theKiller ? 0xFFFF7070 : 0xFFD0D0D0;
            g.m_280056_(f_96547_, f_96547_.m_92834_(line, 120), 10, ry, color, false);
            ry += 10;
        }

        // The model, then its read-out.
        GameCharacter c = Characters.get(selected);
        if (c != null) {
            // The model column is 24% of the width, held to 70..150. At width 400 that is 96,
            // centring the model at 168 and starting the details at 222.
            int modelArea = Math.max(70, Math.min(150, (int) (f_96543_ * 0.24)));
            int modelX = 120 + modelArea / 2;
            int modelBottom = f_96544_ - 32;
            // Model size is half the free height, held to 24..60.
            int modelSize = Math.max(24, Math.min(60, (modelBottom - top - 10) / 2));
            BotEntity e = preview();
            if (e != null) {
                InventoryScreen.m_274545_(g, modelX, modelBottom, modelSize,
                        modelX - mouseX, modelBottom - modelSize * 1.6f - mouseY, e);
            }
            int x = 120 + modelArea + 6;
            // Never narrower than 120, even if that runs past the window edge.
            int colWidth = Math.max(120, f_96543_ - x - 8);
            drawDetails(g, c, x, top, colWidth, f_96544_ - 32 - top, accent, killer);
        }

        super.m_88315_(g, mouseX, mouseY, partialTick);

        // Grey out what's taken / not owned, and say how much the unowned cost. Drawn AFTER the
        // button default render, or it paints underneath them and cannot be seen.
        for (int i = 0; i < cards.size(); i++) {
            GameCharacter opt = options.get(i);
            Button b = cards.get(i);
            if (taken(opt)) {
                g.m_280509_(b.m_252754_(), b.m_252907_(), b.m_252754_() + b.m_5711_(),
                        b.m_252907_() + b.m_93694_(), 0xC0101010);
                g.m_280056_(f_96547_, "TAKEN", b.m_252754_() + b.m_5711_() - f_96547_.m_92895_("TAKEN") - 4,
                        b.m_252907_() + 6, 0xFFFF6060, true);
            } else if (!ClientState.owns(opt.id)) {
                g.m_280509_(b.m_252754_(), b.m_252907_(), b.m_252754_() + b.m_5711_(),
                        b.m_252907_() + b.m_93694_(), 0xA0101010);
                // Shown as the price with a "c" suffix, e.g. "750c".
                String price = opt.price + "c";
                g.m_280056_(f_96547_, price, b.m_252754_() + b.m_5711_() - f_96547_.m_92895_(price) - 4,
                        b.m_252907_() + 6, 0xFFFFD040, true);
            }
        }
        // Clicking an unowned character says how to unlock it.
        if (deniedTicks > 0 && denied != null) {
            drawCentered(g, denied.name().getString() + " costs " + denied.price
                    + " coins -- buy them in the Shop (B, or the button on N) in the lobby",
                    f_96543_ / 2, f_96544_ - 42, 0xFFFFD040, 1.0f);
        }
    }

    /**
     * The selected character's story, info and abilities. The scale is chosen so the whole thing
     * fits the space that exists, down to the smallest scale.
     */
    private void drawDetails(GuiGraphics g, GameCharacter c, int x, int y, int w, int h, int accent, boolean killer) {
        // Tried largest first; if none fits, the loop leaves 0.60. Wrapping at w / s keeps lines w
        // wide once scaled: w 200 at 0.72 wraps at 277.
        float[] scales = {1.0f, 0.85f, 0.72f, 0.60f};
        List<Row> rows = null;
        float scale = 1.0f;
        for (float s : scales) {
            scale = s;
            rows = layout(c, (int) (w / s), killer);
            // Counts the 12-pixel title and 10 per row.
            int needed = 12 + rows.size() * 10;
            if (needed * s <= h) break;
        }

        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(x, y, 0);
        g.m_280168_().m_85841_(scale, scale, 1.0f);

        g.m_280056_(f_96547_, c.name().getString().toUpperCase(), 0, 0, accent, true);
        int ly = 12;
        for (Row row : rows) {
            if (row.key) {
                // The badge is the label plus 3 on each side; the text starts 5 past it.
                int keyW = f_96547_.m_92895_(row.keyLabel) + 6;
                g.m_280509_(0, ly - 1, keyW, ly + 9, 0xFFDDDDDD);
                g.m_280056_(f_96547_, row.keyLabel, 3, ly, 0xFF000000, false);
                g.m_280649_(f_96547_, row.text, keyW + 5, ly, row.color, true);
            } else {
                g.m_280649_(f_96547_, row.text, row.indent, ly, row.color, false);
            }
            ly += 10;
        }
        g.m_280168_().m_85849_();
    }

    /** Wrap the lore, add the role line, then each ability as a badge + WRAPPED description. */
    private List<Row> layout(GameCharacter c, int colWidth, boolean killer) {
        List<Row> rows = new ArrayList<>();
        for (FormattedCharSequence line : f_96547_.m_92923_(c.lore(), colWidth)) {
            rows.add(new Row(line, 0xFFCCCCCC, 0, false, ""));
        }
        String role = killer ? "Faster than survivors. Cannot be hurt -- only stunned."
                             : "100 health, 2 lives: drop once and you crawl, then get back up. The killer is faster than you.";
        for (FormattedCharSequence line : f_96547_.m_92923_(Component.m_237113_(role), colWidth)) {
            rows.add(new Row(line, 0xFF909090, 0, false, ""));
        }
        for (Ability a : c.abilities) {
            rows.add(new Row(a.name().m_7532_(), 0xFFFFFFFF, 0, true, Keys.label(a.key())));
            // 8 narrower to match the 8-pixel indent of these rows.
            for (FormattedCharSequence line : f_96547_.m_92923_(a.description(), colWidth - 8)) {
                rows.add(new Row(line, 0xFFB8B8B8, 8, false, ""));
            }
        }
        return rows;
    }

    private boolean taken(GameCharacter c) {
        // Only survivor characters can be taken; killer cards never are.
        if (c.role != Role.SURVIVOR) return false;
        StatePacket.Seat you = ClientState.you();
        for (StatePacket.Seat seat : ClientState.state.seatList) {
            // Bots and seats of other roles don't block; a human survivor with the same character
            // does.
            if (seat.bot() || seat.role() != Role.SURVIVOR.ordinal() || !c.id.equals(seat.character())) continue;
            // Your own seat, matched by name, never blocks you.
            if (you != null && seat.name().equals(you.name())) continue;
            return true;
        }
        return false;
    }

    private BotEntity preview() {
        // Made once a level exists. Until then it is null and the model is skipped.
        if (preview == null && f_96541_ != null && f_96541_.f_91073_ != null) {
            preview = ESEntities.BOT.get().m_20615_(f_96541_.f_91073_);
        }
        // Reapplied every frame so the model follows the selection.
        if (preview != null) preview.setCharacterForPreview(selected, role == Role.KILLER);
        return preview;
    }

    private void drawCentered(GuiGraphics g, String text, int cx, int y, int color, float scale) {
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(cx, y, 0);
        g.m_280168_().m_85841_(scale, scale, 1.0f);
        // Starting half the text width left of the origin centres it. The offset is scaled with
        // the text, so it stays centred at any scale.
        g.m_280056_(f_96547_, text, -f_96547_.m_92895_(text) / 2, 0, color, true);
        g.m_280168_().m_85849_();
    }

    @Override public boolean m_7043_() { return false; }

    @Override public boolean m_6913_() { return false; }

    /** One line of the detail column. Badge rows carry their key; the rest only know their indent. */
    private record Row(FormattedCharSequence text, int color, int indent, boolean key, String keyLabel) {}
}
