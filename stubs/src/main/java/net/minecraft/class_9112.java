// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

/** CookieStorage: nothing kept. */
public record class_9112() {
}
