// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.world.entity;

import java.util.function.Consumer;

public class AnimationState {
    private long lastTime = Long.MAX_VALUE, accumulated;

    public void m_216982_(int tick) { if (!started()) { lastTime = tick * 50L; accumulated = 0; } }
    public void m_246184_(boolean on, int tick) { if (on) m_216982_(tick); else lastTime = Long.MAX_VALUE; }
    public void m_216974_(float ageInTicks, float speed) {
        if (!started()) return;
        long now = (long) (ageInTicks * 50);
        accumulated += (long) ((now - lastTime) * speed);
        lastTime = now;
    }
    public void m_216979_(Consumer<AnimationState> action) { if (started()) action.accept(this); }
    public long m_216981_() { return accumulated; }
    private boolean started() { return lastTime != Long.MAX_VALUE; }
}
