/*
 * Tests licensing rules that need no game: the module policy string format and the
 * action-to-module map, how remote calls report a refusing backend and an unreachable one, and the
 * backend signature verifier's checks on body size, JSON shape and nonce. Real sockets are used
 * throughout: a local backend that refuses every request, a loopback port freed so nothing listens
 * on it, and a small HTTP server that sends an oversized body.
 */
package com.lanlevan.twooutils.license;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lanlevan.twooutils.host.BackendStandIn;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.security.SignatureException;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;

import org.junit.jupiter.api.Test;

class LicenseRulesTest {

    @Test
    void modulePolicyEncodingDefaultsUnknownIdsAndActionMap() {
        String defaults = ModulePolicy.defaultEncoded();
        // The default encoding has one semicolon-separated entry for each known module id.
        assertEquals(ModulePolicy.MODULE_IDS.size(), defaults.split(";").length);
        // A module's default rule is disabled, on the stable channel, with the last flag true.
        assertEquals(new ModulePolicy.Rule("votes", false, "stable", true), ModulePolicy.rule(defaults, "votes"));
        // Encoding trims and lower-cases the channel, so " BETA " reads back as beta, and
        // re-encoding a decoded string reproduces it exactly.
        String encoded = ModulePolicy.encode(Map.of("votes", new ModulePolicy.Rule("votes", true, " BETA ", false)));
        assertEquals(new ModulePolicy.Rule("votes", true, "beta", false), ModulePolicy.rule(encoded, "votes"));
        assertEquals(encoded, ModulePolicy.encode(ModulePolicy.decode(encoded)));
        // The encoded form must stay within 4096 characters.
        assertTrue(encoded.length() <= 4096);
        // Unknown ids never survive decoding and read as disabled and hidden; a later entry wins.
        Map<String, ModulePolicy.Rule> decoded = ModulePolicy.decode("hack=1,stable,1;timer=1,weird;timer=0;votes");
        // hack is dropped, the later timer=0 replaces timer=1,weird and takes the default channel
        // and flag, and votes without an equals sign is dropped.
        assertEquals(Map.of("timer", new ModulePolicy.Rule("timer", false, "stable", true)), decoded);
        // rule() on an unknown id returns it as false, stable and false, whatever the string says.
        assertEquals(new ModulePolicy.Rule("hack", false, "stable", false), ModulePolicy.rule("hack=1,stable,1", "hack"));
        assertFalse(ModulePolicy.isKnown(null));
        // Both 37 and 23 map to timer; actions 20 and 99 map to no module and return the empty
        // string.
        assertEquals("timer", ModulePolicy.moduleForAction(37));
        assertEquals("timer", ModulePolicy.moduleForAction(23));
        assertEquals("players", ModulePolicy.moduleForAction(6));
        assertEquals("anti_pvp", ModulePolicy.moduleForAction(36));
        assertEquals("", ModulePolicy.moduleForAction(20));
        assertEquals("", ModulePolicy.moduleForAction(99));
    }

    @Test
    void refusedAndUnreachableBackend() throws Exception {
        // The base URL property is saved and restored in finally; clearProperty is used when it
        // was unset, because System.setProperty rejects a null value.
        String saved = System.getProperty(BackendClient.BASE_URL_PROPERTY);
        // The ServerSocket only reserves a free loopback port; it is closed below, leaving a port
        // nobody listens on.
        try (BackendStandIn backend = BackendStandIn.start(); ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // The base URL carries a trailing slash, and requests must still get the backend's
            // answer.
            System.setProperty(BackendClient.BASE_URL_PROPERTY, backend.baseUrl() + "/");
            LicenseRemoteClient.ActivationResponse refused = LicenseRemoteClient
                    .activate("KEY", "instance", "world", 25565, "Admin", "uuid", "1.0", "Fabric").get();
            // A refusal completes normally with ok false, the access_denied code, the backend's
            // message and an empty module policy; it is not thrown.
            assertFalse(refused.ok());
            assertEquals("access_denied", refused.code());
            assertEquals("The backend stand-in refuses every request.", refused.message());
            assertEquals("", refused.modulePolicy());
            LicenseRemoteClient.PolicyResponse policy = LicenseRemoteClient.fetchGlobalPolicy("instance").get();
            assertFalse(policy.ok());
            assertEquals("access_denied", policy.code());

            int port = closed.getLocalPort();
            closed.close();
            System.setProperty(BackendClient.BASE_URL_PROPERTY, "http://127.0.0.1:" + port);
            // Pointing at the closed port makes the future fail with a connect error.
            assertUnreachable(LicenseRemoteClient.fetchPolicy("license", "instance"));
            // With the property cleared the client uses its default URL, which this test also
            // requires to be unreachable.
            System.clearProperty(BackendClient.BASE_URL_PROPERTY);
            assertUnreachable(LicenseRemoteClient.fetchGlobalPolicy("instance"));
        } finally {
            if (saved == null) System.clearProperty(BackendClient.BASE_URL_PROPERTY);
            else System.setProperty(BackendClient.BASE_URL_PROPERTY, saved);
        }
    }

