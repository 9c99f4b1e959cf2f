// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.client.multiplayer;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/** The client's side of its connection: the tab list, and commands and disconnects sent over the link. */
public class ClientPacketListener {
    /** The transport under this listener (a local server or a socket). */
    public interface Link {
        void sendCommand(String command);

        void disconnect();
    }

    private final Link link;
    private final Map<UUID, PlayerInfo> players = new LinkedHashMap<>();

    public ClientPacketListener(Link link) { this.link = link; }

    /** Runs a command line (without the slash) on the server as this player. */
    public void m_246623_(String command) { link.sendCommand(command); }

    public synchronized Collection<PlayerInfo> m_105142_() { return new ArrayList<>(players.values()); }

    public synchronized void addPlayer(GameProfile profile) { players.put(profile.getId(), new PlayerInfo(profile)); }

    public synchronized void removePlayer(UUID id) { players.remove(id); }

    public void disconnect() { link.disconnect(); }
}
