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
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import java.util.function.BiConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * The server end of the stand-in connection: a listener on 127.0.0.1:PORT for a dedicated or published
 * integrated server. The protocol is a stream of frames, each a type byte then its fields (DataOutput):
 * LOGIN name uuid (client first), CHANNEL bytes (both ways), COMMAND line, and from the server CHAT text,
 * ADD name uuid / REMOVE uuid (the tab list) and DISCONNECT reason. No world is synced. Everything a
 * connection does to the server runs on the thread that ticks the server.
 */
public final class NetServer implements AutoCloseable {
    static final int LOGIN = 1, CHANNEL = 2, CHAT = 3, ADD = 4, REMOVE = 5, DISCONNECT = 6, COMMAND = 7;

    private static final List<NetServer> OPEN = new CopyOnWriteArrayList<>();
    /** Sends a remote player's channel bytes over its socket; other players go to the hook it replaced. */
    private static final BiConsumer<ServerPlayer, byte[]> ROUTE = (player, bytes) -> {
        Conn c = conn(player);
        if (c != null) c.send(CHANNEL, o -> { o.writeInt(bytes.length); o.write(bytes); });
        else NetServer.previous.accept(player, bytes);
    };
    private static BiConsumer<ServerPlayer, byte[]> previous = SimpleChannel.toClient;

    static {
        MinecraftForge.EVENT_BUS.register(NetServer.class);
    }

    public final MinecraftServer server;
    /** Runs work on the server's thread. */
    private final Executor thread;
    private final ServerSocket socket;
    private final Map<UUID, Conn> conns = new ConcurrentHashMap<>();

    private NetServer(MinecraftServer server, int port, Executor thread) throws IOException {
        this.server = server;
        this.thread = thread;
        socket = new ServerSocket();
        socket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        synchronized (NetServer.class) {
            if (SimpleChannel.toClient != ROUTE) {
                previous = SimpleChannel.toClient;
                SimpleChannel.toClient = ROUTE;
            }
        }
        OPEN.add(this);
        Thread t = new Thread(this::accept, "NetServer " + port);
        t.setDaemon(true);
        t.start();
    }

    /** Starts listening for the server on 127.0.0.1:port (`Host --server PORT`); the connections' work is
     *  handed to SimpleChannel.serverThread. */
    public static NetServer listen(MinecraftServer server, int port) throws IOException {
        return listen(server, port, SimpleChannel.serverThread);
    }

    private static NetServer listen(MinecraftServer server, int port, Executor thread) throws IOException {
        NetServer n = new NetServer(server, port, thread);
        System.out.println("[net] listening on 127.0.0.1:" + n.port());
        return n;
    }

    /** IntegratedServer.publisher: opens the world to others on the port; with e4mc loaded, its address
     *  follows in the host's chat. */
    public static boolean publish(IntegratedServer server, int port) {
        Minecraft mc = Minecraft.m_91087_();
        try {
            // The integrated server ticks on the client thread.
            listen(server, port, mc != null && mc.m_91092_() == server ? mc : SimpleChannel.serverThread);
        } catch (IOException e) {
            System.out.println("[net] could not open port " + port + ": " + e.getMessage());
            return false;
        }
        if (mc != null && ModLoader.MODS.contains("e4mc")) {
            String domain = Long.toString(Math.abs(new java.util.Random().nextLong() % 1_000_000_000L), 36)
                    + "-seed.e4mc.link";
            mc.execute(() -> mc.f_91065_.m_93076_().addMessage(Component.m_237113_("[e4mc] Domain assigned: " + domain)));
        }
        return true;
    }

    public int port() { return socket.getLocalPort(); }

    private static Conn conn(ServerPlayer player) {
        for (NetServer n : OPEN) {
            Conn c = n.conns.get(player.m_20148_());
            if (c != null && n.server == player.f_8924_) return c;
        }
        return null;
    }

