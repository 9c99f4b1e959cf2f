// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.client.multiplayer.resolver;

/** A host and port parsed from "host", "host:port" or "[ipv6]:port" (default port 25565). */
public final class ServerAddress {
    private final String host;
    private final int port;

    public ServerAddress(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public static ServerAddress m_171864_(String text) {
        String s = text.trim();
        String host = s;
        String port = null;
        if (s.startsWith("[")) {
            int end = s.indexOf(']');
            host = end < 0 ? s.substring(1) : s.substring(1, end);
            if (end >= 0 && s.startsWith(":", end + 1)) port = s.substring(end + 2);
        } else if (s.indexOf(':') >= 0 && s.indexOf(':') == s.lastIndexOf(':')) {
            host = s.substring(0, s.indexOf(':'));
            port = s.substring(s.indexOf(':') + 1);
        }
        int p = 25565;
        try {
            if (port != null) p = Integer.parseInt(port);
        } catch (NumberFormatException e) {
            p = 25565;
        }
        return new ServerAddress(host, p);
    }

    public String host() { return host; }

    public int port() { return port; }
}
