// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraftforge.client.event;

import net.minecraft.network.chat.Component;
import net.minecraftforge.eventbus.api.Event;

/** A chat line reached the client; canceling keeps it out of the chat component. */
public class ClientChatReceivedEvent extends Event {
    private final Component message;

    public ClientChatReceivedEvent(Component message) { this.message = message; }

    public Component getMessage() { return message; }

    public static class System extends ClientChatReceivedEvent {
        private final boolean overlay;

        public System(Component message, boolean overlay) {
            super(message);
            this.overlay = overlay;
        }

        public boolean isOverlay() { return overlay; }
    }
}
