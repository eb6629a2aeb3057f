/*
 * Registers typed messages with Fabric networking and sends them. messageBuilder collects the
 * encoder, decoder, handler and direction, and add checks them before handing off to the channel.
 * The channel derives a payload id, wraps each message in a FabricPayload, registers a codec with
 * the matching Fabric registry and installs a receiver. The registrations map, keyed by message
 * class, lets send find the payload type for an outgoing object; a message whose class was never
 * added is dropped silently.
 */
package net.minecraftforge.network;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BiConsumer;
import java.util.function.Function;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2540;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import net.minecraftforge.event.network.CustomPayloadEvent;

public class SimpleChannel {
    /**
     * Keyed by exact runtime class; registering the same class again replaces its map entry.
     */
    private final Map<Class<?>, MessageRegistration<?>> registrations = new ConcurrentHashMap<>();
    private final class_2960 baseId;

    public SimpleChannel(class_2960 baseId) {
        this.baseId = baseId;
    }

    /**
     * The id becomes part of the payload id in add, so two messages with the same id and suffix
     * derive the same payload id.
     */
    public <T> MessageBuilder<T, class_2540> messageBuilder(Class<T> messageType, int id) {
        return new MessageBuilder<>(this, messageType, id);
    }

    /**
     * Each MessageBuilder.add registers its message immediately, so there is nothing left to do
     * here.
     */
    public void build() {
    }

    public <T> void send(T packet, PacketDistributor.PacketTarget target) {
        MessageRegistration<T> registration = registration(packet);
        // Null packets, unregistered classes and null targets return without error or sending.
        if (registration == null || target == null) {
            return;
        }

        FabricPayload<T> payload = new FabricPayload<>(registration.type(), packet);
        // Serverbound messages go out only in a client environment; elsewhere they are discarded.
        if (target.serverbound()) {
            if (net.fabricmc.loader.api.FabricLoader.getInstance().getEnvironmentType() == net.fabricmc.api.EnvType.CLIENT) {
                ClientBridge.sendToServer(payload);
            }
            return;
        }

        // A clientbound target without a player sends nothing.
        if (target.player() != null) {
            ServerPlayNetworking.send(target.player(), payload);
        }
    }

    @SuppressWarnings("unchecked")
    private <T> MessageRegistration<T> registration(T packet) {
        if (packet == null) {
            return null;
        }
        // Uses getClass, so a subclass of a registered message type finds no entry and yields
        // null.
        return (MessageRegistration<T>) registrations.get(packet.getClass());
    }

    @SuppressWarnings("unchecked")
    private <T> void add(MessageBuilder<T, class_2540> builder) {
        // Two particular message classes get an extra suffix on their payload id; every other
        // class gets none.
        String suffix = builder.messageType == com.lanlevan.twooutils.network.AdminCinematicOpenPacket.class
            || builder.messageType == com.lanlevan.twooutils.network.CinemaDirectorSyncPacket.class
            ? "_letterbox_1"
            : "";
        // Example: if baseId's method_12832 gives "main" and builder.id is 3, the path becomes
        // "main_3", or "main_3_letterbox_1" for the two suffixed classes; the method_12836 value
        // is carried over unchanged.
        class_2960 packetId = class_2960.method_43902(baseId.method_12836(), baseId.method_12832() + "_" + builder.id + suffix);
        class_8710.class_9154<FabricPayload<T>> type = new class_8710.class_9154<>(packetId);
        // The writer encodes only the inner message. The reader rebuilds the wrapper around the
        // same type object, so a decoded payload reports the type it was registered under.
        class_9139<class_9129, FabricPayload<T>> codec = class_9139.method_56437(
            (buffer, payload) -> builder.encoder.accept(payload.packet(), buffer),
            buffer -> new FabricPayload<>(type, builder.decoder.apply(buffer))
        );

        // Keeps the type object so send can build payloads matching the codec registered below.
        MessageRegistration<T> registration = new MessageRegistration<>(type, builder.direction);
        registrations.put(builder.messageType, registration);

        // Serverbound: registers the codec for client-to-server and a global server receiver whose
        // context runs work via the server's execute and exposes the sending player.
        if (builder.direction.isServerbound()) {
            PayloadTypeRegistry.playC2S().register(type, codec);
            ServerPlayNetworking.registerGlobalReceiver(type, (payload, context) ->
                builder.consumer.accept(payload.packet(), new CustomPayloadEvent.Context(context.server()::execute, context.player())));
        } else {
            // The clientbound codec is registered in every environment, but the receiver only in a
            // client one, so ClientBridge is reached only on a client.
            PayloadTypeRegistry.playS2C().register(type, codec);
            if (net.fabricmc.loader.api.FabricLoader.getInstance().getEnvironmentType() == net.fabricmc.api.EnvType.CLIENT) {
                ClientBridge.registerClientReceiver(type, builder.consumer);
            }
        }
    }

