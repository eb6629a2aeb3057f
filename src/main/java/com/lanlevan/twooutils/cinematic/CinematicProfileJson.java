/*
 * Writes the active cinematic profile to a JSON file and reads such a file back as a new profile.
 * Both operations go through file, which turns a name sent by the client into a path inside a
 * twooutils/cinematics folder under a folder the server resolves. Outcomes come back as a Result
 * holding a success flag and a message.
 */
package com.lanlevan.twooutils.cinematic;

import com.lanlevan.twooutils.ModMain;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.Locale;

import net.minecraft.class_5218;
import net.minecraft.server.MinecraftServer;

/**
 * Perfiles de cinematica portables en world/twooutils/cinematics/<nombre>.json: camara, pistas y
 * bandas negras, en la misma forma que CinematicDirectorData.Profile.
 */
public final class CinematicProfileJson {
    /**
     * Disabling HTML escaping keeps characters such as < or & literal in exported text, and pretty
     * printing leaves the files readable for hand editing.
     */
    private static final Gson GSON = new GsonBuilder()
        .disableHtmlEscaping()
        .setPrettyPrinting()
        .create();

    private CinematicProfileJson() {
    }

    public static Result exportActive(MinecraftServer server, CinematicDirectorData data, String fileName) {
        Path file = file(server, fileName);
        if (file == null) {
            return new Result(false, "Nombre de archivo invalido.");
        }
        try {
            // Creates the folder on the first export; it does nothing when the folder already
            // exists.
            Files.createDirectories(file.getParent());
            // An existing file with the same name is overwritten.
            Files.writeString(file, GSON.toJson(data.getActiveProfileSnapshot()), StandardCharsets.UTF_8);
        } catch (IOException exception) {
            ModMain.LOGGER.warn("No se pudo exportar la cinematica a {}.", file, exception);
            return new Result(false, "No se pudo escribir " + file.getFileName() + ".");
        }
        return new Result(true, "Exportado a twooutils/cinematics/" + file.getFileName() + ".");
    }

    /**
     * Checking and naming are left to CinematicDirectorData.importProfile; the import succeeded
     * when it added a profile.
     */
    public static Result importProfile(MinecraftServer server, CinematicDirectorData data, String fileName) {
        Path file = file(server, fileName);
        if (file == null) {
            return new Result(false, "Nombre de archivo invalido.");
        }
        // Both a missing path and a directory give the not-found message.
        if (!Files.isRegularFile(file)) {
            return new Result(false, "No existe twooutils/cinematics/" + file.getFileName() + ".");
        }
        CinematicDirectorData.Profile profile;
        try {
            profile = GSON.fromJson(Files.readString(file, StandardCharsets.UTF_8), CinematicDirectorData.Profile.class);
        } catch (IOException | JsonParseException exception) {
            ModMain.LOGGER.warn("No se pudo importar la cinematica de {}.", file, exception);
            return new Result(false, file.getFileName() + " no es un perfil de cinematica JSON valido.");
        }
        // Gson returns null for an empty file instead of throwing.
        if (profile == null) {
            return new Result(false, "El archivo no contiene un perfil de cinematica.");
        }
        // Success is judged by whether the profile count grew, so an import that leaves the count
        // unchanged reports failure but still passes on the data's message.
        int before = data.getProfileNames().size();
        String message = data.importProfile(profile);
        return new Result(data.getProfileNames().size() > before, message);
    }

    /**
     * Messages stay within the 128 characters the editors' packets carry. The name comes from the client. A trailing .json is optional; any name that would leave the
     * cinematics folder, or is not a valid file name, gives null.
     */
    private static Path file(MinecraftServer server, String fileName) {
        String name = fileName == null ? "" : fileName.trim();
        // The suffix is stripped regardless of case, so " Intro.JSON " and "Intro" both resolve to
        // Intro.json.
        if (name.toLowerCase(Locale.ROOT).endsWith(".json")) {
            name = name.substring(0, name.length() - 5).trim();
        }
        if (name.isEmpty()) {
            return null;
        }
        try {
            Path folder = server.method_27050(class_5218.field_24188).resolve("twooutils").resolve("cinematics")
                .toAbsolutePath().normalize();
            Path file = folder.resolve(name + ".json").normalize();
            // normalize folds "..", so "../x" resolves outside the folder, and "a/b" has folder/a
            // as its parent; only a plain name whose parent is exactly the folder passes.
            return folder.equals(file.getParent()) ? file : null;
        } catch (InvalidPathException exception) {
            return null;
        }
    }

    public record Result(boolean success, String message) {
    }
}
