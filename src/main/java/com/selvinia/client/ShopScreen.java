/*
 * Lists the shop's characters as a column of buttons, keeps one selected id, and draws that
 * character's preview model and details beside the list. Each frame, rendering recomputes
 * ownership and affordability from client state and uses them to enable and relabel the buy
 * button. Buy checks the same conditions again before sending a purchase packet to the server.
 * Card i always corresponds to stock entry i, because init adds exactly one card per stock entry,
 * in order.
 */
package com.selvinia.client;

import com.selvinia.ability.Ability;
import com.selvinia.character.Characters;
import com.selvinia.character.GameCharacter;
import com.selvinia.client.online.Menus;
import com.selvinia.entity.BotEntity;
import com.selvinia.game.Role;
import com.selvinia.network.BuyPacket;
import com.selvinia.network.ESNetwork;
import com.selvinia.reg.ESEntities;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

/** Spend your coins on a character you'll keep. */
public class ShopScreen extends Screen {

    private static final int CARD_W = 110;
    private static final int GOLD = 0xFFFFD040;

    /**
     * Fetched once per screen instance; cards are matched to it by index, so its order must not
     * change while the screen is open.
     */
    private final List<GameCharacter> stock = Characters.shop();
    private final List<Button> cards = new ArrayList<>();
    /**
     * Defaults to the first character in stock, so the details pane has something to show on
     * opening.
     */
    private String selected = stock.isEmpty() ? "" : stock.get(0).id;
    private Button buyButton;

    /** A real bot wearing the selected character, drawn as the preview model. */
    private BotEntity preview;

    public ShopScreen() {
        super(Component.m_237113_("Shop"));
    }

    @Override
    protected void m_7856_() {
        // Init can run more than once, so the old card buttons are cleared first to keep cards
        // index-aligned with stock.
        cards.clear();
        int y = 58;
        for (GameCharacter c : stock) {
            // Cards are 20 px tall on a 24 px stride from y 58; the third card sits at 58 + 48 =
            // 106. Clicking a card only changes the selection.
            Button card = m_142416_(Button.m_253074_(c.name(), b -> selected = c.id)
                    .m_252987_(10, y, CARD_W, 20).m_253136_());
            cards.add(card);
            y += 24;
        }
        // BUY sits 50 px above the bottom edge and Close 26 px above it, both 120 px wide and
        // centred.
        buyButton = m_142416_(Button.m_253074_(Component.m_237113_("BUY"),
                        b -> buy())
                .m_252987_(f_96543_ / 2 - 60, f_96544_ - 50, 120, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("Close"), b -> m_7379_())
                .m_252987_(f_96543_ / 2 - 60, f_96544_ - 26, 120, 20).m_253136_());
    }

