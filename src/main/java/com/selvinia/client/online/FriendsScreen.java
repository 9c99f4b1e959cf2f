/*
 * Shows the saved friends, sorted by name ignoring case, and marks each one who hosts a lobby in
 * Supabase.list. The friend list is copied once in the constructor; only the hosting map is
 * refreshed. Lobbies are keyed by lowercased host UUID string so they match each friend's UUID
 * toString, also lowercased. Rows, paging and buttons work as in the lobby browser, but with no
 * privacy or block filtering: any listed lobby whose host is a friend is shown and can be joined
 * when not full.
 */
package com.selvinia.client.online;

import com.selvinia.online.LocalLaunch;
import com.selvinia.online.SocialStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Your friends, and which of them have a game up, in the same rows as the
 * lobby browser.
 */
public class FriendsScreen extends Screen {
    private static final int ROW = 24;

    private final Screen parent;
    /**
     * A snapshot of SocialStore.friendNames at construction; friends added later only show up in a
     * new screen.
     */
    private final List<Map.Entry<UUID, String>> friends = new ArrayList<>();
    /**
     * Lowercased host UUID string to that host's lobby; if one host has several lobbies listed,
     * the last one put wins.
     */
    private final Map<String, Supabase.Lobby> hosting = new HashMap<>();
    private String status = "";
    private int page;

    public FriendsScreen(Screen parent) {
        super(Component.m_237113_("Friends"));
        this.parent = parent;
        friends.addAll(SocialStore.friendNames().entrySet());
        friends.sort((a, b) -> a.getValue().compareToIgnoreCase(b.getValue()));
        refresh();
    }

    private void refresh() {
        // Cleared first so old lobbies don't show while the new check runs, after it fails or when
        // it is skipped.
        hosting.clear();
        if (friends.isEmpty()) {
            status = "No friends yet. Press N in a game to add the people you are playing with.";
            return;
        }
        // Without online set up no request is sent and every friend shows as not hosting.
        if (!OnlineConfig.get().ready()) {
            status = "Online isn't set up, so nobody's games can be seen.";
            return;
        }
        status = "Checking who has a game up...";
        Supabase.list().whenComplete((list, err) -> Minecraft.m_91087_().execute(() -> {
            if (err != null) status = "Could not check: " + err.getMessage();
            else {
                // Lowercasing here and at lookup makes the match independent of how the server
                // writes the UUID.
                for (Supabase.Lobby l : list) hosting.put(l.hostUuid().toLowerCase(), l);
                status = "";
            }
            // The callback can run before f_96541_ is set, since refresh is first called from the
            // constructor.
            if (f_96541_ != null) m_232761_();
        }));
    }

    private int rows() {
        return Math.max(1, (f_96544_ - 110) / ROW);
    }

    @Override
    protected void m_7856_() {
        int cx = f_96543_ / 2;
        int rows = rows();
        int from = page * rows;
        for (int i = from; i < Math.min(friends.size(), from + rows); i++) {
            // Every friend gets a button, even without a lobby.
            Supabase.Lobby lobby = hosting.get(friends.get(i).getKey().toString().toLowerCase());
            boolean full = lobby != null && lobby.players() >= lobby.partySize();
            Button join = m_142416_(Button.m_253074_(Component.m_237113_(full ? "Full" : "Join"),
                b -> Menus.joinGame(this, lobby)).m_252987_(cx + 90, 50 + (i - from) * ROW, 60, 20).m_253136_());
            // The flag is true only when a lobby exists and has room, so a null lobby always comes
            // with a false flag.
            join.f_93623_ = lobby != null && !full;
        }

        int by = f_96544_ - 30;
        Button prev = m_142416_(Button.m_253074_(Component.m_237113_("<"), b -> { page = Math.max(0, page - 1);
            m_232761_(); }).m_252987_(cx - 160, by, 20, 20).m_253136_());
        prev.f_93623_ = page > 0;
        m_142416_(Button.m_253074_(Component.m_237113_("Refresh"), b -> refresh())
            .m_252987_(cx - 130, by, 120, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("Back"), b -> m_7379_())
            .m_252987_(cx + 10, by, 120, 20).m_253136_());
        Button next = m_142416_(Button.m_253074_(Component.m_237113_(">"), b -> { page++;
            m_232761_(); }).m_252987_(cx + 140, by, 20, 20).m_253136_());
        // Same paging test as the lobby browser, counted over friends instead of lobbies.
        next.f_93623_ = (page + 1) * rows < friends.size();
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        Menus.background(g, f_96543_, f_96544_);
        int cx = f_96543_ / 2;
        Menus.header(g, f_96547_, "FRIENDS", cx, 12);

        int rows = rows();
        int from = page * rows;
        for (int i = from; i < Math.min(friends.size(), from + rows); i++) {
            var friend = friends.get(i);
            Supabase.Lobby lobby = hosting.get(friend.getKey().toString().toLowerCase());
            int y = 50 + (i - from) * ROW;
            g.m_280509_(cx - 160, y - 2, cx + 160, y + 22, 0x60300000);
            // Green name for a friend with a game up, grey otherwise.
            g.m_280056_(f_96547_, friend.getValue(), cx - 152, y + 1, lobby != null ? 0xff60ff60 : 0xffaaaaaa, true);
            // The privacy label is lowercased here to sit inside the sentence, followed by the
            // player count.
            String line = lobby == null ? "not hosting a game"
                : "in a game -- " + LocalLaunch.Privacy.fromKey(lobby.privacy()).label.toLowerCase()
                    + "  " + lobby.players() + " / " + lobby.partySize();
            g.m_280056_(f_96547_, line, cx - 152, y + 11, Menus.GREY, false);
        }

        if (!status.isEmpty()) Menus.centered(g, f_96547_, status, cx, f_96544_ / 2, Menus.GREY, 1f);
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    @Override
    public void m_7379_() {
        f_96541_.m_91152_(parent);
    }
}
