/*
 * Immutable holder for a received chat message and whether it was flagged as a system message;
 * both values are fixed at construction.
 */
package net.minecraftforge.client.event;

import net.minecraft.class_2561;

public class ClientChatReceivedEvent {
    private final class_2561 message;
    private final boolean system;

    public ClientChatReceivedEvent(class_2561 message, boolean system) {
        this.message = message;
        this.system = system;
    }

    public class_2561 getMessage() {
        return this.message;
    }

    public boolean isSystem() {
        return this.system;
    }
}
