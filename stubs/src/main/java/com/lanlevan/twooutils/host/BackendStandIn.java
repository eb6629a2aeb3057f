// Stand-in for the TwooUtils backend (not the real service): a local server that refuses every request.
package com.lanlevan.twooutils.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Listens on a free 127.0.0.1 port and answers every request, whatever its path, method or body,
 * with HTTP 403 and {"ok":false,"code":"access_denied","message":"..."}. It never grants anything.
 */
public final class BackendStandIn implements AutoCloseable {
    private static final byte[] REFUSAL = ("{\"ok\":false,\"code\":\"access_denied\","
            + "\"message\":\"The backend stand-in refuses every request.\"}").getBytes(StandardCharsets.UTF_8);

    private final HttpServer server;

    private BackendStandIn(HttpServer server) {
        this.server = server;
    }

    /** Starts the server on a free loopback port. */
    public static BackendStandIn start() throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", BackendStandIn::refuse);
        server.start();
        return new BackendStandIn(server);
    }

    /** Starts the server and points the mod's backend clients at it (system property twooutils.backend). */
    public static BackendStandIn startAndConfigure() throws IOException {
        BackendStandIn backend = start();
        System.setProperty("twooutils.backend", backend.baseUrl());
        return backend;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private static void refuse(HttpExchange exchange) throws IOException {
        try (exchange; InputStream body = exchange.getRequestBody(); OutputStream out = exchange.getResponseBody()) {
            body.readAllBytes();
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(403, REFUSAL.length);
            out.write(REFUSAL);
        }
    }
}
