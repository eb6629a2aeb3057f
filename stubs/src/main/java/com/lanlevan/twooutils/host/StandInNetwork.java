// Stand-in host (not part of the mod): the in-process connections between the stand-in server and clients.
package com.lanlevan.twooutils.host;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.server.MinecraftServer;

/**
 * One server player can be linked as the host's own client: payloads sent to it reach the client
 * side's receivers, and the client's sends arrive as that player's. Every other player is server
 * side only: what it is sent is decoded and recorded here (and handed to the listener, if any).
 */
public final class StandInNetwork {
    private static final List<Delivery> REMOTE = new CopyOnWriteArrayList<>();
    private static volatile MinecraftServer localServer;
    private static volatile String localName;
    private static volatile Consumer<Delivery> remoteListener = delivery -> { };

    private StandInNetwork() {
    }

    /**
     * Links the player of this name on server as the local client's connection, also before it
     * joins, so what it is sent while joining reaches the client.
     */
    public static void linkLocalClient(MinecraftServer server, String name) {
        localServer = server;
        localName = name;
    }

    public static void unlinkLocalClient() {
        localServer = null;
        localName = null;
    }

    /** The online server player linked as the local client, or null. */
    public static class_3222 localPlayer() {
        MinecraftServer server = localServer;
        return server == null ? null : server.method_3760().method_14566(localName);
    }

    /** What the server sent to players without a client, oldest first. */
    public static List<Delivery> remoteDeliveries() {
        return List.copyOf(REMOTE);
    }

    public static void clearRemoteDeliveries() {
        REMOTE.clear();
    }

    /** Called once per payload recorded for a player without a client (e.g. to print it). */
    public static void onRemoteDelivery(Consumer<Delivery> listener) {
        remoteListener = listener;
    }

    /** The sender Fabric hands to ServerPlayConnectionEvents.JOIN for this player. */
    public static PacketSender senderFor(class_3222 player) {
        return payload -> ServerPlayNetworking.send(player, payload);
    }

    /** A payload, already decoded on the receiving side, reaches player's client (none once disconnected). */
    public static void deliverToClient(class_3222 player, class_8710 payload) {
        if (player.method_14239()) {
            return;
        }
        if (player == localPlayer()) {
            ClientPlayNetworking.receive(payload);
            return;
        }
        Delivery delivery = new Delivery(player, payload);
        REMOTE.add(delivery);
        remoteListener.accept(delivery);
    }

    public record Delivery(class_3222 player, class_8710 payload) {
        /** One line: "<player> <- <payload id> <payload>". */
        @Override
        public String toString() {
            String name = player.method_7334().getName();
            return name + " <- " + payload.method_56479().id() + " " + payload;
        }
    }
}
