// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;

/** Shown when a connection ends or fails: the title, the reason, and a way back. */
public class DisconnectedScreen extends Screen {
    private final Screen parent;
    private final Component reason;

    public DisconnectedScreen(Screen parent, Component title, Component reason) {
        super(title);
        this.parent = parent;
        this.reason = reason;
    }

    public Component reason() { return reason; }

    @Override
    protected void m_7856_() {
        m_142416_(Button.m_253074_(Component.m_237113_("Back to title screen"), b -> f_96541_.m_91152_(parent))
                .m_252987_(f_96543_ / 2 - 100, f_96544_ / 2 + 20, 200, 20).m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        String t = getTitle().getString(), r = reason.getString();
        g.m_280056_(f_96547_, t, (f_96543_ - f_96547_.m_92895_(t)) / 2, f_96544_ / 2 - 30, 0xFFAAAAAA, true);
        g.m_280056_(f_96547_, r, (f_96543_ - f_96547_.m_92895_(r)) / 2, f_96544_ / 2 - 10, 0xFFFFFFFF, true);
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }
}
