// Stand-in for Fabric Loader (not the real loader): only what TwooUtils and the stand-in host call, plain bodies.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;

import net.fabricmc.api.EnvType;
import net.fabricmc.loader.api.metadata.ModMetadata;

/**
 * The loader: which side runs, the game and config folders, and the mods whose fabric.mod.json is
 * on the classpath. The environment type and game folder are set by the stand-in host.
 */
public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private volatile EnvType environmentType = EnvType.CLIENT;
    private volatile Path gameDir = Path.of(".").toAbsolutePath().normalize();

    private FabricLoader() {
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public EnvType getEnvironmentType() {
        return environmentType;
    }

    public Path getGameDir() {
        return gameDir;
    }

    public Path getConfigDir() {
        return gameDir.resolve("config");
    }

    public Optional<ModContainer> getModContainer(String id) {
        for (JsonObject mod : modJsons()) {
            if (id.equals(text(mod, "id"))) {
                String version = text(mod, "version");
                ModMetadata metadata = new ModMetadata() {
                    @Override
                    public String getId() {
                        return id;
                    }

                    @Override
                    public Version getVersion() {
                        return () -> version == null ? "0.0.0" : version;
                    }
                };
                return Optional.of(() -> metadata);
            }
        }
        return Optional.empty();
    }

    /**
     * Creates, with their no-argument constructors, the classes every mod names under this
     * entrypoint key (a class name, or an object with "value"), in classpath order.
     */
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        List<T> entrypoints = new ArrayList<>();
        for (JsonObject mod : modJsons()) {
            JsonObject all = mod.getAsJsonObject("entrypoints");
            if (all == null || !all.has(key)) {
                continue;
            }
            for (JsonElement entry : all.getAsJsonArray(key)) {
                String className = entry.isJsonObject() ? text(entry.getAsJsonObject(), "value") : entry.getAsString();
                try {
                    entrypoints.add(type.cast(Class.forName(className).getDeclaredConstructor().newInstance()));
                } catch (ReflectiveOperationException exception) {
                    throw new IllegalStateException("Cannot create entrypoint " + className, exception);
                }
            }
        }
        return entrypoints;
    }

    /** Stand-in only: the side the host runs. */
    public void setEnvironmentType(EnvType environmentType) {
        this.environmentType = environmentType;
    }

    /** Stand-in only: the game folder (the config folder is its "config" subfolder). */
    public void setGameDir(Path gameDir) {
        this.gameDir = gameDir.toAbsolutePath().normalize();
    }

    private static List<JsonObject> modJsons() {
        List<JsonObject> mods = new ArrayList<>();
        try {
            for (URL url : Collections.list(FabricLoader.class.getClassLoader().getResources("fabric.mod.json"))) {
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    mods.add(JsonParser.parseReader(reader).getAsJsonObject());
                }
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        return mods;
    }

    private static String text(JsonObject object, String name) {
        JsonElement element = object.get(name);
        return element == null || element.isJsonNull() ? null : element.getAsString();
    }
}