    /**
     * Fluent builder; B appears only in return types, and cast narrows it to class_2540 for
     * channel.add.
     */
    public static final class MessageBuilder<T, B extends class_2540> {
        private final SimpleChannel channel;
        private final Class<T> messageType;
        private final int id;
        private BiConsumer<T, class_2540> encoder;
        private Function<class_2540, T> decoder;
        private BiConsumer<T, CustomPayloadEvent.Context> consumer;
        /**
         * Messages whose direction is never set are clientbound.
         */
        private NetworkDirection<?> direction = NetworkDirection.PLAY_TO_CLIENT;

        private MessageBuilder(SimpleChannel channel, Class<T> messageType, int id) {
            this.channel = channel;
            this.messageType = messageType;
            this.id = id;
        }

        public MessageBuilder<T, B> encoder(BiConsumer<T, class_2540> encoder) {
            this.encoder = encoder;
            return this;
        }

        public MessageBuilder<T, B> decoder(Function<class_2540, T> decoder) {
            this.decoder = decoder;
            return this;
        }

        public MessageBuilder<T, B> consumer(BiConsumer<T, CustomPayloadEvent.Context> consumer) {
            this.consumer = consumer;
            return this;
        }

        public MessageBuilder<T, B> direction(NetworkDirection<?> direction) {
            this.direction = direction;
            return this;
        }

        public void add() {
            // The encoder, decoder and consumer must all be set before add; direction may stay at
            // its default.
            if (encoder == null || decoder == null || consumer == null) {
                throw new IllegalStateException("Incomplete network message registration");
            }
            channel.add(cast());
        }

        @SuppressWarnings("unchecked")
        private MessageBuilder<T, class_2540> cast() {
            return (MessageBuilder<T, class_2540>) this;
        }
    }

    /**
     * Pairs a message's payload type with its direction; send reads only the type.
     */
    private record MessageRegistration<T>(
        class_8710.class_9154<FabricPayload<T>> type,
        NetworkDirection<?> direction
    ) {
    }

    /**
     * Carries a message together with the type it was registered under, which method_56479
     * returns.
     */
    private record FabricPayload<T>(
        class_8710.class_9154<FabricPayload<T>> payloadType,
        T packet
    ) implements class_8710 {
        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return payloadType;
        }
    }

    /**
     * Keeps the client-only networking calls in a separate nested class, which the JVM loads only
     * when one of its methods is first called.
     */
    private static final class ClientBridge {
        private static <T> void registerClientReceiver(
            class_8710.class_9154<FabricPayload<T>> type,
            BiConsumer<T, CustomPayloadEvent.Context> consumer
        ) {
            // Client handlers get a context that runs work through the client's execute and has a
            // null sender.
            ClientPlayNetworking.registerGlobalReceiver(type, (payload, context) ->
                consumer.accept(payload.packet(), new CustomPayloadEvent.Context(context.client()::execute, null)));
        }

        private static void sendToServer(class_8710 payload) {
            // When method_1551().method_1562() is null, the payload is dropped before any send is
            // attempted.
            if (net.minecraft.class_310.method_1551().method_1562() == null) {
                return;
            }
            // An IllegalStateException from send is swallowed, so the caller never learns the
            // packet was lost.
            try {
                ClientPlayNetworking.send(payload);
            } catch (IllegalStateException ignored) {
                // The packet is dropped when it cannot be sent.
            }
        }
    }
}
