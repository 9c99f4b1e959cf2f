// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

/** The vanilla sounds the mod plays; audio is not produced, so each is known by its field name. */
public final class SoundEvents {
    /**
     * Nothing is registered here; the game's class registers each vanilla sound in the sound-event
     * registry as it loads.
     */
    public static final SoundEvent f_11668_ = of("f_11668_");
    public static final SoundEvent f_11673_ = of("f_11673_");
    public static final SoundEvent f_11677_ = of("f_11677_");
    public static final SoundEvent f_11699_ = of("f_11699_");
    public static final SoundEvent f_11736_ = of("f_11736_");
    public static final SoundEvent f_11851_ = of("f_11851_");
    public static final SoundEvent f_11860_ = of("f_11860_");
    public static final SoundEvent f_11874_ = of("f_11874_");
    public static final SoundEvent f_11880_ = of("f_11880_");
    public static final SoundEvent f_11913_ = of("f_11913_");
    public static final SoundEvent f_11939_ = of("f_11939_");
    public static final SoundEvent f_11993_ = of("f_11993_");
    public static final SoundEvent f_12018_ = of("f_12018_");
    public static final SoundEvent f_12230_ = of("f_12230_");
    public static final SoundEvent f_12275_ = of("f_12275_");
    public static final SoundEvent f_12314_ = of("f_12314_");
    public static final SoundEvent f_12316_ = of("f_12316_");
    public static final SoundEvent f_12317_ = of("f_12317_");
    public static final SoundEvent f_12322_ = of("f_12322_");
    public static final SoundEvent f_12323_ = of("f_12323_");
    public static final SoundEvent f_12346_ = of("f_12346_");
    public static final SoundEvent f_12363_ = of("f_12363_");
    public static final SoundEvent f_12473_ = of("f_12473_");
    public static final SoundEvent f_12520_ = of("f_12520_");
    public static final SoundEvent f_215762_ = of("f_215762_");
    public static final SoundEvent f_215771_ = of("f_215771_");

    private SoundEvents() {
    }

    private static SoundEvent of(String name) {
        return SoundEvent.m_262824_(new ResourceLocation("minecraft", name));
    }
}
