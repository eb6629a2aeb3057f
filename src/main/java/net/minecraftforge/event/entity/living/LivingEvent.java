package net.minecraftforge.event.entity.living;

import net.minecraft.class_1282;
import net.minecraft.class_1309;

/**
 * What the living-entity events share: the entity, no source on Fabric, and a cancel flag.
 */
public abstract class LivingEvent {
    private final class_1309 entity;
    /**
     * Starts false and is only stored here; whoever fires the event reads isCanceled.
     */
    private boolean canceled;

    protected LivingEvent(class_1309 entity) {
        this.entity = entity;
    }

    public class_1309 getEntity() {
        return entity;
    }

    /**
     * The Fabric bridge builds the event from the entity alone, so there is no source; always null.
     */
    public class_1282 getSource() {
        return null;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }
}
