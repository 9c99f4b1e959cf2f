// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraftforge.client.event;

import java.util.List;
import net.minecraft.client.KeyMapping;
import net.minecraftforge.eventbus.api.Event;

public class RegisterKeyMappingsEvent extends Event {
    private final List<KeyMapping> list;

    public RegisterKeyMappingsEvent(List<KeyMapping> list) { this.list = list; }

    public void register(KeyMapping key) { list.add(key); }
}
