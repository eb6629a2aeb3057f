/*
 * Presents several resource packs as one pack under a caller-given name. Lookups, listings,
 * namespaces and metadata are gathered from the wrapped packs in constructor order, and closing it
 * closes each of them.
 */
package com.lanlevan.twooutils.client;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3255;
import net.minecraft.class_3262;
import net.minecraft.class_3264;
import net.minecraft.class_3270;
import net.minecraft.class_5352;
import net.minecraft.class_7367;
import net.minecraft.class_9224;

/**
 * Composite resource pack that delegates to multiple ordered roots.
 *
 * Priority is top-to-bottom: the first pack that contains a resource wins.
 */
public class CompositePackResources extends class_3255 {
    private final List<class_3262> packs;

    public CompositePackResources(String name, class_3262... packs) {
        super(new class_9224(
                name,
                class_2561.method_43470(name),
                class_5352.field_25350,
                Optional.empty()
        ));
        // List.of copies the array into an immutable list and throws on null entries; with no
        // packs, every lookup returns null.
        this.packs = List.of(packs);
    }

    @Override
    public class_7367<InputStream> method_14410(String... path) {
        for (class_3262 pack : packs) {
            class_7367<InputStream> supplier = pack.method_14410(path);
            if (supplier != null) {
                return supplier;
            }
        }
        return null;
    }

    @Override
    public class_7367<InputStream> method_14405(class_3264 type, class_2960 location) {
        for (class_3262 pack : packs) {
            class_7367<InputStream> supplier = pack.method_14405(type, location);
            if (supplier != null) {
                return supplier;
            }
        }
        return null;
    }

    @Override
    public void method_14408(class_3264 type, String namespace, String path, class_3262.class_7664 output) {
        // A location already emitted by an earlier pack is skipped, so listings follow the same
        // first-wins rule as single lookups.
        Set<class_2960> emitted = new HashSet<>();
        for (class_3262 pack : packs) {
            pack.method_14408(type, namespace, path, (location, supplier) -> {
                if (emitted.add(location)) {
                    output.accept(location, supplier);
                }
            });
        }
    }

    @Override
    public Set<String> method_14406(class_3264 type) {
        // Namespaces are the union over all packs, with no priority, since only names are
        // returned.
        Set<String> namespaces = new HashSet<>();
        for (class_3262 pack : packs) {
            namespaces.addAll(pack.method_14406(type));
        }
        return namespaces;
    }

    @Override
    public <T> T method_14407(class_3270<T> serializer) throws IOException {
        for (class_3262 pack : packs) {
            // The first pack that returns non-null metadata for this serializer decides; an
            // IOException from an earlier pack ends the search.
            T metadata = pack.method_14407(serializer);
            if (metadata != null) {
                return metadata;
            }
        }
        return null;
    }

    @Override
    public void close() {
        // Each wrapped pack is closed here, so the composite owns them once it is constructed.
        for (class_3262 pack : packs) {
            pack.close();
        }
    }
}
