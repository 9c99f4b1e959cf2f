// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.client.resources.sounds;

/** A sound that updates itself each tick while playing, until it stops. */
public interface TickableSoundInstance extends SoundInstance {
    boolean m_7801_();

    void m_7788_();
}
