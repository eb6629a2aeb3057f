// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

import java.io.FileNotFoundException;
import java.util.concurrent.CompletableFuture;

/** SoundLoader: the stand-in has no resource packs, so no sound file of a pack can be opened. */
public class class_4237 {
    public CompletableFuture<class_4234> method_19744(class_2960 id, boolean repeatInstantly) {
        return CompletableFuture.failedFuture(new FileNotFoundException(String.valueOf(id)));
    }
}
