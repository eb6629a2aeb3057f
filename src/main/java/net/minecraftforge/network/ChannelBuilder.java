/*
 * Builds a SimpleChannel from an id. named stores the id, networkProtocolVersion returns the
 * builder without keeping the number, and simpleChannel creates a fresh channel on each call.
 */
package net.minecraftforge.network;

import net.minecraft.class_2960;

public final class ChannelBuilder {
    private final class_2960 id;

    private ChannelBuilder(class_2960 id) {
        this.id = id;
    }

    public static ChannelBuilder named(class_2960 id) {
        return new ChannelBuilder(id);
    }

    public ChannelBuilder networkProtocolVersion(int version) {
        return this;
    }

    public SimpleChannel simpleChannel() {
        return new SimpleChannel(id);
    }
}
