// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.client.server;

import com.mojang.authlib.GameProfile;

import java.nio.file.Path;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.LevelSettings;

/** The server inside a single-player client; publishing opens it to others on a loopback port. */
public class IntegratedServer extends MinecraftServer {
    /** Starts listening for other players on the port (set by the stand-in's networking). */
    public interface Publisher { boolean open(IntegratedServer server, int port); }

    public static Publisher publisher = standin.NetServer::publish;

    private int publishedPort = -1;

    public IntegratedServer(Path worldDir, GameProfile owner, LevelSettings settings) {
        super(worldDir, owner, settings);
    }

    @Override
    public boolean m_6992_() { return publishedPort > 0; }

    @Override
    public boolean m_7386_(GameType mode, boolean cheats, int port) {
        if (m_6992_() || publisher == null || !publisher.open(this, port)) return false;
        publishedPort = port;
        return true;
    }

    public int publishedPort() { return publishedPort; }
}
