// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

/** Sound: one sound file of a sound set; a streamed one is read while it plays. */
public class class_1111 {
    private final class_2960 field_5469;
    private final boolean field_5467;

    public class_1111(class_2960 id, class_7373 volume, class_7373 pitch, int weight, class_1112 registrationType,
                      boolean stream, boolean preload, int attenuation) {
        this.field_5469 = id;
        this.field_5467 = stream;
    }

    /** The file: sounds/<path>.ogg in the id's namespace. */
    public class_2960 method_4766() {
        return class_2960.method_60655(field_5469.method_12836(), "sounds/" + field_5469.method_12832() + ".ogg");
    }

    public boolean method_4769() {
        return field_5467;
    }

    /** RegistrationType. FILE's intermediary name is not in the name table, so it keeps its readable one. */
    public enum class_1112 {
        FILE("file"),
        field_5473("event");

        private final String field_5472;

        class_1112(String name) {
            this.field_5472 = name;
        }

        public static class_1112 method_4773(String name) {
            for (class_1112 type : values()) {
                if (type.field_5472.equals(name)) return type;
            }
            return null;
        }
    }
}
