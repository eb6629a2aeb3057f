// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.server.MinecraftServer;

/** ServerCommonNetworkHandler: sends packets (recorded) and disconnects with a reason. */
public abstract class class_8609 {
    protected final MinecraftServer field_45012;
    protected final class_2535 field_45013;
    private final List<class_2596> sentPackets = new CopyOnWriteArrayList<>();
    private int latency;

    protected class_8609(MinecraftServer server, class_2535 connection) {
        this.field_45012 = server;
        this.field_45013 = connection;
        connection.addDisconnectListener(this::onDisconnected);
    }

    public void method_14364(class_2596 packet) {
        sentPackets.add(packet);
    }

    /** disconnect: closes the connection; the player leaves the server. */
    public void method_52396(class_2561 reason) {
        field_45013.method_10747(reason);
    }

    public int method_52405() {
        return latency;
    }

    /** Stand-in: sets the latency reported in ms. */
    public void setLatency(int latency) {
        this.latency = latency;
    }

    /** Stand-in: every packet sent through this handler, oldest first. */
    public List<class_2596> getSentPackets() {
        return sentPackets;
    }

    /** Stand-in: the connection. */
    public class_2535 getConnection() {
        return field_45013;
    }

    protected abstract void onDisconnected(class_2561 reason);
}
