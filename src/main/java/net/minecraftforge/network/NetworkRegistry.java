/*
 * Creates a SimpleChannel from the id alone. The protocol supplier and both version predicates are
 * accepted but neither called nor stored, so no version check happens here.
 */
package net.minecraftforge.network;

import java.util.function.Supplier;

import net.minecraft.class_2960;

public final class NetworkRegistry {
    private NetworkRegistry() {
    }

    public static SimpleChannel newSimpleChannel(class_2960 id,
                                                 Supplier<String> protocolVersion,
                                                 java.util.function.Predicate<String> clientAcceptedVersions,
                                                 java.util.function.Predicate<String> serverAcceptedVersions) {
        return new SimpleChannel(id);
    }
}
