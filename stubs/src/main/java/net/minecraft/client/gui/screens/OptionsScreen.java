// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Options;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/** The settings menu; only Done, back to the screen it came from. */
public class OptionsScreen extends Screen {
    private final Screen parent;

    public OptionsScreen(Screen parent, Options options) {
        super(Component.m_237113_("Options"));
        this.parent = parent;
    }

    @Override
    protected void m_7856_() {
        m_142416_(Button.m_253074_(Component.m_237113_("Done"), b -> m_7379_())
                .m_252987_(f_96543_ / 2 - 100, f_96544_ - 27, 200, 20).m_253136_());
    }

    @Override
    public void m_7379_() { f_96541_.m_91152_(parent); }
}
