// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;

/** One entry of the tab list. */
public class PlayerInfo {
    private final GameProfile profile;

    public PlayerInfo(GameProfile profile) { this.profile = profile; }

    public GameProfile m_105312_() { return profile; }
}
