// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraftforge.client.event;

import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraftforge.eventbus.api.Event;

public class ClientPlayerNetworkEvent extends Event {
    private final AbstractClientPlayer player;

    /**
     * Only the player is carried in this stub, while Forge's constructor also takes the
     * multiplayer game mode and the network connection, with getters for both.
     */
    public ClientPlayerNetworkEvent(AbstractClientPlayer player) { this.player = player; }

    public AbstractClientPlayer getPlayer() { return player; }

    public static class LoggingIn extends ClientPlayerNetworkEvent {
        public LoggingIn(AbstractClientPlayer player) { super(player); }
    }

    public static class LoggingOut extends ClientPlayerNetworkEvent {
        public LoggingOut(AbstractClientPlayer player) { super(player); }
    }
}
