/*
 * Defines the GuiOverlay callback, which receives the GUI, the graphics context, the partial tick
 * and the screen size, plus a registerAbove method that takes an overlay id, a name and such a
 * callback.
 */
package net.minecraftforge.client.event;

import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraftforge.client.gui.overlay.ForgeGui;

public class RegisterGuiOverlaysEvent {
    public void registerAbove(class_2960 id, String name, GuiOverlay overlay) {
    }

    @FunctionalInterface
    public interface GuiOverlay {
        void render(ForgeGui gui, class_332 guiGraphics, float partialTick, int screenWidth, int screenHeight);
    }
}
