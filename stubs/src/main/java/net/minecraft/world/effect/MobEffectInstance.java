// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.world.effect;

public class MobEffectInstance {
    private final MobEffect effect;
    private int duration;
    private final int amplifier;

    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible, boolean showIcon) {
        this.effect = effect; this.duration = duration; this.amplifier = amplifier;
    }

    public MobEffect m_19544_() { return effect; }
    public int m_19564_() { return amplifier; }

    /** Counts one tick down; false once it has run out. */
    public boolean tickDown() { return --duration > 0; }
}
