// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.world.entity.player;

public class Abilities {
    public boolean f_35935_; // may fly
    public boolean f_35936_; // flying
}
