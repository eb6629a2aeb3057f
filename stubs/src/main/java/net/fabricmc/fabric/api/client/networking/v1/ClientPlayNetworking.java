// Stand-in for Fabric API (not the real library): only what TwooUtils and the stand-in host call, plain bodies.
package net.fabricmc.fabric.api.client.networking.v1;

import com.lanlevan.twooutils.host.StandInNetwork;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_310;
import net.minecraft.class_3222;
import net.minecraft.class_8710;

public final class ClientPlayNetworking {
    private static final Map<class_8710.class_9154<?>, PlayPayloadHandler<?>> RECEIVERS = new ConcurrentHashMap<>();

    private ClientPlayNetworking() {
    }

    /**
     * One receiver per payload type; false when the type already has one.
     */
    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type, handler) == null;
    }

    /**
     * Sends to the server over the local client's connection, as bytes (see
     * PayloadTypeRegistry.transfer). Without a connection this throws IllegalStateException.
     */
    public static void send(class_8710 payload) {
        class_3222 player = StandInNetwork.localPlayer();
        if (player == null) {
            throw new IllegalStateException("Cannot send packets when not in game");
        }
        ServerPlayNetworking.receive(player, PayloadTypeRegistry.playC2S().transfer(payload));
    }

    /**
     * Stand-in only: a payload from the server reached this client. Its receiver runs on the
     * client's task queue; a payload nobody receives is dropped.
     */
    @SuppressWarnings("unchecked")
    public static void receive(class_8710 payload) {
        PlayPayloadHandler<class_8710> handler = (PlayPayloadHandler<class_8710>) RECEIVERS.get(payload.method_56479());
        if (handler == null) {
            return;
        }
        class_310 client = class_310.method_1551();
        client.execute(() -> handler.receive(payload, () -> client));
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    @FunctionalInterface
    public interface Context {
        class_310 client();
    }
}
