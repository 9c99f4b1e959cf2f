// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import javax.annotation.Nullable;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;

/** The player this client controls, with its connection and the game mode the server gave it. With a
 *  local server in the same process it follows that server's player (id, place, ground, game mode). */
public class LocalPlayer extends AbstractClientPlayer {
    public final ClientPacketListener f_108617_;
    private GameType gameMode = GameType.SURVIVAL;
    @Nullable private ServerPlayer followed;

    public LocalPlayer(ClientLevel level, GameProfile profile, ClientPacketListener connection) {
        super(level, profile);
        this.f_108617_ = connection;
    }

    /** Follows the local server's player from now on. */
    public void follow(ServerPlayer player) {
        followed = player;
        sync();
    }

    @Nullable public ServerPlayer followed() { return followed; }

    /** Copies the followed player's place, look, motion and game mode (once a client tick). */
    public void sync() {
        if (followed == null) return;
        f_19859_ = m_146908_();
        f_19860_ = m_146909_();
        m_7678_(followed.m_20185_(), followed.m_20186_(), followed.m_20189_(), followed.m_146908_(), followed.m_146909_());
        m_20256_(followed.m_20184_());
        gameMode = followed.gameMode();
    }

    @Override public int m_19879_() { return followed != null ? followed.m_19879_() : super.m_19879_(); }

    @Override public void m_6135_() { if (followed != null) followed.m_6135_(); else super.m_6135_(); }

    @Override public boolean m_20096_() { return followed != null ? followed.m_20096_() : super.m_20096_(); }

    @Override
    public boolean m_7500_() { return gameMode == GameType.CREATIVE; }

    @Override
    public boolean m_5833_() { return gameMode == GameType.SPECTATOR; }
}
