// Stand-in for Minecraft/Forge/brigadier, written from the selvinia mod's calls; not their code.
package net.minecraftforge.client.event;

import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.eventbus.api.Event;

public class ScreenEvent extends Event {
    /** A screen is about to open; handlers may swap it, or cancel to keep the current one. */
    public static class Opening extends ScreenEvent {
        private Screen newScreen;

        public Opening(Screen currentScreen, Screen newScreen) { this.newScreen = newScreen; }

        public Screen getNewScreen() { return newScreen; }

        public void setNewScreen(Screen screen) { newScreen = screen; }
    }
}
