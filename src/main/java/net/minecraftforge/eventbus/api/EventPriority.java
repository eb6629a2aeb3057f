/*
 * Five event priorities, declared highest first, so HIGHEST has ordinal 0.
 */
package net.minecraftforge.eventbus.api;

public enum EventPriority {
    HIGHEST,
    HIGH,
    NORMAL,
    LOW,
    LOWEST
}
