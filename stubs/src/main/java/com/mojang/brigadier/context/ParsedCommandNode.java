// Stand-in for Brigadier (not the real library): only what TwooUtils and the stand-in host call, plain bodies.
package com.mojang.brigadier.context;

import com.mojang.brigadier.tree.CommandNode;

/**
 * A node matched by the parser and the part of the input it took (start inclusive, end exclusive).
 */
public record ParsedCommandNode<S>(CommandNode<S> node, int start, int end) {
}
