// Stand-in for Fabric API (not the real library): only what TwooUtils and the stand-in host call, plain bodies.
package net.fabricmc.fabric.api.networking.v1;

import io.netty.buffer.Unpooled;
import io.netty.handler.codec.DecoderException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_2540;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * The payload types one direction of play may carry, each with its codec.
 */
public final class PayloadTypeRegistry<B extends class_2540> {
    private static final PayloadTypeRegistry<class_9129> PLAY_C2S = new PayloadTypeRegistry<>("serverbound");
    private static final PayloadTypeRegistry<class_9129> PLAY_S2C = new PayloadTypeRegistry<>("clientbound");

    private final String direction;
    private final Map<class_8710.class_9154<?>, class_9139<? super B, ? extends class_8710>> codecs = new ConcurrentHashMap<>();

    private PayloadTypeRegistry(String direction) {
        this.direction = direction;
    }

    public static PayloadTypeRegistry<class_9129> playC2S() {
        return PLAY_C2S;
    }

    public static PayloadTypeRegistry<class_9129> playS2C() {
        return PLAY_S2C;
    }

    /**
     * A type can be registered once per direction.
     */
    public <T extends class_8710> void register(class_8710.class_9154<T> id, class_9139<? super B, T> codec) {
        if (codecs.putIfAbsent(id, codec) != null) {
            throw new IllegalArgumentException("Packet type " + id.id() + " is already registered as " + direction);
        }
    }

    /**
     * Stand-in only: what crossing the connection does to a payload. It is encoded with its
     * type's codec into a fresh buffer after its id, and the receiving side reads the id and
     * decodes a new payload from those bytes; bytes left over are an error.
     */
    @SuppressWarnings("unchecked")
    public class_8710 transfer(class_8710 payload) {
        class_9139<class_9129, class_8710> codec = (class_9139<class_9129, class_8710>) (Object) codecs.get(payload.method_56479());
        if (codec == null) {
            throw new IllegalArgumentException("Payload type " + payload.method_56479().id() + " is not registered as " + direction);
        }
        class_9129 buffer = new class_9129(Unpooled.buffer());
        try {
            buffer.method_10788(payload.method_56479().id().toString(), 32767);
            codec.encode(buffer, payload);
            String id = buffer.method_10800(32767);
            if (!id.equals(payload.method_56479().id().toString())) {
                throw new DecoderException("Payload id " + id + " read back as something else");
            }
            class_8710 received = codec.decode(buffer);
            if (buffer.isReadable()) {
                throw new DecoderException("Payload " + id + " has " + buffer.readableBytes() + " bytes left over after decoding");
            }
            return received;
        } finally {
            buffer.release();
        }
    }
}
