// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.world.entity.ai.attributes;

public class Attributes {
    public static final Attribute f_22276_ = new Attribute("generic.max_health", 20, 1, 1024);
    public static final Attribute f_22277_ = new Attribute("generic.follow_range", 32, 0, 2048);
    public static final Attribute f_22279_ = new Attribute("generic.movement_speed", 0.7, 0, 1024);
}
