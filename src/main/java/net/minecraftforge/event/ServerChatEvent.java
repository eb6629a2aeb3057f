/*
 * Carries a chat line from a server player along with a mutable cancel flag, false by default.
 */
package net.minecraftforge.event;

import net.minecraft.class_3222;

public class ServerChatEvent {
    private final class_3222 player;
    private final String rawText;
    private boolean canceled;

    public ServerChatEvent(class_3222 player, String rawText) {
        this.player = player;
        // Null text is stored as an empty string, so getRawText never returns null.
        this.rawText = rawText == null ? "" : rawText;
    }

    public class_3222 getPlayer() {
        return player;
    }

    public String getRawText() {
        return rawText;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }
}
