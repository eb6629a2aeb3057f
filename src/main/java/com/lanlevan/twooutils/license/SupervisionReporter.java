package com.lanlevan.twooutils.license;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import net.minecraft.server.MinecraftServer;

/**
 * Supervision heartbeats of a licensed world: one a minute while it runs and a last one marked
 * offline when it stops. Each carries the module usage counts and the errors reported since the
 * last heartbeat the backend confirmed; unconfirmed ones are sent again with the next.
 */
public final class SupervisionReporter {
    private static final long HEARTBEAT_INTERVAL_NANOS = TimeUnit.SECONDS.toNanos(60);
    private static final int MAX_PENDING_ERRORS = 20;
    private static final Deque<JsonObject> PENDING_ERRORS = new ArrayDeque<>();
    private static final AtomicBoolean HEARTBEAT_RUNNING = new AtomicBoolean();
    private static volatile long lastHeartbeatNanos;

    private SupervisionReporter() {
    }

    /** Called every tick of a world with a stored activation; at most one heartbeat in flight. */
    public static void tick(MinecraftServer server) {
        long now = System.nanoTime();
        if (lastHeartbeatNanos != 0L && now - lastHeartbeatNanos < HEARTBEAT_INTERVAL_NANOS
                || !HEARTBEAT_RUNNING.compareAndSet(false, true)) {
            return;
        }
        lastHeartbeatNanos = now;
        sendHeartbeat(server, true);
    }

    /** Any thread. Only queued: the next heartbeat carries it; the oldest is dropped past 20. */
    public static void reportError(String type, String message) {
        JsonObject error = new JsonObject();
        error.addProperty("type", cut(type, 32));
        error.addProperty("message", cut(message, 256));
        error.addProperty("at", Instant.now().toString());
        synchronized (PENDING_ERRORS) {
            if (PENDING_ERRORS.size() >= MAX_PENDING_ERRORS) {
                PENDING_ERRORS.removeFirst();
            }
            PENDING_ERRORS.addLast(error);
        }
    }

    public static void serverStopping(MinecraftServer server) {
        if (LicenseData.get(server).hasStoredActivation()) {
            sendHeartbeat(server, false);
        }
        // The next server in this process starts with an immediate heartbeat.
        lastHeartbeatNanos = 0L;
    }

    private static void sendHeartbeat(MinecraftServer server, boolean online) {
        LicenseData data = LicenseData.get(server);
        Map<String, Long> usage = ModuleUsageTelemetry.snapshot();
        List<JsonObject> errors;
        synchronized (PENDING_ERRORS) {
            errors = List.copyOf(PENDING_ERRORS);
        }
        JsonObject body = new JsonObject();
        body.addProperty("instanceId", data.getInstanceId());
        body.addProperty("licenseId", data.getLicenseId());
        body.addProperty("serverName", server.method_27728().method_150());
        body.addProperty("serverPort", server.method_3756());
        body.addProperty("loader", LicenseManager.loaderName());
        body.addProperty("modVersion", LicenseManager.modVersion());
        body.addProperty("online", online);
        body.addProperty("players", online ? server.method_3760().method_14574() : 0);
        JsonObject moduleUsage = new JsonObject();
        usage.forEach(moduleUsage::addProperty);
        body.add("moduleUsage", moduleUsage);
        JsonArray errorList = new JsonArray();
        errors.forEach(errorList::add);
        body.add("errors", errorList);
        BackendClient.send("/v3/supervision/heartbeat", body).whenComplete((reply, error) -> {
            if (error == null && reply.ok()) {
                ModuleUsageTelemetry.acknowledge(usage);
                synchronized (PENDING_ERRORS) {
                    errors.forEach(PENDING_ERRORS::remove);
                }
            }
            if (online) {
                HEARTBEAT_RUNNING.set(false);
            }
        });
    }

    private static String cut(String value, int maxLength) {
        String text = value == null ? "" : value.trim();
        return text.length() > maxLength ? text.substring(0, maxLength) : text;
    }
}