    private void buy() {
        GameCharacter c = Characters.get(selected);
        // Repeats the conditions behind the button's enabled state, so nothing is sent for a
        // missing, owned or unaffordable character.
        if (c == null || ClientState.owns(c.id) || ClientState.state.coins < c.price) return;
        ESNetwork.toServer(new BuyPacket(c.id));
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        m_280273_(g);
        g.m_280509_(0, 0, f_96543_, f_96544_, 0xD0050202);
        g.m_280024_(0, f_96544_ * 2 / 3, f_96543_, f_96544_, 0x00000000, 0x40600808);

        int coins = ClientState.state.coins;
        drawCentered(g, "SHOP", f_96543_ / 2, 8, 0xFFD02020, 2.0F);

        // Panel behind the character list.
        Menus.panel(g, 4, 40, 122, Math.max(40, stock.size() * 24 + 24));
        drawCentered(g, coins + " coins", f_96543_ / 2, 28, GOLD, 1.5F);
        drawCentered(g, "Coins come from your score: half a coin for every point.", f_96543_ / 2, 44, 0xFF909090, 1.0F);

        GameCharacter c = Characters.get(selected);
        boolean owned = c != null && ClientState.owns(c.id);
        boolean affordable = c != null && coins >= c.price;

        g.m_280056_(f_96547_, "FOR SALE", 10, 46, 0xFF909090, false);
        for (int i = 0; i < cards.size(); i++) {
            Button b = cards.get(i);
            GameCharacter option = stock.get(i);
            // Drawn before super renders the buttons, this 2 px larger gold rectangle shows as a
            // border around the selected card.
            if (option.id.equals(selected)) {
                g.m_280509_(b.m_252754_() - 2, b.m_252907_() - 2, b.m_252754_() + b.m_5711_() + 2, b.m_252907_() + b.m_93694_() + 2, GOLD);
            }
            // Green means owned, gold means affordable, red means too expensive.
            String tag = ClientState.owns(option.id) ? "OWNED" : option.price + "c";
            g.m_280056_(f_96547_, tag, b.m_252754_() + b.m_5711_() - f_96547_.m_92895_(tag) - 4, b.m_252907_() + 6,
                    ClientState.owns(option.id) ? 0xFF60FF60 : (coins >= option.price ? GOLD : 0xFFCC6060), true);
        }

        if (c != null) {
            // Preview model beside the list, details to its right.
            int modelArea = Math.max(70, Math.min(150, (int) (f_96543_ * 0.24)));
            int modelX = 10 + CARD_W + 10 + modelArea / 2;
            int modelBottom = f_96544_ - 60;
            // A third of the room between the card top and the model's feet, clamped to 20..46;
            // height 240 gives (180 - 58) / 3 = 40.
            int scale = Math.max(20, Math.min(46, (modelBottom - 58) / 3));
            var bot = preview();
            if (bot != null) {
                InventoryScreen.m_274545_(g, modelX, modelBottom, scale,
                        modelX - mouseX, modelBottom - scale * 1.6F - mouseY, bot);
            }

            int x = 10 + CARD_W + 10 + modelArea + 6;
            int w = Math.max(120, f_96543_ - x - 8);
            details(g, c, x, 58, w);
        }

        if (buyButton != null) {
            // Recomputed every frame because coins and ownership can change while the screen is
            // open.
            buyButton.f_93623_ = c != null && !owned && affordable;
            buyButton.m_93666_(Component.m_237113_(c == null ? "BUY"
                    : owned ? "OWNED" : affordable ? "BUY FOR " + c.price : "NEED " + (c.price - coins) + " MORE"));
        }
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    private void details(GuiGraphics g, GameCharacter c, int x, int y, int w) {
        g.m_280056_(f_96547_, c.name().getString().toUpperCase(), x, y, GOLD, true);
        int ly = y + 12;
        for (FormattedCharSequence line : f_96547_.m_92923_(c.lore(), w)) {
            g.m_280649_(f_96547_, line, x, ly, 0xFFCCCCCC, false);
            ly += 10;
        }
        ly += 4;
        g.m_280056_(f_96547_, c.role == Role.KILLER ? "Killer" : "Survivor", x, ly, 0xFF909090, false);
        ly += 12;
        for (Ability ability : c.abilities) {
            g.m_280056_(f_96547_, "- " + ability.name().getString(), x, ly, 0xFFFFFFFF, false);
            ly += 10;
            for (FormattedCharSequence line : f_96547_.m_92923_(ability.description(), w - 8)) {
                // Stops once text would reach the bottom 60 px where the buttons sit; any
                // remaining lines are cut off, not scrolled.
                if (ly > f_96544_ - 60) return;
                g.m_280649_(f_96547_, line, x + 8, ly, 0xFFB8B8B8, false);
                ly += 10;
            }
        }
    }

    /**
     * A bot showing the selected character, built lazily so the screen can
     * open before the client level exists.
     */
    private BotEntity preview() {
        GameCharacter c = Characters.get(selected);
        if (c == null) return null;
        if (preview == null && f_96541_ != null && f_96541_.f_91073_ != null) {
            preview = ESEntities.BOT.get().m_20615_(f_96541_.f_91073_);
        }
        if (preview != null) {
            // Reapplied every frame, so changing the selection restyles the same bot instead of
            // creating another.
            preview.setCharacterForPreview(c.id, c.role == Role.KILLER);
        }
        return preview;
    }

    /** Draws text centred on cx at the given scale. */
    private void drawCentered(GuiGraphics g, String text, int cx, int y, int color, float scale) {
        // The push and pop keep this translate and scale from affecting later drawing; the
        // negative half-width offset centres the text on cx.
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(cx, y, 0);
        g.m_280168_().m_85841_(scale, scale, 1);
        g.m_280056_(f_96547_, text, -f_96547_.m_92895_(text) / 2, 0, color, true);
        g.m_280168_().m_85849_();
    }

    @Override
    public boolean m_7043_() {
        // The game keeps running while the shop is open.
        return false;
    }
}
