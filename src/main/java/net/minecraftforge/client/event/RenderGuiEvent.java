/*
 * Carries the graphics context and window for a GUI render pass. The Post subclass takes only the
 * graphics context and fills in the window from the instance returned by class_310.method_1551, so
 * it has to be built where that instance is available.
 */
package net.minecraftforge.client.event;

import net.minecraft.class_1041;
import net.minecraft.class_310;
import net.minecraft.class_332;

public class RenderGuiEvent {
    private final class_332 guiGraphics;
    private final class_1041 window;

    protected RenderGuiEvent(class_332 guiGraphics, class_1041 window) {
        this.guiGraphics = guiGraphics;
        this.window = window;
    }

    public class_332 getGuiGraphics() {
        return guiGraphics;
    }

    public class_1041 getWindow() {
        return window;
    }

    public static class Post extends RenderGuiEvent {
        public Post(class_332 guiGraphics) {
            super(guiGraphics, class_310.method_1551().method_22683());
        }
    }
}
