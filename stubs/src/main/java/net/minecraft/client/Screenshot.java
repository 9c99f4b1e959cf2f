// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.client;

import com.mojang.blaze3d.pipeline.RenderTarget;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import net.minecraft.network.chat.Component;

/** Writes a blank PNG of the frame's size under <game dir>/screenshots (nothing is drawn in pixels). */
public final class Screenshot {
    private Screenshot() {}

    public static void m_92295_(File gameDirectory, String name, RenderTarget target, Consumer<Component> done) {
        File file = new File(new File(gameDirectory, "screenshots"), name);
        try {
            file.getParentFile().mkdirs();
            ImageIO.write(new BufferedImage(Math.max(1, target.width), Math.max(1, target.height),
                    BufferedImage.TYPE_INT_RGB), "png", file);
            done.accept(Component.m_237113_("Saved screenshot as " + name));
        } catch (IOException e) {
            done.accept(Component.m_237113_("Couldn't save screenshot: " + e.getMessage()));
        }
    }
}
