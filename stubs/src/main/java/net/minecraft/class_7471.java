// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

import java.time.Instant;
import java.util.UUID;

/** SignedMessage: a chat line, its sender and when it was sent (the stand-in signs nothing). */
public record class_7471(UUID sender, String content, Instant timestamp) {
    public String method_44862() {
        return content;
    }

    public class_2561 method_46291() {
        return class_2561.method_43470(content);
    }
}
