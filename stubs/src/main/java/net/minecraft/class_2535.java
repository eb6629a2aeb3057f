// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * ClientConnection: open until disconnected with a reason, from either end; both ends' listeners follow the
 * disconnect.
 */
public class class_2535 {
    private class_2561 disconnectReason;
    private final List<Consumer<class_2561>> onDisconnect = new CopyOnWriteArrayList<>();

    /** disconnect */
    public void method_10747(class_2561 reason) {
        if (disconnectReason == null) {
            disconnectReason = reason;
            onDisconnect.forEach(listener -> listener.accept(reason));
        }
    }

    /** isOpen */
    public boolean method_10758() {
        return disconnectReason == null;
    }

    /** Stand-in: the reason given, or null while open. */
    public class_2561 getDisconnectReason() {
        return disconnectReason;
    }

    /** Stand-in: called once with the reason when the connection is closed. */
    public void addDisconnectListener(Consumer<class_2561> listener) {
        onDisconnect.add(listener);
    }
}
