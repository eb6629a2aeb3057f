/*
 * Event that exposes a register method accepting a class_304 key mapping.
 */
package net.minecraftforge.client.event;

import net.minecraft.class_304;

public class RegisterKeyMappingsEvent {
    public void register(class_304 keyMapping) {
    }
}
