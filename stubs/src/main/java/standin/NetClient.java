// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package standin;

import com.mojang.authlib.GameProfile;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.DisconnectedScreen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * The client end of the stand-in connection (ConnectScreen.connector): connects to 127.0.0.1:PORT, logs in
 * with this client's name and UUID, enters an empty level, and carries the channel, commands, chat, the tab
 * list and the disconnect reason (see NetServer for the frames). Only loopback hosts are connected to.
 */
public final class NetClient implements ClientPacketListener.Link {
    /**
     * Connects on a background thread to the loopback address, logs in, then hands each incoming
     * frame to the client thread. While connected, it routes SimpleChannel.toServer through this
     * socket, and restore hands that hook back. Unlike a real client, it enters an empty level and
     * syncs no world from the server.
     */
    private final Minecraft mc;
    private final Socket socket = new Socket();
    private DataOutputStream out;
    private final Consumer<byte[]> mine = this::channel;
    private Consumer<byte[]> previous;
    private volatile boolean closing;

    private NetClient(Minecraft mc) { this.mc = mc; }

    /** ConnectScreen.connector: connects on a background thread; the world is entered on the client thread. */
    public static void connect(Minecraft mc, ServerAddress address, ServerData data) {
        NetClient c = new NetClient(mc);
        Thread t = new Thread(() -> c.run(address), "NetClient");
        t.setDaemon(true);
        t.start();
    }

    private void run(ServerAddress address) {
        GameProfile profile = ClientHost.profile();
        ClientPacketListener listener = new ClientPacketListener(this);
        try {
            String host = address.host();
            if (!host.equals("localhost") && !host.startsWith("127.") && !host.equals("::1")) {
                throw new IOException("Unknown host " + host + " (the stand-in connects to 127.0.0.1 only)");
            }
            socket.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), address.port()), 5000);
            DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
            out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
            NetServer.frame(out, NetServer.LOGIN, o -> { o.writeUTF(profile.getName()); NetServer.uuid(o, profile.getId()); });
            System.out.println("[net] connected to 127.0.0.1:" + address.port() + " as " + profile.getName());
            mc.execute(() -> {
                ClientLevel level = new ClientLevel(listener, Level.f_46428_);
                synchronized (this) {
                    previous = SimpleChannel.toServer;
                    SimpleChannel.toServer = mine;
                }
                mc.join(level, new LocalPlayer(level, profile, listener), listener, null);
            });
            while (true) {
                int type = in.readUnsignedByte();
                switch (type) {
                    case NetServer.CHANNEL -> {
                        byte[] bytes = new byte[in.readInt()];
                        in.readFully(bytes);
                        mc.execute(() -> SimpleChannel.receiveOnClient(bytes));
                    }
                    case NetServer.CHAT -> {
                        Component line = Component.m_237113_(in.readUTF());
                        mc.execute(() -> mc.receiveChat(line, true, false));
                    }
                    case NetServer.ADD -> {
                        String name = in.readUTF();
                        GameProfile p = new GameProfile(NetServer.uuid(in), name);
                        mc.execute(() -> listener.addPlayer(p));
                    }
                    case NetServer.REMOVE -> {
                        UUID id = NetServer.uuid(in);
                        mc.execute(() -> listener.removePlayer(id));
                    }
                    case NetServer.DISCONNECT -> {
                        ended(listener, "Disconnected", in.readUTF());
                        return;
                    }
                    default -> throw new IOException("Bad frame " + type);
                }
            }
        } catch (IOException e) {
            if (!closing) ended(listener, out == null ? "Failed to connect to the server" : "Disconnected",
                    out == null ? e.getMessage() : "Connection lost");
        } finally {
            disconnect();
        }
    }

    /** The server ended the connection (or it failed): leave the world and show why. */
    private void ended(ClientPacketListener listener, String title, String reason) {
        closing = true;
        System.out.println("[net] " + title + ": " + reason);
        mc.execute(() -> {
            restore();
            if (mc.m_91403_() == listener) mc.m_91399_();
            else if (mc.m_91403_() != null) return; // already in another world
            mc.m_91152_(new DisconnectedScreen(new TitleScreen(), Component.m_237113_(title), Component.m_237113_(reason)));
        });
    }

    private void channel(byte[] bytes) {
        NetServer.frame(out, NetServer.CHANNEL, o -> { o.writeInt(bytes.length); o.write(bytes); });
    }

    @Override
    public void sendCommand(String command) {
        if (out != null) NetServer.frame(out, NetServer.COMMAND, o -> o.writeUTF(command));
    }

    /** Closes the socket and gives the channel back to whatever carried it before. */
    @Override
    public void disconnect() {
        closing = true;
        try { socket.close(); } catch (IOException ignored) { }
        restore();
    }

    private synchronized void restore() {
        if (SimpleChannel.toServer == mine) SimpleChannel.toServer = previous;
    }
}
