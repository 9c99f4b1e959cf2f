// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraftforge.client.event;

import net.minecraftforge.client.gui.overlay.NamedGuiOverlay;
import net.minecraftforge.eventbus.api.Event;

public class RenderGuiOverlayEvent extends Event {
    private final NamedGuiOverlay overlay;

    public RenderGuiOverlayEvent(NamedGuiOverlay overlay) { this.overlay = overlay; }

    public NamedGuiOverlay getOverlay() { return overlay; }

    /** Before an overlay draws; canceling hides it this frame. */
    public static class Pre extends RenderGuiOverlayEvent {
        public Pre(NamedGuiOverlay overlay) { super(overlay); }
    }
}
