// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraftforge.network;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executor;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.Event;

public class NetworkEvent extends Event {
    public static class Context {
        private final NetworkDirection direction;
        private final ServerPlayer sender;
        private final Executor thread;
        private boolean handled;

        public Context(NetworkDirection direction, ServerPlayer sender, Executor thread) {
            this.direction = direction;
            this.sender = sender;
            this.thread = thread;
        }

        public NetworkDirection getDirection() { return direction; }

        public ServerPlayer getSender() { return sender; }

        public CompletableFuture<Void> enqueueWork(Runnable work) {
            // The receiver's executor gets the work itself; the future only says it was queued.
            thread.execute(work);
            return CompletableFuture.completedFuture(null);
        }

        public void setPacketHandled(boolean handled) { this.handled = handled; }

    }
}
