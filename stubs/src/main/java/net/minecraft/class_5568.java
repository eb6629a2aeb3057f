// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

import java.util.UUID;

/** EntityLike. */
public interface class_5568 {
    int method_5628();

    UUID method_5667();

    boolean method_31481();
}
