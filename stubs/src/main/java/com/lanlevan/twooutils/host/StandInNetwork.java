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

/**
 * One server player can be linked as the host's own client: payloads sent to it reach the client
 * side's receivers, and the client's sends arrive as that player's. Every other player is server
 * side only: what it is sent is decoded and recorded here (and handed to the listener, if any).
 */
public final class StandInNetwork {
    private static final List<Delivery> REMOTE = new CopyOnWriteArrayList<>();
    private static volatile class_3222 localPlayer;
    private static volatile Consumer<Delivery> remoteListener = delivery -> { };

    private StandInNetwork() {
    }

    /** Links player as the local client's connection (null unlinks). */
    public static void linkLocalClient(class_3222 player) {
        localPlayer = player;
    }

    public static class_3222 localPlayer() {
        return localPlayer;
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

    /** A payload, already decoded on the receiving side, reaches player's client. */
    public static void deliverToClient(class_3222 player, class_8710 payload) {
        if (player != null && player == localPlayer) {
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
            String name = player == null ? "?" : player.method_7334().getName();
            return name + " <- " + payload.method_56479().id() + " " + payload;
        }
    }
}
