// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

/** NbtList: a list of tags. */
public class class_2499 extends AbstractList<class_2520> implements class_2520 {
    private final List<class_2520> values = new ArrayList<>();

    public class_2499() {
    }

    public class_2487 method_10602(int index) {
        return index >= 0 && index < values.size() && values.get(index) instanceof class_2487 c ? c : new class_2487();
    }

    public String method_10608(int index) {
        if (index < 0 || index >= values.size()) {
            return "";
        }
        class_2520 e = values.get(index);
        return e instanceof class_2519 ? e.method_10714() : e.toString();
    }

    @Override
    public class_2520 get(int index) {
        return values.get(index);
    }

    @Override
    public class_2520 set(int index, class_2520 element) {
        // Neither set nor add checks the element type; the game's list throws
        // UnsupportedOperationException for a tag whose type differs from the held one.
        return values.set(index, element);
    }

    @Override
    public void add(int index, class_2520 element) {
        values.add(index, element);
    }

    @Override
    public class_2520 remove(int index) {
        return values.remove(index);
    }

    @Override
    public int size() {
        return values.size();
    }

    /** Type of the elements (0 when empty). */
    public byte method_10601() {
        return values.isEmpty() ? 0 : values.get(0).method_10711();
    }

    @Override
    public byte method_10711() {
        return 9;
    }

    @Override
    public class_2499 method_10707() {
        class_2499 copy = new class_2499();
        for (class_2520 e : values) {
            copy.values.add(e.method_10707());
        }
        return copy;
    }

    @Override
    public String method_10714() {
        // Comma-and-space list text; the game gives SNBT with plain commas instead.
        return values.toString();
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeByte(method_10601());
        out.writeInt(values.size());
        for (class_2520 e : values) {
            e.write(out);
        }
    }

    static class_2499 readPayload(DataInput in) throws IOException {
        byte type = in.readByte();
        int size = in.readInt();
        class_2499 list = new class_2499();
        for (int i = 0; i < size; i++) {
            list.values.add(class_2520.read(type, in));
        }
        return list;
    }
}
