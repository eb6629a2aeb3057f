// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

import java.util.concurrent.CompletableFuture;

/** ServerResourcePackLoader: the server's pack source the resource reload reads, and the download in progress (none). */
public class class_1066 {
    private CompletableFuture<Void> currentDownload;
    private class_3285 packProvider = profileAdder -> { };
}
