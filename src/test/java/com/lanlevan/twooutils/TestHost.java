package com.lanlevan.twooutils;

import com.lanlevan.twooutils.host.ExampleHost;
import com.lanlevan.twooutils.license.LicenseData;
import com.lanlevan.twooutils.license.LicenseManager;
import com.lanlevan.twooutils.license.ModulePolicy;
import com.lanlevan.twooutils.license.ModulePolicyRuntime;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_437;
import net.minecraft.server.MinecraftServer;

/**
 * Test support: the mod started in the stand-in server and client exactly as the example host starts it.
 * <ul>
 * <li>{@code ExampleHost host = TestHost.start();} a new server on a fresh world folder (under one temp game folder
 * per JVM; the mod's entrypoints run once per JVM), with the local client player {@code Admin} (op 4) joined.
 * A server a previous test left running is stopped first.</li>
 * <li>{@code host = TestHost.restart(host);} stops it (saving) and starts a new server on the same world folder.</li>
 * <li>Drive it with the host: {@code host.run("/twooutils admin")}, {@code "say hi"}, {@code "join Bob [op]"},
 * {@code "as Bob /cmd"}, {@code "key X"}, {@code "click Label"}, {@code "type text"}, ...; {@code host.tick(n)} runs n
 * ticks (server then client); {@code host.player("Bob")}, {@code host.server()}, {@code host.client()},
 * {@code host.attack("Bob", "Admin", 2f)}; {@code host.stop()} at the end (e.g. {@code @AfterEach}).</li>
 * <li>{@code TestHost.grantModules(server, "timer", "votes")}: the state a granted module policy leaves (LicenseData
 * holds a global policy enabling exactly those modules, the lease is fresh, modules resynced to the players).
 * The backend stand-in still refuses: the lease tolerates that for 3 minutes of wall time (a refresh is tried
 * after 30 s); call it again when a test runs longer.</li>
 * <li>{@code TestHost.screen()}: the client's open screen; {@code TestHost.messages(player)}: what a player
 * received, as plain strings; {@code TestHost.tickUntil(host, condition, maxTicks)}.</li>
 * </ul>
 */
public final class TestHost {
    private static Path gameDir;
    private static int worlds;
    private static ExampleHost current;

    private TestHost() {
    }

    /** A new server on a fresh world folder, Admin joined. */
    public static synchronized ExampleHost start() {
        try {
            if (gameDir == null) gameDir = Files.createTempDirectory("twooutils-test");
            return start(gameDir.resolve("world-" + ++worlds));
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    /** Stops the host's server (saving) and starts a new one on the same world folder. */
    public static synchronized ExampleHost restart(ExampleHost host) {
        host.stop();
        return start(host.server().getWorldDir());
    }

    private static ExampleHost start(Path world) {
        if (current != null && current.server().method_3806()) current.stop();
        try {
            current = ExampleHost.start(world);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        return current;
    }

    /** Puts the server in the state a granted module policy enabling exactly these modules leaves. */
    public static void grantModules(MinecraftServer server, String... moduleIds) {
        Map<String, ModulePolicy.Rule> rules = new LinkedHashMap<>();
        for (String id : moduleIds) rules.put(id, new ModulePolicy.Rule(id, true, "stable", true));
        String policy = ModulePolicy.encode(rules);
        boolean wasAvailable = LicenseManager.isModulePolicyAvailable(server);
        // A policy request still in flight (refused by the backend stand-in) is made stale, as a newer one would, and
        // the grant waits until the handling of any such refusal already past its check has ended.
        set("policyRequestGeneration", (Long) get("policyRequestGeneration") + 1);
        awaitPolicyHandling();
        LicenseData data = LicenseData.get(server);
        String previous = data.getModulePolicy();
        data.setGlobalModulePolicy(policy);
        data.setModulePolicy(policy);
        long now = System.nanoTime();
        set("policyServer", server);
        set("modulePolicyAvailable", true);
        set("lastSuccessfulPolicyNanos", now);
        set("lastPolicyRefreshNanos", now);
        ModulePolicyRuntime.apply(server, previous, policy, !wasAvailable);
    }

    /** The client's open screen, or null. */
    public static class_437 screen() {
        return current.client().field_1755;
    }

    /** Every message the player received, as plain text, oldest first. */
    public static List<String> messages(class_3222 player) {
        return player.getReceivedMessages().stream().map(class_2561::getString).toList();
    }

    /** Has the player say text in chat and returns the last message the player then has. */
    public static String lastMessageAfterSaying(ExampleHost host, String name, String text) throws Exception {
        host.run("as " + name + " say " + text);
        host.tick(1);
        List<String> got = messages(host.player(name));
        return got.get(got.size() - 1);
    }

    /** Ticks until the condition holds (true) or maxTicks passed (false). */
    public static boolean tickUntil(ExampleHost host, BooleanSupplier condition, int maxTicks) {
        for (int i = 0; i < maxTicks; i++) {
            if (condition.getAsBoolean()) return true;
            host.tick(1);
        }
        return condition.getAsBoolean();
    }

    /** Waits (up to 5 s) until no other thread runs LicenseManager code, such as a refusal's handling. */
    private static void awaitPolicyHandling() {
        String manager = LicenseManager.class.getName();
        for (int i = 0; i < 500; i++) {
            boolean busy = Thread.getAllStackTraces().entrySet().stream().anyMatch(thread -> thread.getKey() != Thread.currentThread()
                    && Arrays.stream(thread.getValue()).anyMatch(frame -> frame.getClassName().equals(manager)));
            if (!busy) return;
            LockSupport.parkNanos(10_000_000L);
        }
    }

    private static Object get(String name) {
        try {
            return field(name).get(null);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException(exception);
        }
    }

    private static void set(String name, Object value) {
        try {
            field(name).set(null, value);
        } catch (ReflectiveOperationException exception) {
            throw new IllegalStateException(exception);
        }
    }

    private static Field field(String name) throws NoSuchFieldException {
        Field field = LicenseManager.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
