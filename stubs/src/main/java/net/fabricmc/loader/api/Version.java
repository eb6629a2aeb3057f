// Stand-in for Fabric Loader (not the real loader): only what TwooUtils and the stand-in host call, plain bodies.
package net.fabricmc.loader.api;

public interface Version {
    String getFriendlyString();
}
