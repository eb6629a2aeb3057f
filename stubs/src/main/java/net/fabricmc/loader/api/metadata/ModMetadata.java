// Stand-in for Fabric Loader (not the real loader): only what TwooUtils and the stand-in host call, plain bodies.
package net.fabricmc.loader.api.metadata;

import net.fabricmc.loader.api.Version;

public interface ModMetadata {
    String getId();

    Version getVersion();
}
