// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraftforge.client.gui.overlay;

import java.util.Locale;
import net.minecraft.resources.ResourceLocation;

public enum VanillaGuiOverlay {
    HOTBAR, PLAYER_HEALTH, ARMOR_LEVEL, FOOD_LEVEL, MOUNT_HEALTH, JUMP_BAR, EXPERIENCE_BAR, POTION_ICONS, CHAT_PANEL;

    private final NamedGuiOverlay type = new NamedGuiOverlay(new ResourceLocation("minecraft", name().toLowerCase(Locale.ROOT)), null);

    public ResourceLocation id() { return type.id(); }

    public NamedGuiOverlay type() { return type; }
}
