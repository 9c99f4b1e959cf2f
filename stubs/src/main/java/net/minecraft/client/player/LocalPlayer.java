// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.world.level.GameType;

/** The player this client controls, with its connection and the game mode the server gave it. */
public class LocalPlayer extends AbstractClientPlayer {
    public final ClientPacketListener f_108617_;
    private GameType gameMode = GameType.SURVIVAL;

    public LocalPlayer(ClientLevel level, GameProfile profile, ClientPacketListener connection) {
        super(level, profile);
        this.f_108617_ = connection;
    }

    public void setGameMode(GameType mode) { gameMode = mode; }

    @Override
    public boolean m_7500_() { return gameMode == GameType.CREATIVE; }

    @Override
    public boolean m_5833_() { return gameMode == GameType.SPECTATOR; }
}