    /**
     * get() wraps the failure in ExecutionException; the ConnectException is either its direct
     * cause or, when that cause is not an IOException, one level deeper.
     */
    private static void assertUnreachable(CompletableFuture<?> future) {
        ExecutionException error = assertThrows(ExecutionException.class, future::get);
        assertInstanceOf(ConnectException.class, error.getCause() instanceof IOException ? error.getCause() : error.getCause().getCause());
    }

    @Test
    void signatureVerifierChecksSizeShapeNonceAndFailsClosed() throws Exception {
        String nonce = BackendSignatureVerifier.newNonce();
        // Each nonce is 43 characters long, and two calls give different values.
        assertEquals(43, nonce.length());
        assertFalse(nonce.equals(BackendSignatureVerifier.newNonce()));
        // A body one byte over 1 MiB, empty text and a JSON array are all rejected as IOException.
        assertThrows(IOException.class, () -> BackendSignatureVerifier.parse("x".repeat(1024 * 1024 + 1), nonce));
        assertThrows(IOException.class, () -> BackendSignatureVerifier.parse("", nonce));
        assertThrows(IOException.class, () -> BackendSignatureVerifier.parse("[1]", nonce));
        // A missing signature is a SignatureException, while a payload that is an array rather
        // than an object is an IOException.
        assertThrows(SignatureException.class, () -> BackendSignatureVerifier.parse("{\"payload\":\"{}\"}", nonce));
        assertThrows(IOException.class, () -> BackendSignatureVerifier.parse("{\"signature\":\"c2ln\",\"payload\":\"[]\"}", nonce));
        // Template for a well-formed body whose payload carries a nonce and ok true; the signature
        // c2ln does not verify.
        String signed = "{\"payload\":\"{\\\"nonce\\\":\\\"%s\\\",\\\"ok\\\":true}\",\"signature\":\"c2ln\"}";
        // With a different nonce the failure names the nonce even though the signature is also
        // bad, so the nonce is checked before the signature.
        SignatureException wrongNonce = assertThrows(SignatureException.class,
                () -> BackendSignatureVerifier.parse(signed.formatted("other"), nonce));
        assertTrue(wrongNonce.getMessage().contains("nonce"));
        // With the right nonce the failure comes from signature verification, so its message does
        // not mention the nonce.
        SignatureException unverified = assertThrows(SignatureException.class,
                () -> BackendSignatureVerifier.parse(signed.formatted(nonce), nonce));
        assertFalse(unverified.getMessage().contains("nonce"));

        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // A length of 0 makes the HTTP server send a chunked body with no declared length, so
            // the client can only catch the size by counting bytes as they arrive.
            exchange.sendResponseHeaders(200, 0);
            // Writing may fail once the client stops reading the oversized body; that failure is
            // ignored.
            try (var out = exchange.getResponseBody()) {
                out.write(new byte[1024 * 1024 + 10]);
            } catch (IOException ignored) {
            }
        });
        server.start();
        try {
            HttpRequest request = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + server.getAddress().getPort() + "/")).build();
            // The limited body handler must fail the request with an IOException once more than 1
            // MiB arrives, here 10 bytes over.
            ExecutionException tooBig = assertThrows(ExecutionException.class, () -> HttpClient.newHttpClient()
                    .sendAsync(request, BackendSignatureVerifier.limitedBodyHandler(Duration.ofSeconds(5))).get());
            assertInstanceOf(IOException.class, tooBig.getCause());
        } finally {
            server.stop(0);
        }
    }
}
