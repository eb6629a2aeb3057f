// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

/**
 * NbtElement. Type ids: 1 byte, 3 int, 4 long, 5 float, 6 double, 8 string, 9 list, 10 compound,
 * 11 int array; 99 in contains/getList means "any number". The stand-in's own binary form
 * (write/read) is a type byte followed by the payload, used for saved data files.
 */
public interface class_2520 {
    byte method_10711();

    class_2520 method_10707();

    String method_10714();

    /** Stand-in: writes the payload (no type byte). */
    void write(DataOutput out) throws IOException;

    /** Stand-in: reads a payload of the given type. */
    static class_2520 read(byte type, DataInput in) throws IOException {
        return switch (type) {
            case 1 -> class_2481.method_23233(in.readByte());
            case 3 -> class_2497.method_23247(in.readInt());
            case 4 -> class_2503.method_23251(in.readLong());
            case 5 -> class_2494.method_23244(in.readFloat());
            case 6 -> class_2489.method_23241(in.readDouble());
            case 8 -> class_2519.method_23256(in.readUTF());
            case 9 -> class_2499.readPayload(in);
            case 10 -> class_2487.readPayload(in);
            case 11 -> {
                int[] values = new int[in.readInt()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = in.readInt();
                }
                yield new class_2495(values);
            }
            default -> throw new IOException("Unknown NBT type " + type);
        };
    }
}
