/*
 * Lists lobbies from Supabase.list, keeping only those the host's privacy setting and the local
 * block and friend lists allow, a page at a time with one Join button per row. The request
 * finishes asynchronously; its callback runs on the client thread, replaces lobbies and status,
 * goes back to page 0 and then calls m_232761_ once f_96541_ is set. Building widgets and
 * rendering each work out the same page slice from rows() and page, so the buttons line up with
 * the drawn rows only while both use the same formula. Back returns to the parent screen.
 */
package com.selvinia.client.online;

import com.selvinia.online.LocalLaunch;
import com.selvinia.online.SocialStore;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * The lobby browser: the games you may see, a page at a time, each with a
 * Join button.
 */
public class FindGamesScreen extends Screen {
    /**
     * Height of one lobby row in pixels; rows start at y = 50.
     */
    private static final int ROW = 24;

    private final Screen parent;
    private List<Supabase.Lobby> lobbies = new ArrayList<>();
    private String status = "Loading...";
    private int page;

    public FindGamesScreen(Screen parent) {
        super(Component.m_237113_("Find Games"));
        this.parent = parent;
        // Loading starts in the constructor, so the callback may run before f_96541_ is set, which
        // is why it checks for null.
        refresh();
    }

    private void refresh() {
        status = "Loading...";
        // whenComplete can run on the thread that completed the request; execute moves the field
        // updates onto the client thread.
        Supabase.list().whenComplete((list, err) -> minecraft().execute(() -> {
            if (err != null) {
                status = "Could not load games: " + err.getMessage();
                lobbies = new ArrayList<>();
            } else {
                // toList gives an unmodifiable list; lobbies is only ever replaced, never changed
                // in place.
                lobbies = list.stream().filter(FindGamesScreen::visible).toList();
                status = lobbies.isEmpty() ? "No games right now. Try again in a bit, or host one." : "";
            }
            // Going back to page 0 keeps a shorter list from leaving the view past its end.
            page = 0;
            if (f_96541_ != null) m_232761_();
        }));
    }

    private static Minecraft minecraft() {
        return Minecraft.m_91087_();
    }

    /** Whether the host's privacy setting and your block list let you see this game. */
    private static boolean visible(Supabase.Lobby l) {
        UUID host;
        try {
            // A host id that does not parse as a UUID hides the lobby.
            host = UUID.fromString(l.hostUuid());
        } catch (IllegalArgumentException e) {
            return false;
        }
        if (SocialStore.isBlocked(host)) return false;
        return switch (LocalLaunch.Privacy.fromKey(l.privacy())) {
            case PUBLIC -> true;
            case FRIENDS -> SocialStore.isFriend(host);
            // Passes if the host is a friend or any UUID in the lobby's friend list is a friend;
            // entries that don't parse count as not a friend.
            case FRIENDS_OF_FRIENDS -> SocialStore.isFriend(host)
                || l.friendUuids().stream().anyMatch(s -> {
                try {
                    return SocialStore.isFriend(UUID.fromString(s));
                } catch (IllegalArgumentException e1) {
                    return false;
                }
            });
        };
    }

    private int rows() {
        // Space left after 110 px of header and buttons, in 24 px rows, at least 1; a height of
        // 350 gives (350 - 110) / 24 = 10 rows.
        return Math.max(1, (f_96544_ - 110) / ROW);
    }

    @Override
    protected void m_7856_() {
        int cx = f_96543_ / 2;
        int rows = rows();
        int from = page * rows;
        // Buttons are made only for the current slice, from page * rows up to the list end.
        for (int i = from; i < Math.min(lobbies.size(), from + rows); i++) {
            Supabase.Lobby l = lobbies.get(i);
            Button join = m_142416_(Button.m_253074_(
                Component.m_237113_(l.players() >= l.partySize() ? "Full" : "Join"), b -> join(l))
                .m_252987_(cx + 90, 50 + (i - from) * ROW, 60, 20).m_253136_());
            // A lobby whose players have reached partySize gets a button reading Full with this
            // flag false.
            join.f_93623_ = l.players() < l.partySize();
        }

        int by = f_96544_ - 30;
        Button prev = m_142416_(Button.m_253074_(Component.m_237113_("<"), b -> { page = Math.max(0, page - 1);
            m_232761_(); }).m_252987_(cx - 160, by, 20, 20).m_253136_());
        prev.f_93623_ = page > 0;
        m_142416_(Button.m_253074_(Component.m_237113_("Refresh"), b -> refresh())
            .m_252987_(cx - 135, by, 85, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("Friends"), b -> f_96541_.m_91152_(new FriendsScreen(this)))
            .m_252987_(cx - 45, by, 90, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("Back"), b -> m_7379_())
            .m_252987_(cx + 50, by, 85, 20).m_253136_());
        Button next = m_142416_(Button.m_253074_(Component.m_237113_(">"), b -> { page++;
            m_232761_(); }).m_252987_(cx + 140, by, 20, 20).m_253136_());
        // With 10 rows and 25 lobbies, > stays on for page 0 (10 < 25) and page 1 (20 < 25) and
        // goes off on page 2 (30 is not below 25).
        next.f_93623_ = (page + 1) * rows < lobbies.size();
    }

    private void join(Supabase.Lobby l) {
        Menus.joinGame(this, l);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        Menus.background(g, f_96543_, f_96544_);
        int cx = f_96543_ / 2;
        Menus.header(g, f_96547_, "FIND GAMES", cx, 12);

        int rows = rows();
        int from = page * rows;
        for (int i = from; i < Math.min(lobbies.size(), from + rows); i++) {
            Supabase.Lobby l = lobbies.get(i);
            int y = 50 + (i - from) * ROW;
            // Each row's background is 320 px wide and centred; the player count is right-aligned
            // to end at cx + 80, just left of the Join button at cx + 90.
            g.m_280509_(cx - 160, y - 2, cx + 160, y + 22, 0x60300000);
            g.m_280056_(f_96547_, l.hostName() + "'s game", cx - 152, y + 1, 0xffffffff, true);
            g.m_280056_(f_96547_, LocalLaunch.Privacy.fromKey(l.privacy()).label, cx - 152, y + 11, Menus.GREY, false);
            String count = l.players() + " / " + l.partySize();
            g.m_280056_(f_96547_, count, cx + 80 - f_96547_.m_92895_(count), y + 6, 0xffffffff, true);
        }

        // The status is empty after a load that found games, so this message only shows while
        // loading, on error or when nothing matched.
        if (!status.isEmpty()) Menus.centered(g, f_96547_, status, cx, f_96544_ / 2, Menus.GREY, 1f);
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    @Override
    public void m_7379_() {
        f_96541_.m_91152_(parent);
    }
}
