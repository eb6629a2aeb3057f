// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

import com.google.gson.JsonObject;

/** ResourceMetadataReader: reads one section of pack.mcmeta. */
public interface class_3270<T> {
    String method_14420();

    T method_14421(JsonObject json);
}
