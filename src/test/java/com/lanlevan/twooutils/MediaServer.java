package com.lanlevan.twooutils;

import com.lanlevan.twooutils.host.ClientHost;
import com.lanlevan.twooutils.host.ExampleHost;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import net.minecraft.class_339;
import net.minecraft.class_342;

/** Test support for the media jobs: files served on 127.0.0.1 (free port), and what an admin clicks and sees. */
public final class MediaServer implements AutoCloseable {
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public MediaServer() {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException exception) {
            throw new java.io.UncheckedIOException(exception);
        }
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().getPath());
            byte[] body = files.get(exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
    }

    /** Serves body at path (null: 404) and returns its URL. */
    public String serve(String path, byte[] body) {
        if (body != null) files.put(path, body);
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public static byte[] resource(String name) throws IOException {
        try (InputStream in = MediaServer.class.getResourceAsStream("/media/" + name)) {
            return in.readAllBytes();
        }
    }

    /** Types text over the content of the box whose label contains label (click, Ctrl+A, type). */
    public static void setField(String label, String text) {
        class_339 box = ClientHost.widgets().stream().filter(w -> w instanceof class_342 && w.method_25369().getString().contains(label))
                .findFirst().orElseThrow(() -> new AssertionError("no field " + label));
        ClientHost.click(box.method_46426() + 2, box.method_46427() + 2);
        ClientHost.key(65, 2);
        ClientHost.type(text);
    }

    /** Ticks, resting 20 ms each (downloads, wall-clock starts), until cond holds or ~seconds pass. */
    public static boolean waitUntil(ExampleHost host, BooleanSupplier cond, int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 50 && !cond.getAsBoolean(); i++) {
            host.tick(1);
            Thread.sleep(20);
        }
        return cond.getAsBoolean();
    }

    /** Whether the open screen has an active widget whose label contains label. */
    public static boolean active(String label) {
        return ClientHost.widgets().stream().anyMatch(w -> w.field_22763 && w.method_25369().getString().contains(label));
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
