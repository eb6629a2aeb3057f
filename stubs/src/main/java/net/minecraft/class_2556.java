// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

/** MessageType. */
public final class class_2556 {
    private class_2556() {
    }

    /** Parameters: the chat type and the sender's display name. */
    public record class_7602(String type, class_2561 name) {
        /** applyChatDecoration: "&lt;name&gt; message". */
        public class_2561 method_44837(class_2561 content) {
            return class_2561.method_43470("<").method_10852(name).method_27693("> ").method_10852(content);
        }
    }
}
