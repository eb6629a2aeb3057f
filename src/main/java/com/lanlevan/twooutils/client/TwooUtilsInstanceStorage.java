package com.lanlevan.twooutils.client;

import com.lanlevan.twooutils.ModMain;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.class_310;

/**
 * The client's files live in the game folder of this instance: settings in config/ and cached
 * assets in the hidden twooutils-assets/ folder.
 */
public final class TwooUtilsInstanceStorage {
    private TwooUtilsInstanceStorage() {
    }

    public static void initialize() {
        Path gameDirectory = class_310.method_1551().field_1697.toPath();
        try {
            Files.createDirectories(gameDirectory.resolve("config"));
            Path assets = Files.createDirectories(gameDirectory.resolve("twooutils-assets"));
            try {
                Files.setAttribute(assets, "dos:hidden", true);
            } catch (IOException | UnsupportedOperationException ignored) {
                // Hiding is best effort; filesystems without DOS attributes skip it.
            }
        } catch (IOException exception) {
            ModMain.LOGGER.warn("Could not prepare TwooUtils client storage in {}.", gameDirectory, exception);
        }
    }
}
