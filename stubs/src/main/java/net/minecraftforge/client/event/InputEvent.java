// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

public class InputEvent extends Event {
    /** Attack (button 0), use (1) or pick (2) pressed in game; canceling skips vanilla's action. */
    public static class InteractionKeyMappingTriggered extends InputEvent {
        private final int button;
        private boolean swingHand = true;

        public InteractionKeyMappingTriggered(int button) { this.button = button; }

        public boolean isAttack() { return button == 0; }

        public boolean isUseItem() { return button == 1; }

        public void setSwingHand(boolean swing) { swingHand = swing; }

    }
}
