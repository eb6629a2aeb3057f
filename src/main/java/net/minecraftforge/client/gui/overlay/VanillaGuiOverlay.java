/*
 * Lists two built-in overlay ids. Each is built once, when the enum loads, as a class_2960 from
 * the "minecraft" namespace and the constant's path string, and id returns that same instance
 * every time.
 */
package net.minecraftforge.client.gui.overlay;

import net.minecraft.class_2960;

public enum VanillaGuiOverlay {
    BOSS_EVENT_PROGRESS("boss_event_progress"),
    CHAT_PANEL("chat_panel");

    private final class_2960 id;

    VanillaGuiOverlay(String path) {
        this.id = class_2960.method_43902("minecraft", path);
    }

    public class_2960 id() {
        return this.id;
    }
}
