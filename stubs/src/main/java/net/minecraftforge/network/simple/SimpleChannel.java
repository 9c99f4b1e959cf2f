// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraftforge.network.simple;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import org.apache.logging.log4j.LogManager;

/**
 * Messages are encoded to bytes: [channel name][message id][payload]. The hooks below carry the bytes; by
 * default they go straight across inside one process. Server/client stand-ins replace them for remote peers.
 */
public class SimpleChannel {
    /** Server to a player's client: (player, bytes). Default: deliver to this process's client. */
    public static BiConsumer<ServerPlayer, byte[]> toClient = (player, bytes) -> receiveOnClient(bytes);
    /** Client to its server. Default: deliver to this process's server, sent by {@link #localPlayer}. */
    public static Consumer<byte[]> toServer = bytes -> receiveOnServer(SimpleChannel.localPlayer.get(), bytes);
    /** The integrated server's ServerPlayer of the local client (null when none). */
    public static Supplier<ServerPlayer> localPlayer = () -> null;
    /** Where enqueueWork runs on each side (server thread, client thread). */
    public static Executor serverThread = Runnable::run, clientThread = Runnable::run;

    private static final Map<String, SimpleChannel> CHANNELS = new ConcurrentHashMap<>();

    private record Msg<M>(int id, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler,
            Optional<NetworkDirection> direction) {}

    private final String name;
    private final Map<Integer, Msg<?>> byId = new HashMap<>();
    private final Map<Class<?>, Msg<?>> byType = new HashMap<>();

    public SimpleChannel(ResourceLocation name, String version) {
        this.name = name.toString();
        CHANNELS.put(this.name, this);
    }

    public <M> void registerMessage(int id, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
        registerMessage(id, type, encoder, decoder, handler, Optional.empty());
    }

    /** With a direction, a message arriving the other way is dropped. */
    public <M> void registerMessage(int id, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder,
            Function<FriendlyByteBuf, M> decoder, BiConsumer<M, Supplier<NetworkEvent.Context>> handler,
            Optional<NetworkDirection> direction) {
        Msg<M> m = new Msg<>(id, type, encoder, decoder, handler, direction);
        byId.put(id, m);
        byType.put(type, m);
    }

    public <M> void send(PacketDistributor.PacketTarget target, M message) {
        if (target.player != null) toClient.accept(target.player, encode(message));
    }

    public <M> void sendToServer(M message) {
        toServer.accept(encode(message));
    }

    @SuppressWarnings("unchecked")
    private <M> byte[] encode(M message) {
        Msg<M> m = (Msg<M>) byType.get(message.getClass());
        if (m == null) throw new IllegalArgumentException("Unregistered message " + message.getClass());
        ByteBuf buf = Unpooled.buffer();
        byte[] n = name.getBytes(StandardCharsets.UTF_8);
        buf.writeInt(n.length).writeBytes(n).writeInt(m.id);
        m.encoder.accept(message, new FriendlyByteBuf(buf));
        byte[] out = new byte[buf.readableBytes()];
        buf.readBytes(out);
        return out;
    }

    /** Entry point for bytes arriving at a server from a client (sender may be null). */
    public static void receiveOnServer(ServerPlayer sender, byte[] bytes) {
        receive(bytes, new NetworkEvent.Context(NetworkDirection.PLAY_TO_SERVER, sender, serverThread));
    }

    /** Entry point for bytes arriving at the client from its server. */
    public static void receiveOnClient(byte[] bytes) {
        receive(bytes, new NetworkEvent.Context(NetworkDirection.PLAY_TO_CLIENT, null, clientThread));
    }

    private static void receive(byte[] bytes, NetworkEvent.Context ctx) {
        ByteBuf buf = Unpooled.wrappedBuffer(bytes);
        byte[] n = new byte[buf.readInt()];
        buf.readBytes(n);
        SimpleChannel ch = CHANNELS.get(new String(n, StandardCharsets.UTF_8));
        Msg<?> m = ch == null ? null : ch.byId.get(buf.readInt());
        if (m == null || m.direction.filter(d -> d != ctx.getDirection()).isPresent()) return;
        try {
            handle(m, new FriendlyByteBuf(buf), ctx);
        } catch (RuntimeException e) {
            LogManager.getLogger().error("Bad message on {}", ch.name, e);
        }
    }

    private static <M> void handle(Msg<M> m, FriendlyByteBuf buf, NetworkEvent.Context ctx) {
        m.handler.accept(m.decoder.apply(buf), () -> ctx);
    }
}
