// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

/** GameMode: the two modes TwooUtils uses. */
public enum class_1934 {
    field_9215(0, "survival"),
    field_9219(3, "spectator");

    private final int id;
    private final String name;

    class_1934(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int method_8379() {
        return id;
    }

    public String method_8381() {
        return name;
    }

    public static class_1934 method_8378(String name, class_1934 fallback) {
        for (class_1934 mode : values()) {
            if (mode.name.equals(name)) {
                return mode;
            }
        }
        return fallback;
    }
}
