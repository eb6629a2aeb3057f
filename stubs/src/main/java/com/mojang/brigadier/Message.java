// Stand-in for Brigadier (not the real library): only what TwooUtils and the stand-in host call, plain bodies.
package com.mojang.brigadier;

public interface Message {
    String getString();
}
