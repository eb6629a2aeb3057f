/*
 * Two fixed directions that differ only in a serverbound flag. SimpleChannel reads that flag to
 * choose the client-to-server or server-to-client payload registry and receiver. The private
 * constructor keeps these two as the only instances.
 */
package net.minecraftforge.network;

public final class NetworkDirection<T> {
    public static final NetworkDirection<Object> PLAY_TO_CLIENT = new NetworkDirection<>(false);
    public static final NetworkDirection<Object> PLAY_TO_SERVER = new NetworkDirection<>(true);

    private final boolean serverbound;

    private NetworkDirection(boolean serverbound) {
        this.serverbound = serverbound;
    }

    /**
     * Returns the same instance.
     */
    public NetworkDirection<T> direction() {
        return this;
    }

    public boolean isServerbound() {
        return serverbound;
    }
}
