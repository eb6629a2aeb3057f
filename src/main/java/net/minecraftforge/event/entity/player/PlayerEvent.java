/*
 * Wraps a class_1657 in an event. The login and logout subclasses add nothing but their own type,
 * so listeners tell the two apart by class and read the player through getEntity.
 */
package net.minecraftforge.event.entity.player;

import net.minecraft.class_1657;

public class PlayerEvent {
    private final class_1657 entity;

    protected PlayerEvent(class_1657 entity) {
        this.entity = entity;
    }

    public class_1657 getEntity() {
        return entity;
    }

    public static class PlayerLoggedInEvent extends PlayerEvent {
        public PlayerLoggedInEvent(class_1657 entity) {
            super(entity);
        }
    }

    public static class PlayerLoggedOutEvent extends PlayerEvent {
        public PlayerLoggedOutEvent(class_1657 entity) {
            super(entity);
        }
    }
}
