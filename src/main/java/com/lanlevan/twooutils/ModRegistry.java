/*
 * Holds the deferred registers for items, blocks and block entity types, all under ModMain.MODID,
 * which ModMain attaches to the mod event bus. Only the items register declares an entry here;
 * BLOCKS and TILE_ENTITIES are empty.
 */
package com.lanlevan.twooutils;

import com.lanlevan.twooutils.cinematic.DirectorMarkerItem;

import net.minecraft.class_1792;
import net.minecraft.class_2248;
import net.minecraft.class_2591;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModRegistry {
    // Items
    public static final DeferredRegister<class_1792> ITEMS =
            DeferredRegister.create(ForgeRegistries.ITEMS, ModMain.MODID);

    /**
     * The supplier runs only when the items register fires, so the DirectorMarkerItem is built
     * then and not when this class loads.
     */
    public static final RegistryObject<class_1792> DIRECTOR_MARKER = ITEMS.register("director_marker",
            () -> new DirectorMarkerItem(new class_1792.class_1793().method_7889(1)));
    //Ej, con bloques y tiles
    public static final DeferredRegister<class_2248> BLOCKS =
            DeferredRegister.create(ForgeRegistries.BLOCKS, ModMain.MODID);

    public static final DeferredRegister<class_2591<?>> TILE_ENTITIES =
            DeferredRegister.create(ForgeRegistries.BLOCK_ENTITY_TYPES, ModMain.MODID);

}
