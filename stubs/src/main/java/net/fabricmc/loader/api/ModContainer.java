// Stand-in for Fabric Loader (not the real loader): only what TwooUtils and the stand-in host call, plain bodies.
package net.fabricmc.loader.api;

import net.fabricmc.loader.api.metadata.ModMetadata;

public interface ModContainer {
    ModMetadata getMetadata();
}
