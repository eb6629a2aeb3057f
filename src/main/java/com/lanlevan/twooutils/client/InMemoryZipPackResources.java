/*
 * Serves resource-pack files from a zip held in memory. The whole archive is read once at
 * construction into a map from normalised entry path to file bytes. Lookups build a
 * "type/namespace/path" key and return a supplier that opens a fresh ByteArrayInputStream on each
 * call. Listing scans every key by prefix, and close empties the map, after which every lookup
 * returns null.
 */
package com.lanlevan.twooutils.client;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3255;
import net.minecraft.class_3262;
import net.minecraft.class_3264;
import net.minecraft.class_5352;
import net.minecraft.class_7367;
import net.minecraft.class_9224;

public class InMemoryZipPackResources extends class_3255 {

    /**
     * Keys use forward slashes and no leading slash; directory entries are never stored.
     */
    private final Map<String, byte[]> entries = new HashMap<>();

    public InMemoryZipPackResources(String packId, byte[] zipBytes) throws IOException {
        super(new class_9224(
                packId,
                class_2561.method_43470(packId),
                class_5352.field_25350,
                Optional.empty()
        ));

        // Any IOException from a malformed archive leaves the constructor, so no half-built pack
        // is returned.
        load(zipBytes);
    }

    @Override
    public class_7367<InputStream> method_14410(String... elements) {
        // Joins the elements with "/", so "pack.mcmeta" looks up that key at the archive root.
        return supplier(String.join("/", elements));
    }

    @Override
    public class_7367<InputStream> method_14405(class_3264 type, class_2960 location) {
        // Builds the key from the type's directory string, the namespace and the path, for example
        // "assets/example/textures/a.png".
        return supplier(type.method_14413() + "/"
                + location.method_12836() + "/"
                + location.method_12832());
    }

    @Override
    public void method_14408(
            class_3264 type,
            String namespace,
            String path,
            class_3262.class_7664 output
    ) {

        String packPrefix = type.method_14413() + "/" + namespace + "/";
        // A null or blank path lists the whole namespace. Otherwise slashes are trimmed, so
        // "/textures/" filters on the prefix ".../example/textures/".
        String filteredPrefix = path == null || path.isBlank()
                ? packPrefix
                : packPrefix + stripSlashes(path) + "/";

        for (Map.Entry<String, byte[]> entry : entries.entrySet()) {

            String entryPath = entry.getKey();

            if (!entryPath.startsWith(filteredPrefix)) {
                continue;
            }

            // The prefix that is cut off excludes the path filter, so
            // "assets/example/textures/a.png" yields the resource path "textures/a.png".
            String resourcePath = entryPath.substring(packPrefix.length());
            class_2960 location =
                    class_2960.method_43902(namespace, resourcePath);

            // Entries for which method_43902 returns null are skipped instead of passed on.
            if (location != null) {

                byte[] bytes = entry.getValue();
                // The lambda captures the byte array, so each opening reads from the start.
                output.accept(location, () -> new ByteArrayInputStream(bytes));
            }
        }
    }

    @Override
    public Set<String> method_14406(class_3264 type) {

        String prefix = type.method_14413() + "/";
        Set<String> namespaces = new HashSet<>();

        for (String entryPath : entries.keySet()) {

            if (!entryPath.startsWith(prefix)) {
                continue;
            }

            // The namespace is the text between the type prefix and the next slash.
            int nameEnd = entryPath.indexOf('/', prefix.length());

            // Keys with no second slash (indexOf returns -1), such as "assets/x.png", or with an
            // empty name, such as "assets//x", are skipped.
            if (nameEnd <= prefix.length()) {
                continue;
            }

            String namespace = entryPath
                    .substring(prefix.length(), nameEnd)
                    .toLowerCase(Locale.ROOT);

            // A namespace is kept only when method_43902 gives a location for it with a
            // placeholder path; duplicates collapse in the set.
            if (class_2960.method_43902(namespace, "dummy") != null) {
                namespaces.add(namespace);
            }
        }

        return namespaces;
    }

    @Override
    public void close() {
        entries.clear();
    }

    private void load(byte[] zipBytes) throws IOException {

        try (ZipInputStream zip =
                     new ZipInputStream(new ByteArrayInputStream(zipBytes))) {

            ZipEntry entry;

            while ((entry = zip.getNextEntry()) != null) {

                if (entry.isDirectory()) {
                    continue;
                }

                // readAllBytes reads only the current entry. A repeated name overwrites the
                // earlier one, so the last entry wins.
                entries.put(stripLeadingSlash(entry.getName()), zip.readAllBytes());
            }
        }
    }

    private class_7367<InputStream> supplier(String requestedPath) {

        byte[] bytes = entries.get(stripLeadingSlash(requestedPath));

        // A missing path gives null instead of a supplier.
        return bytes == null
                ? null
                : () -> new ByteArrayInputStream(bytes);
    }

    /**
     * Removes every leading and trailing slash, so "//a/b//" becomes "a/b".
     */
    private static String stripSlashes(String value) {

        String result = value;

        while (result.startsWith("/")) {
            result = result.substring(1);
        }

        while (result.endsWith("/")) {
            result = result.substring(0, result.length() - 1);
        }

        return result;
    }

    private static String stripLeadingSlash(String value) {

        // Null becomes "", and backslashes become forward slashes before leading slashes are
        // stripped, so "\\assets\\x" becomes "assets/x".
        String result = value == null ? "" : value.replace('\\', '/');

        while (result.startsWith("/")) {
            result = result.substring(1);
        }

        return result;
    }
}