    private void accept() {
        while (!socket.isClosed()) {
            try {
                Socket s = socket.accept();
                Thread t = new Thread(() -> new Conn(this, s).run(), "NetServer conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (!socket.isClosed()) System.out.println("[net] " + e);
            }
        }
    }

    @Override
    public void close() {
        OPEN.remove(this);
        try { socket.close(); } catch (IOException ignored) { }
        for (Conn c : conns.values()) c.close();
        synchronized (NetServer.class) {
            if (OPEN.isEmpty() && SimpleChannel.toClient == ROUTE) SimpleChannel.toClient = previous;
        }
    }

    /** A remote player is in: its messages and disconnect go to its socket. Before the mod's handlers,
     *  so what they send on login reaches it. The tab lists of everyone connected get the new entry. */
    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        Conn c = conn(player);
        if (c != null) {
            player.messageListeners.add(m -> c.send(CHAT, o -> o.writeUTF(m.getString())));
            player.f_8906_.disconnectListeners.add(reason -> {
                c.send(DISCONNECT, o -> o.writeUTF(reason.getString()));
                c.close();
                c.net.conns.remove(player.m_20148_(), c);
                if (c.net.socket.isClosed() && c.net.conns.isEmpty()) c.net.close();
            });
        }
        tabList(player, true);
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) tabList(player, false);
    }

    /** No one new gets in; the connections close as the stopping server disconnects its players. */
    @SubscribeEvent
    public static void onStopping(ServerStoppingEvent event) {
        for (NetServer n : OPEN) {
            if (n.server != event.getServer()) continue;
            try { n.socket.close(); } catch (IOException ignored) { }
            if (n.conns.isEmpty()) n.close();
        }
    }

    private static void tabList(ServerPlayer player, boolean add) {
        GameProfile p = player.m_36316_();
        for (NetServer n : OPEN) {
            if (n.server != player.f_8924_) continue;
            for (Conn c : n.conns.values()) {
                if (add) c.send(ADD, o -> { o.writeUTF(p.getName()); uuid(o, p.getId()); });
                else c.send(REMOVE, o -> uuid(o, p.getId()));
            }
        }
        // The host's own client shows the players of its integrated server.
        Minecraft mc = Minecraft.m_91087_();
        if (mc != null && mc.m_91092_() == player.f_8924_ && player.f_8924_ != null) {
            mc.execute(() -> {
                if (mc.m_91403_() == null) return;
                if (add) mc.m_91403_().addPlayer(p);
                else mc.m_91403_().removePlayer(p.getId());
            });
        }
    }

    static void uuid(DataOutputStream o, UUID id) throws IOException {
        o.writeLong(id.getMostSignificantBits());
        o.writeLong(id.getLeastSignificantBits());
    }

    static UUID uuid(DataInputStream in) throws IOException {
        return new UUID(in.readLong(), in.readLong());
    }

    interface Body { void write(DataOutputStream out) throws IOException; }

    /** One frame onto a stream; false if the stream is gone. */
    static boolean frame(DataOutputStream out, int type, Body body) {
        synchronized (out) {
            try {
                out.writeByte(type);
                body.write(out);
                out.flush();
                return true;
            } catch (IOException e) {
                return false;
            }
        }
    }

    /** One client socket: the login, then its frames handed to the server thread. */
    private static final class Conn {
        final NetServer net;
        final Socket socket;
        DataOutputStream out;
        volatile ServerPlayer player;

        Conn(NetServer net, Socket socket) {
            this.net = net;
            this.socket = socket;
        }

        void send(int type, Body body) {
            if (out != null && !frame(out, type, body)) close();
        }

        void close() {
            try { socket.close(); } catch (IOException ignored) { }
        }

        void run() {
            try (socket) {
                DataInputStream in = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
                out = new DataOutputStream(new BufferedOutputStream(socket.getOutputStream()));
                socket.setSoTimeout(10_000);
                if (in.readUnsignedByte() != LOGIN) return;
                String name = in.readUTF();
                GameProfile who = new GameProfile(uuid(in), name);
                socket.setSoTimeout(0);
                net.thread.execute(() -> {
                    if (!net.server.running() || socket.isClosed()) return;
                    System.out.println("[net] " + who.getName() + " (" + who.getId() + ") logged in from "
                            + socket.getRemoteSocketAddress());
                    net.conns.put(who.getId(), this);
                    for (ServerPlayer p : net.server.m_6846_().m_11314_()) {
                        send(ADD, o -> { o.writeUTF(p.m_36316_().getName()); uuid(o, p.m_20148_()); });
                    }
                    player = net.server.m_6846_().login(who);
                });
                while (true) {
                    int type = in.readUnsignedByte();
                    if (type == CHANNEL) {
                        byte[] bytes = new byte[in.readInt()];
                        in.readFully(bytes);
                        onServer(p -> SimpleChannel.receiveOnServer(p, bytes));
                    } else if (type == COMMAND) {
                        String line = in.readUTF();
                        onServer(p -> p.f_8924_.runCommand(p, line, c -> { }));
                    } else {
                        break;
                    }
                }
            } catch (IOException e) {
                // the client went away
            }
            onServer(p -> p.f_8906_.m_9942_(Component.m_237113_("Disconnected")));
        }

        /** Runs on the server thread with this connection's player, while it is still connected. */
        private void onServer(java.util.function.Consumer<ServerPlayer> task) {
            net.thread.execute(() -> {
                ServerPlayer p = player;
                if (p != null && !p.f_8906_.closed()) task.accept(p);
            });
        }
    }
}
