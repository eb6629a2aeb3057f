// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

import java.io.DataOutput;
import java.io.IOException;

/** AbstractNbtNumber: the numeric tags share one Number value. */
public abstract class class_2514 implements class_2520 {
    protected final Number value;
    private final byte type;

    protected class_2514(Number value, byte type) {
        this.value = value;
        this.type = type;
    }

    public Number method_10702() {
        return value;
    }

    @Override
    public byte method_10711() {
        return type;
    }

    @Override
    public class_2520 method_10707() {
        return this;
    }

    @Override
    public String method_10714() {
        // Gives the plain number with no type suffix, unlike Minecraft, whose asString writes SNBT
        // such as 1b, 5L or 2.5f.
        return String.valueOf(value);
    }

    @Override
    public void write(DataOutput out) throws IOException {
        switch (type) {
            case 1 -> out.writeByte(value.byteValue());
            case 3 -> out.writeInt(value.intValue());
            case 4 -> out.writeLong(value.longValue());
            case 5 -> out.writeFloat(value.floatValue());
            default -> out.writeDouble(value.doubleValue());
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2514 n && n.type == type && n.value.equals(value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return method_10714();
    }
}
