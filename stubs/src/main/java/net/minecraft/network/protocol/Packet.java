// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.network.protocol;

/** A vanilla packet; the stand-in sends none over the wire, it only hands them to listeners. */
public interface Packet<T> {
}
