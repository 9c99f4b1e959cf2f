// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.client.multiplayer;

/** A server entry: its shown name and address. */
public class ServerData {
    public final String name;
    public final String ip;
    public final boolean lan;

    public ServerData(String name, String ip, boolean lan) {
        this.name = name;
        this.ip = ip;
        this.lan = lan;
    }
}
