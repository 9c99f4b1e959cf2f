// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraftforge.event.entity.player;

import net.minecraft.world.entity.player.Player;

/** Player clicks; canceling stops the vanilla action. */
public class PlayerInteractEvent extends PlayerEvent {
    public PlayerInteractEvent(Player player) { super(player); }

    public static class RightClickItem extends PlayerInteractEvent {
        public RightClickItem(Player player) { super(player); }
    }

    public static class RightClickBlock extends PlayerInteractEvent {
        public RightClickBlock(Player player) { super(player); }
    }

    public static class EntityInteract extends PlayerInteractEvent {
        public EntityInteract(Player player) { super(player); }
    }

    public static class LeftClickBlock extends PlayerInteractEvent {
        public LeftClickBlock(Player player) { super(player); }
    }
}
