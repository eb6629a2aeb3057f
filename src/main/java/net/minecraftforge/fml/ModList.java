/*
 * Maps mod lookups onto Fabric Loader. The singleton's getModContainerById wraps Fabric's
 * container, and ModInfo and Version step down from it to the metadata's friendly version string.
 * Each call builds new wrapper records.
 */
package net.minecraftforge.fml;

import java.util.Optional;

import net.fabricmc.loader.api.FabricLoader;

public final class ModList {
    private static final ModList INSTANCE = new ModList();

    private ModList() {
    }

    public static ModList get() {
        return INSTANCE;
    }

    public Optional<ModContainer> getModContainerById(String id) {
        // An id Fabric does not know yields an empty Optional, since the map only runs on a
        // present container.
        return FabricLoader.getInstance().getModContainer(id).map(ModContainer::new);
    }

    public record ModContainer(net.fabricmc.loader.api.ModContainer fabricContainer) {
        public ModInfo getModInfo() {
            return new ModInfo(fabricContainer);
        }
    }

    public record ModInfo(net.fabricmc.loader.api.ModContainer fabricContainer) {
        public Version getVersion() {
            return new Version(fabricContainer.getMetadata().getVersion().getFriendlyString());
        }
    }

    public record Version(String value) {
        @Override
        public String toString() {
            // Returns the raw friendly string, so the version prints exactly as Fabric reports it.
            return value;
        }
    }
}
