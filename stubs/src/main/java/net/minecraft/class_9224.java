// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

import java.util.Optional;

/** ResourcePackInfo: id, title, source and (unused by the stand-in) the known pack it is. */
public record class_9224(String comp_2329, class_2561 comp_2330, class_5352 comp_2331, Optional<?> comp_2332) {
}
