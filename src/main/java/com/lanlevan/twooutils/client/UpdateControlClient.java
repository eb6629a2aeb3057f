package com.lanlevan.twooutils.client;

import com.google.gson.JsonObject;
import com.lanlevan.twooutils.license.BackendClient;

import java.util.Locale;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/**
 * Remote switch for the mod's self-update: whether update checks may run, on which channel and
 * from which manifest. Anything but a verified backend answer leaves updates disabled.
 */
public final class UpdateControlClient {
    private static final long REFRESH_INTERVAL_NANOS = TimeUnit.SECONDS.toNanos(60);
    private static final Control DISABLED = new Control(false, "", "", false, false, "", "");

    private static volatile Control control = DISABLED;
    private static volatile CompletableFuture<Control> pending;
    private static volatile long lastRefreshNanos;

    private UpdateControlClient() {
    }

    /**
     * The active channel as the backend sets it, with the flags and manifest of each loader.
     */
    public record Control(boolean enabled, String channel, String targetVersion, boolean forgeEnabled,
                          boolean fabricEnabled, String forgeManifest, String fabricManifest) {

        public String manifestUrl() {
            return isFabricRuntime() ? fabricManifest : forgeManifest;
        }

        /** Trimmed and lower-cased; a blank channel is "stable". */
        public String normalizedChannel() {
            String value = channel.trim().toLowerCase(Locale.ROOT);
            return value.isBlank() ? "stable" : value;
        }

        public boolean enabledForCurrentLoader() {
            return enabled && (isFabricRuntime() ? fabricEnabled : forgeEnabled) && !manifestUrl().isBlank();
        }
    }

    public static boolean isEnabled() {
        return control.enabledForCurrentLoader();
    }

    public static Control get() {
        return control;
    }

    /**
     * Without force, returns the request in flight or, within 60 seconds of the last one, the
     * current control. Completes normally even when the backend refuses or cannot be reached: the
     * control is then disabled. Every answer is handed to TwooUpdateChecker.onControlUpdated.
     */
    public static synchronized CompletableFuture<Control> refresh(boolean force) {
        CompletableFuture<Control> running = pending;
        long now = System.nanoTime();
        if (running != null && !running.isDone()) {
            return running;
        }
        if (!force && lastRefreshNanos != 0L && now - lastRefreshNanos < REFRESH_INTERVAL_NANOS) {
            return CompletableFuture.completedFuture(control);
        }
        lastRefreshNanos = now;
        CompletableFuture<Control> request = BackendClient.send("/v1/updates/control", null)
                .handle((reply, error) -> error == null && reply.ok() ? read(reply.payload()) : DISABLED)
                .thenApply(result -> {
                    control = result;
                    TwooUpdateChecker.onControlUpdated(result);
                    return result;
                });
        pending = request;
        return request;
    }

    private static Control read(JsonObject payload) {
        return new Control(payload.has("enabled") && payload.get("enabled").getAsBoolean(),
                BackendClient.string(payload, "channel"), BackendClient.string(payload, "targetVersion").trim(),
                payload.has("forgeEnabled") && payload.get("forgeEnabled").getAsBoolean(),
                payload.has("fabricEnabled") && payload.get("fabricEnabled").getAsBoolean(),
                BackendClient.string(payload, "forgeManifest").trim(),
                BackendClient.string(payload, "fabricManifest").trim());
    }

    private static boolean isFabricRuntime() {
        try {
            Class.forName("net.fabricmc.loader.api.FabricLoader", false, UpdateControlClient.class.getClassLoader());
            return true;
        } catch (ClassNotFoundException ignored) {
            return false;
        }
    }
}
