// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraftforge.network;

import java.util.function.Supplier;
import net.minecraft.server.level.ServerPlayer;

/** Who a server-side send goes to; only a single player is needed. */
public final class PacketDistributor<T> {
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>();

    public PacketTarget with(Supplier<T> target) { return new PacketTarget((ServerPlayer) target.get()); }

    public static final class PacketTarget {
        public final ServerPlayer player;

        PacketTarget(ServerPlayer player) { this.player = player; }
    }
}
