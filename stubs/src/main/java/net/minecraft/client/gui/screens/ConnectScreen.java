// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.resolver.ServerAddress;
import net.minecraft.network.chat.Component;

/** Shown while connecting to a server; the connection itself is made by the installed connector. */
public class ConnectScreen extends Screen {
    /** Opens the client's connection to a server (set by the stand-in's networking). */
    public interface Connector { void connect(Minecraft minecraft, ServerAddress address, ServerData data); }

    public static Connector connector = standin.NetClient::connect;

    private final Screen parent;
    private final ServerAddress address;

    private ConnectScreen(Screen parent, ServerAddress address) {
        super(Component.m_237113_("Connecting"));
        this.parent = parent;
        this.address = address;
    }

    public static void m_278792_(Screen parent, Minecraft minecraft, ServerAddress address, ServerData data,
                                 boolean quickPlay) {
        minecraft.m_91152_(new ConnectScreen(parent, address));
        if (connector != null) connector.connect(minecraft, address, data);
    }

    @Override
    protected void m_7856_() {
        m_142416_(Button.m_253074_(Component.m_237113_("Cancel"), b -> f_96541_.m_91152_(parent))
                .m_252987_(f_96543_ / 2 - 100, f_96544_ / 4 + 132, 200, 20).m_253136_());
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        String text = "Connecting to " + address.host() + ":" + address.port() + "...";
        g.m_280056_(f_96547_, text, (f_96543_ - f_96547_.m_92895_(text)) / 2, f_96544_ / 2 - 30, 0xFFAAAAAA, true);
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }
}
