// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraftforge.event.level;

import net.minecraftforge.eventbus.api.Event;

public class BlockEvent extends Event {
    private final Object level;

    /** The level is typed loosely (Forge: a level accessor); the mod tests it with instanceof Level. */
    public BlockEvent(Object level) { this.level = level; }

    public Object getLevel() { return level; }

    /** An entity lands on farmland; canceling keeps the farmland. */
    public static class FarmlandTrampleEvent extends BlockEvent {
        public FarmlandTrampleEvent(Object level) { super(level); }
    }
}
