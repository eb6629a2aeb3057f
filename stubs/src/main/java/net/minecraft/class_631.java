// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

/** ClientChunkManager: every chunk counts as received from the server (made on first use). */
public class class_631 extends class_2802 {
    private final class_638 world;

    public class_631(class_638 world) {
        this.world = world;
    }

    @Override
    public class_638 world() {
        return world;
    }

    public class_2818 method_2857(int x, int z, class_2806 status, boolean create) {
        return method_12121(x, z, status, true);
    }
}
