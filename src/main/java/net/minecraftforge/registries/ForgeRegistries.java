/*
 * Distinct Object sentinels passed to DeferredRegister.create and matched there by reference
 * identity.
 */
package net.minecraftforge.registries;

public final class ForgeRegistries {
    public static final Object ITEMS = new Object();
    public static final Object BLOCKS = new Object();
    public static final Object BLOCK_ENTITY_TYPES = new Object();

    private ForgeRegistries() {}
}
