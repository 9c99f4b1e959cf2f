// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.server.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/** A player's connection. Hooks: disconnectListeners hear the reason (a network layer closes its socket). */
public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;
    public final List<Consumer<Component>> disconnectListeners = new ArrayList<>();
    private boolean closed;

    public ServerGamePacketListenerImpl(ServerPlayer player) { this.player = player; }

    public void m_9942_(Component reason) {
        if (closed) return;
        closed = true;
        for (Consumer<Component> l : List.copyOf(disconnectListeners)) l.accept(reason);
        player.f_8924_.m_6846_().remove(player);
    }

    public boolean closed() { return closed; }
}
