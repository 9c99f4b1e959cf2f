// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.world.effect;

import net.minecraft.world.entity.ai.attributes.Attributes;

public class MobEffects {
    public static final MobEffect f_19597_ = new MobEffect("slowness", Attributes.f_22279_, "7107de5e-7ce8-4030-940e-514c1f160890", -0.15);
    public static final MobEffect f_19603_ = new MobEffect("jump_boost", null, null, 0);
    public static final MobEffect f_19610_ = new MobEffect("blindness", null, null, 0);
}
