/*
 * Lists listener priorities from HIGHEST to LOWEST, so the ordinal rises as priority falls.
 */
package net.minecraftforge.eventbus.api.listener;

public enum Priority {
    HIGHEST,
    HIGH,
    NORMAL,
    LOW,
    LOWEST
}
