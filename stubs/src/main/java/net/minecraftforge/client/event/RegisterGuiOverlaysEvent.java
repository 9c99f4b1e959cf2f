// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraftforge.client.event;

import java.util.List;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.client.gui.overlay.NamedGuiOverlay;
import net.minecraftforge.eventbus.api.Event;

public class RegisterGuiOverlaysEvent extends Event {
    private final List<NamedGuiOverlay> list;

    public RegisterGuiOverlaysEvent(List<NamedGuiOverlay> list) { this.list = list; }

    /** Drawn after every vanilla overlay, in registration order. */
    public void registerAboveAll(String id, IGuiOverlay overlay) {
        list.add(new NamedGuiOverlay(new ResourceLocation(standin.ModLoader.MODID, id), overlay));
    }
}
