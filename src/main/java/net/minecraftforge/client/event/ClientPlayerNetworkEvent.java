package net.minecraftforge.client.event;

/**
 * Event type whose LoggingOut subclass carries no data, so handlers distinguish it by its type
 * alone.
 */
public class ClientPlayerNetworkEvent {

    public static class LoggingOut extends ClientPlayerNetworkEvent {
    }
}
