package standin;

import com.mojang.authlib.GameProfile;
import com.selvinia.network.ChatPacket;
import com.selvinia.network.ESNetwork;
import com.selvinia.network.SocialPacket;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * Another player, as a raw client of the stand-in connection (only one Minecraft client runs per JVM):
 * it logs in to 127.0.0.1:port with a name, sends the mod's packets encoded by the mod's channel, and keeps
 * what the server sends it: chat and relay packets, system lines, the tab list and the disconnect reason.
 */
public final class TestPeer implements AutoCloseable {
    /** The channel ids of the two-way packets, in ESNetwork's registration order. */
    private static final int CHAT_ID = 6, SOCIAL_ID = 7;

    public final GameProfile profile;
    public final List<ChatPacket> chats = Collections.synchronizedList(new ArrayList<>());
    public final List<SocialPacket> social = Collections.synchronizedList(new ArrayList<>());
    public final List<String> lines = Collections.synchronizedList(new ArrayList<>());
    public final Map<UUID, String> tab = new ConcurrentHashMap<>();
    public volatile String reason;
    private final Socket socket;
    private final DataOutputStream out;

    public TestPeer(int port, String name) throws IOException {
        profile = new GameProfile(UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)), name);
        socket = new Socket(InetAddress.getLoopbackAddress(), port);
        out = new DataOutputStream(socket.getOutputStream());
        NetServer.frame(out, NetServer.LOGIN, o -> { o.writeUTF(name); NetServer.uuid(o, profile.getId()); });
        Thread t = new Thread(this::read, "TestPeer " + name);
        t.setDaemon(true);
        t.start();
    }

    public UUID id() { return profile.getId(); }

    /** Sends a packet the way the mod's client does (ESNetwork.toServer), over this socket. */
    public void send(Object packet) {
        synchronized (SimpleChannel.class) {
            Consumer<byte[]> saved = SimpleChannel.toServer;
            SimpleChannel.toServer = bytes -> NetServer.frame(out, NetServer.CHANNEL, o -> { o.writeInt(bytes.length); o.write(bytes); });
            try {
                ESNetwork.toServer(packet);
            } finally {
                SimpleChannel.toServer = saved;
            }
        }
    }

    /** A typed command line (without the slash). */
    public void command(String line) {
        NetServer.frame(out, NetServer.COMMAND, o -> o.writeUTF(line));
    }

    private void read() {
        try (DataInputStream in = new DataInputStream(socket.getInputStream())) {
            while (true) {
                switch (in.readUnsignedByte()) {
                    case NetServer.CHANNEL -> {
                        byte[] b = new byte[in.readInt()];
                        in.readFully(b);
                        ByteBuf buf = Unpooled.wrappedBuffer(b);
                        buf.skipBytes(buf.readInt());
                        int id = buf.readInt();
                        if (id == CHAT_ID) chats.add(ChatPacket.decode(new FriendlyByteBuf(buf)));
                        if (id == SOCIAL_ID) social.add(SocialPacket.decode(new FriendlyByteBuf(buf)));
                    }
                    case NetServer.CHAT -> lines.add(in.readUTF());
                    case NetServer.ADD -> {
                        String name = in.readUTF();
                        tab.put(NetServer.uuid(in), name);
                    }
                    case NetServer.REMOVE -> tab.remove(NetServer.uuid(in));
                    case NetServer.DISCONNECT -> {
                        reason = in.readUTF();
                        return;
                    }
                    default -> throw new IOException("bad frame");
                }
            }
        } catch (IOException e) {
            if (reason == null) reason = "(closed)";
        }
    }

    @Override
    public void close() throws IOException { socket.close(); }
}
