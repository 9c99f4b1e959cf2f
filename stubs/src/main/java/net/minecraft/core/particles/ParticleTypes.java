// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.core.particles;

/** The vanilla particle types the mod sends; particles are not drawn, so each is known by its field name. */
public final class ParticleTypes {
    public static final ParticleType<BlockParticleOption> f_123794_ = new ParticleType<>("f_123794_");
    public static final ParticleType<ItemParticleOption> f_123752_ = new ParticleType<>("f_123752_");
    public static final SimpleParticleType f_123744_ = new SimpleParticleType("f_123744_");
    public static final SimpleParticleType f_123746_ = new SimpleParticleType("f_123746_");
    public static final SimpleParticleType f_123748_ = new SimpleParticleType("f_123748_");
    public static final SimpleParticleType f_123750_ = new SimpleParticleType("f_123750_");
    public static final SimpleParticleType f_123766_ = new SimpleParticleType("f_123766_");
    public static final SimpleParticleType f_123777_ = new SimpleParticleType("f_123777_");
    public static final SimpleParticleType f_123796_ = new SimpleParticleType("f_123796_");
    public static final SimpleParticleType f_123797_ = new SimpleParticleType("f_123797_");
    public static final SimpleParticleType f_123808_ = new SimpleParticleType("f_123808_");
    public static final SimpleParticleType f_123810_ = new SimpleParticleType("f_123810_");
    public static final SimpleParticleType f_123813_ = new SimpleParticleType("f_123813_");
    public static final SimpleParticleType f_175830_ = new SimpleParticleType("f_175830_");

    private ParticleTypes() {
    }
}
