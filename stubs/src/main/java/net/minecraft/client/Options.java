// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

/** The player's settings: the vanilla key bindings the mod reads, the hidden HUD and the camera. */
public class Options {
    public boolean f_92062_;
    public final KeyMapping f_92096_ = new KeyMapping("key.attack", InputConstants.Type.MOUSE, 0, "key.categories.gameplay");
    public final KeyMapping f_92089_ = new KeyMapping("key.jump", InputConstants.Type.KEYSYM, 32, "key.categories.movement");
    public final KeyMapping f_92098_ = new KeyMapping("key.chat", InputConstants.Type.KEYSYM, 84, "key.categories.multiplayer");
    public final KeyMapping f_92100_ = new KeyMapping("key.command", InputConstants.Type.KEYSYM, 47, "key.categories.multiplayer");
    private CameraType cameraType = CameraType.FIRST_PERSON;

    public void m_92157_(CameraType type) { cameraType = type; }

    public CameraType getCameraType() { return cameraType; }
}
