/*
 * Hurt event built from the entity alone; LivingEvent holds its state.
 */
package net.minecraftforge.event.entity.living;

import net.minecraft.class_1309;

public class LivingHurtEvent extends LivingEvent {
    public LivingHurtEvent(class_1309 entity) {
        super(entity);
    }
}
