// Stand-in for Minecraft 1.21.1 (not the real game): only what TwooUtils calls, plain bodies.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

/** ServerChunkManager: also records the chunk tickets added and removed. */
public class class_3215 extends class_2802 {
    private final class_3218 world;
    private final List<Ticket> tickets = new ArrayList<>();

    public class_3215(class_3218 world) {
        this.world = world;
    }

    @Override
    public class_1922 world() {
        return world;
    }

    public <T> void method_17297(class_3230<T> type, class_1923 pos, int radius, T argument) {
        tickets.add(new Ticket(type, pos, radius, argument));
        method_21730(pos.field_9181, pos.field_9180);
    }

    public <T> void method_17300(class_3230<T> type, class_1923 pos, int radius, T argument) {
        tickets.remove(new Ticket(type, pos, radius, argument));
    }

    /** Stand-in: the tickets currently held. */
    public List<Ticket> getTickets() {
        return List.copyOf(tickets);
    }

    /** Stand-in: one recorded chunk ticket. */
    public record Ticket(class_3230<?> type, class_1923 pos, int radius, Object argument) {
    }
}
