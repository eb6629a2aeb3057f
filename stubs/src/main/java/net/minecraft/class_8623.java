// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

import java.util.ArrayList;

/** ArrayListDeque: a list that also works as a deque. */
public class class_8623<T> extends ArrayList<T> {
    public class_8623() {
    }

    public class_8623(int capacity) {
        super(capacity);
    }
}
