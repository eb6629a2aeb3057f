package com.lanlevan.twooutils.license;

import com.google.gson.JsonObject;

import java.util.concurrent.CompletableFuture;

/**
 * Licence V3 requests of the server. A reply the backend refused, or one whose signature cannot be
 * verified, gives a failed response with the backend's code and message; a missing base URL or an
 * unreachable backend completes the future exceptionally. LicenseManager handles both.
 */
public final class LicenseRemoteClient {

    private LicenseRemoteClient() {
    }

    public record ActivationResponse(boolean ok, String code, String message, String licenseId, String panelText,
                                     String modulePolicy, String globalModulePolicy) {
    }

    public record PolicyResponse(boolean ok, String code, String message, String modulePolicy,
                                 String globalModulePolicy) {
    }

    public static CompletableFuture<ActivationResponse> activate(String license, String instanceId, String levelName,
                                                                 int serverPort, String playerName,
                                                                 String playerUuid, String modVersion,
                                                                 String loader) {
        JsonObject body = new JsonObject();
        body.addProperty("license", license);
        body.addProperty("instanceId", instanceId);
        body.addProperty("levelName", levelName);
        body.addProperty("serverPort", serverPort);
        body.addProperty("playerName", playerName);
        body.addProperty("playerUuid", playerUuid);
        body.addProperty("modVersion", modVersion);
        body.addProperty("loader", loader);
        return BackendClient.send("/v3/license/activate", body).thenApply(reply -> {
            JsonObject payload = reply.payload();
            return new ActivationResponse(reply.ok(), reply.ok() ? "activated" : reply.code(), reply.message(),
                    BackendClient.string(payload, "licenseId"), BackendClient.string(payload, "panelText"),
                    BackendClient.string(payload, "modulePolicy"),
                    BackendClient.string(payload, "globalModulePolicy"));
        });
    }

    public static CompletableFuture<PolicyResponse> fetchPolicy(String licenseId, String instanceId) {
        JsonObject body = new JsonObject();
        body.addProperty("licenseId", licenseId);
        body.addProperty("instanceId", instanceId);
        return BackendClient.send("/v3/license/policy", body).thenApply(LicenseRemoteClient::policyResponse);
    }

    public static CompletableFuture<PolicyResponse> fetchGlobalPolicy(String instanceId) {
        JsonObject body = new JsonObject();
        body.addProperty("instanceId", instanceId);
        return BackendClient.send("/v3/policy/global", body).thenApply(LicenseRemoteClient::policyResponse);
    }

    private static PolicyResponse policyResponse(BackendClient.Reply reply) {
        JsonObject payload = reply.payload();
        return new PolicyResponse(reply.ok(), reply.code(), reply.message(),
                BackendClient.string(payload, "modulePolicy"), BackendClient.string(payload, "globalModulePolicy"));
    }
}
