/*
 * Keeps a module policy in step with a remote license service and decides from it whether players
 * may use each module. tickModulePolicy expires the policy when no load has succeeded within a
 * three-minute lease, then starts a refresh that is throttled to one every 30 seconds unless
 * forced. Responses and errors go through handlePolicyResponse or handlePolicyError, which end in
 * applyPolicy, rejectStoredActivation or blockRemoteAccess; these hop onto the server thread with
 * server.execute before they change LicenseData or ModulePolicyRuntime. A generation counter lets
 * late async results be dropped, and all cached timing state is reset when a different
 * MinecraftServer instance appears. submitLicense sends one activation request per instance id at
 * a time and finishes it on the server thread.
 */
package com.lanlevan.twooutils.license;

import com.lanlevan.twooutils.ModMain;
import com.lanlevan.twooutils.admin.AdminPanelManager;
import com.lanlevan.twooutils.network.PlayTimeNetwork;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;
import net.minecraftforge.fml.ModList;

public class LicenseManager {

    /**
     * Instance ids with an activation request outstanding. A failed add rejects a second
     * concurrent submission as busy, and completeActivation removes the id on every outcome.
     */
    private static final Set<String> ACTIVATIONS_IN_PROGRESS = ConcurrentHashMap.newKeySet();
    /**
     * Minimum gap between non-forced refreshes; calls inside this window answer from the cached
     * availability without contacting the service.
     */
    private static final long POLICY_CACHE_NANOS = TimeUnit.SECONDS.toNanos(30);
    /**
     * Lease length: once this long has passed since the last applied policy or activation, the
     * policy counts as expired.
     */
    private static final long POLICY_GRACE_NANOS = TimeUnit.MINUTES.toNanos(3);

    /**
     * nanoTime of the last refresh attempt, successful or not; 0 means none since the current
     * server was seen.
     */
    private static volatile long lastPolicyRefreshNanos;
    /**
     * nanoTime of the last applied policy or activation; 0 makes the lease count as expired.
     */
    private static volatile long lastSuccessfulPolicyNanos;
    /**
     * Raised for each refresh request and on activation. Async completions that carry an older
     * value are discarded.
     */
    private static volatile long policyRequestGeneration;
    /**
     * The server these fields describe. It is compared by identity, so a new server instance
     * triggers a full reset.
     */
    private static volatile MinecraftServer policyServer;
    /**
     * Set only after a policy or an activation has been applied. It is cleared on expiry, on a
     * blocked refresh and on a server change.
     */
    private static volatile boolean modulePolicyAvailable;

    private LicenseManager() {
    }

    public static boolean isActivated(MinecraftServer server) {
        return LicenseData.get(server).isActivated();
    }

    public static String getPanelText(MinecraftServer server) {
        return LicenseData.get(server).getPanelText();
    }

    public static String getModulePolicy(MinecraftServer server) {
        return LicenseData.get(server).getModulePolicy();
    }

    public static boolean isModuleEnabled(MinecraftServer server, String moduleId) {
        // Unknown module ids are reported as disabled even while a policy is available.
        return isModulePolicyAvailable(server) && ModulePolicy.isKnown(moduleId)
                && ModulePolicy.rule(getModulePolicy(server), moduleId).enabled();
    }

    public static boolean isModulePolicyAvailable(MinecraftServer server) {
        ensurePolicyServer(server);
        // The flag and an unexpired lease are both required. The flag can stay true after the
        // lease runs out until the next tick clears it.
        return modulePolicyAvailable && !policyLeaseExpired(server);
    }

    public static boolean hasModuleAccess(class_3222 player, String moduleId) {
        // The two failure cases use different message keys, so a missing policy can be told apart
        // from a module that is switched off.
        if (!isModulePolicyAvailable(player.method_37908().method_8503())) {
            player.method_43496(class_2561.method_43471("twooutils.admin.policy.connection_required"));
            return false;
        }
        if (!isModuleEnabled(player.method_37908().method_8503(), moduleId)) {
            player.method_43496(class_2561.method_43471("twooutils.admin.module.disabled_message"));
            return false;
        }
        // Usage is recorded only after both checks pass.
        ModuleUsageTelemetry.record(moduleId);
        return true;
    }

    /**
     * Expiry is handled before the refresh, so modules are disabled first and can only come back
     * once a load succeeds.
     */
    public static void tickModulePolicy(MinecraftServer server) {
        ensurePolicyServer(server);
        // Example: with the last success at T, this branch runs on the first tick at or after
        // T+3min, clears the flag, marks remote validation failed and disables all modules.
        if (modulePolicyAvailable && policyLeaseExpired(server)) {
            modulePolicyAvailable = false;
            LicenseData.get(server).setRemoteValidation(false,
                    "La politica remota de modulos ha caducado.");
            ModulePolicyRuntime.disableAll(server);
        }
        refreshModulePolicy(server);
        // Supervision ticks run only while an activation is stored.
        if (LicenseData.get(server).hasStoredActivation()) {
            SupervisionReporter.tick(server);
        }
    }

    public static CompletableFuture<Boolean> refreshModulePolicy(MinecraftServer server) {
        return refreshModulePolicy(server, false);
    }

    public static CompletableFuture<Boolean> refreshModulePolicyNow(MinecraftServer server) {
        return refreshModulePolicy(server, true);
    }

    /**
     * A stored activation fetches that license's policy; otherwise the global policy is fetched.
     * The returned future is true only when a policy was applied.
     */
    private static CompletableFuture<Boolean> refreshModulePolicy(MinecraftServer server, boolean force) {
        ensurePolicyServer(server);
        LicenseData data = LicenseData.get(server);
        long now = System.nanoTime();
        // Example: last attempt 10 s ago and not forced, so it returns at once with the current
        // availability. A stored time of 0 means no attempt yet, so the first call always goes
        // out.
        if (!force && lastPolicyRefreshNanos != 0L && now - lastPolicyRefreshNanos < POLICY_CACHE_NANOS) {
            return CompletableFuture.completedFuture(isModulePolicyAvailable(server));
        }
        // Stamped before the request is sent, so failed attempts also hold off the next non-forced
        // refresh for 30 s.
        lastPolicyRefreshNanos = now;
        // Any later request or activation makes this generation stale.
        long requestGeneration = nextPolicyRequest(server);
        boolean licensedRequest = data.hasStoredActivation();
        // Captured now so that applyPolicy can detect a license change that happened while the
        // request was in flight.
        String requestedLicenseId = data.getLicenseId();
        CompletableFuture<LicenseRemoteClient.PolicyResponse> request = licensedRequest
                ? LicenseRemoteClient.fetchPolicy(requestedLicenseId, data.getInstanceId())
                : LicenseRemoteClient.fetchGlobalPolicy(data.getInstanceId());
        // exceptionallyCompose handles transport failures and also any failure raised while the
        // response is being handled.
        return request
                .thenCompose(response -> handlePolicyResponse(server, data, response, licensedRequest,
                        requestedLicenseId, requestGeneration))
                .exceptionallyCompose(error -> handlePolicyError(server, data, error, licensedRequest,
                        requestGeneration));
    }

    public static void submitLicense(class_3222 player, String license) {
        MinecraftServer server = player.method_37908().method_8503();
        LicenseData data = LicenseData.get(server);
        // Submitters that fail this check with argument 2 get "forbidden" before any state is
        // read.
        if (!player.method_5671().method_9259(2)) {
            PlayTimeNetwork.sendLicenseResult(player, false, "forbidden", "");
            return;
        }
        if (data.isActivated()) {
            PlayTimeNetwork.sendLicenseResult(player, true, "already_active", "");
            AdminPanelManager.open(player);
            return;
        }
        // Null and whitespace-only input are both rejected as invalid_license.
        String submittedLicense = license == null ? "" : license.trim();
        if (submittedLicense.isBlank()) {
            PlayTimeNetwork.sendLicenseResult(player, false, "invalid_license", "");
            return;
        }

        String instanceId = data.getInstanceId();
        if (!ACTIVATIONS_IN_PROGRESS.add(instanceId)) {
            PlayTimeNetwork.sendLicenseResult(player, false, "busy", "");
            return;
        }
        // Name and UUID are captured now so completion can report the submitter after the player
        // has left.
        ActivationSource source = new ActivationSource(player.method_7334().getName(),
                player.method_5667().toString());
        UUID requestingPlayer = player.method_5667();
        LicenseRemoteClient.activate(
                        submittedLicense,
                        instanceId,
                        server.method_27728().method_150(),
                        server.method_3756(),
                        source.name(),
                        source.uuid(),
                        modVersion(),
                        loaderName())
                .whenComplete((response, error) -> server.execute(() ->
                        completeActivation(server, requestingPlayer, source, response, error)));
    }

    /**
     * Frees the in-progress slot first so every path releases it. The requester is looked up again
     * by UUID; if the player is gone, state is still updated but no result is sent.
     */
    private static void completeActivation(MinecraftServer server, UUID requestingPlayer, ActivationSource source,
                                           LicenseRemoteClient.ActivationResponse response, Throwable error) {
        LicenseData data = LicenseData.get(server);
        ACTIVATIONS_IN_PROGRESS.remove(data.getInstanceId());
        class_3222 requester = server.method_3760().method_14602(requestingPlayer);

        if (error != null) {
            ModMain.LOGGER.warn("No se pudo contactar con License V3.", error);
            if (requester != null) {
                PlayTimeNetwork.sendLicenseResult(requester, false, "connection_failed", "");
            }
            return;
        }
        // A null response is reported as invalid_response with a generic message.
        if (response == null || !response.ok()) {
            if (requester != null) {
                String message = response == null ? "No se pudo validar la licencia." : response.message();
                String code = response == null ? "invalid_response" : response.code();
                PlayTimeNetwork.sendLicenseResult(requester, false, code, message);
            }
            return;
        }

        ensurePolicyServer(server);
        // Captured before activate so that ModulePolicyRuntime.apply knows whether modules were
        // fully disabled before this activation.
        boolean policyWasAvailable = modulePolicyAvailable && !policyLeaseExpired(server);
        String previousPolicy = data.getModulePolicy();
        data.activate(
                source.name(),
                source.uuid(),
                System.currentTimeMillis(),
                response.licenseId(),
                response.panelText(),
                response.modulePolicy(),
                response.globalModulePolicy());
        // Invalidates any policy request still in flight so it cannot overwrite the fresh activation.
        nextPolicyRequest(server);
        // Activation counts as a successful policy load, so the lease restarts and the next
        // non-forced refresh waits 30 s.
        lastPolicyRefreshNanos = System.nanoTime();
        lastSuccessfulPolicyNanos = lastPolicyRefreshNanos;
        modulePolicyAvailable = true;
        ModulePolicyRuntime.apply(server, previousPolicy, data.getModulePolicy(), !policyWasAvailable);
        if (requester != null) {
            PlayTimeNetwork.sendLicenseResult(requester, true, response.code(), response.message());
            AdminPanelManager.open(requester);
        }
    }

    /**
     * Stale responses return false without touching any state. The license-rejection codes drop
     * the stored activation and fall back to the global policy. Other failures keep the current
     * policy while the lease is still valid.
     */
    private static CompletableFuture<Boolean> handlePolicyResponse(MinecraftServer server, LicenseData data,
                                                                   LicenseRemoteClient.PolicyResponse response,
                                                                   boolean licensedRequest,
                                                                   String requestedLicenseId,
                                                                   long requestGeneration) {
        if (!isCurrentPolicyRequest(server, requestGeneration)) {
            return CompletableFuture.completedFuture(false);
        }
        if (response.ok()) {
            return applyPolicy(server, data, response, licensedRequest, requestedLicenseId, requestGeneration);
        }

        ModMain.LOGGER.warn("No se pudo actualizar la politica de modulos: {}", response.message());
        boolean rejectedLicense = licensedRequest
                && ("license_disabled".equals(response.code()) || "invalid_binding".equals(response.code()));
        if (rejectedLicense) {
            // The activation is removed first, then the global policy is tried, and access is
            // blocked only if that fails. The result is true only when the global policy was
            // applied.
            return rejectStoredActivation(server, data, response.message(), requestGeneration)
                    .thenCompose(ignored -> refreshGlobalPolicy(server, data, requestGeneration))
                    .thenCompose(applied -> applied
                            ? CompletableFuture.completedFuture(true)
                            : blockRemoteAccess(server, data, response.message(), requestGeneration)
                            .thenApply(ignored -> false));
        }
        // Once the lease has expired, access is blocked, and only licensed requests go on to try
        // the global policy.
        if (policyLeaseExpired(server)) {
            return blockRemoteAccess(server, data, response.message(), requestGeneration)
                    .thenCompose(ignored -> licensedRequest
                            ? refreshGlobalPolicy(server, data, requestGeneration)
                            : CompletableFuture.completedFuture(false));
        }
        // The lease is still within its grace period, so the current policy stays in force.
        return CompletableFuture.completedFuture(false);
    }

    private static CompletableFuture<Boolean> handlePolicyError(MinecraftServer server, LicenseData data,
                                                                Throwable error, boolean licensedRequest,
                                                                long requestGeneration) {
        // Stale errors are dropped without being logged or reported.
        if (!isCurrentPolicyRequest(server, requestGeneration)) {
            return CompletableFuture.completedFuture(false);
        }
        ModMain.LOGGER.warn("No se pudo contactar con el endpoint de modulos.", error);
        SupervisionReporter.reportError("policy", "No se pudo contactar con el endpoint de modulos: "
                + error.getMessage());
        // Errors inside the lease are only logged and reported; nothing is disabled.
        if (!policyLeaseExpired(server)) {
            return CompletableFuture.completedFuture(false);
        }
        return blockRemoteAccess(server, data, "No se pudo renovar la verificacion remota de los modulos.",
                requestGeneration)
                .thenCompose(ignored -> licensedRequest
                        ? refreshGlobalPolicy(server, data, requestGeneration)
                        : CompletableFuture.completedFuture(false));
    }

    /**
     * The fallback reuses the caller's generation, so a newer refresh also discards it. Transport
     * errors resolve to false instead of propagating.
     */
    private static CompletableFuture<Boolean> refreshGlobalPolicy(MinecraftServer server, LicenseData data,
                                                                  long requestGeneration) {
        return LicenseRemoteClient.fetchGlobalPolicy(data.getInstanceId())
                .thenCompose(response -> {
                    if (!isCurrentPolicyRequest(server, requestGeneration)) {
                        return CompletableFuture.completedFuture(false);
                    }
                    if (response.ok()) {
                        // Applied as an unlicensed response, so the empty license id is never
                        // compared.
                        return applyPolicy(server, data, response, false, "", requestGeneration);
                    }
                    ModMain.LOGGER.warn("No se pudo cargar la politica global de modulos: {}",
                            response.message());
                    return CompletableFuture.completedFuture(false);
                })
                .exceptionally(error -> {
                    ModMain.LOGGER.warn("No se pudo contactar con la politica global de modulos.", error);
                    return false;
                });
    }

    /**
     * All changes are deferred to the server thread, and the returned future completes there.
     */
    private static CompletableFuture<Boolean> applyPolicy(MinecraftServer server, LicenseData data,
                                                          LicenseRemoteClient.PolicyResponse response,
                                                          boolean licensedRequest,
                                                          String requestedLicenseId,
                                                          long requestGeneration) {
        CompletableFuture<Boolean> applied = new CompletableFuture<>();
        server.execute(() -> {
            ensurePolicyServer(server);
            // Skip stale requests and responses that no longer match the stored license state.
            if (!isCurrentPolicyRequest(server, requestGeneration)
                    || licensedRequest && !requestedLicenseId.equals(data.getLicenseId())
                    || !licensedRequest && data.isActivated()) {
                applied.complete(false);
                return;
            }
            boolean policyWasAvailable = modulePolicyAvailable && !policyLeaseExpired(server);
            String previousPolicy = data.getModulePolicy();
            // The global policy is always stored. The effective module policy is the license's own
            // policy or, without a license, the global one.
            data.setGlobalModulePolicy(response.globalModulePolicy());
            if (licensedRequest) {
                data.setRemoteValidation(true, "");
                data.setModulePolicy(response.modulePolicy());
            } else {
                data.setModulePolicy(response.globalModulePolicy());
            }
            lastSuccessfulPolicyNanos = System.nanoTime();
            modulePolicyAvailable = true;
            // The last argument tells the runtime whether modules had been fully disabled before
            // this load.
            ModulePolicyRuntime.apply(server, previousPolicy, data.getModulePolicy(), !policyWasAvailable);
            applied.complete(true);
        });
        return applied;
    }

    private static CompletableFuture<Void> rejectStoredActivation(MinecraftServer server, LicenseData data,
                                                                  String reason,
                                                                  long requestGeneration) {
        CompletableFuture<Void> rejected = new CompletableFuture<>();
        server.execute(() -> {
            // Skipping here stops a stale rejection from removing an activation made after the
            // request started.
            if (!isCurrentPolicyRequest(server, requestGeneration)) {
                rejected.complete(null);
                return;
            }
            data.rejectStoredActivation(reason);
            rejected.complete(null);
        });
        return rejected;
    }

    /**
     * Example: with the last success at T, the lease is valid at T+2m59s and expired at T+3m. A
     * value of 0 always counts as expired, so nothing is available after a server change until a
     * load succeeds.
     */
    private static boolean policyLeaseExpired(MinecraftServer server) {
        ensurePolicyServer(server);
        long lastSuccess = lastSuccessfulPolicyNanos;
        return lastSuccess == 0L || System.nanoTime() - lastSuccess >= POLICY_GRACE_NANOS;
    }

    private static CompletableFuture<Void> blockRemoteAccess(MinecraftServer server, LicenseData data, String reason,
                                                             long requestGeneration) {
        ensurePolicyServer(server);
        if (!isCurrentPolicyRequest(server, requestGeneration)) {
            return CompletableFuture.completedFuture(null);
        }
        // Cleared at once on the calling thread so availability checks fail immediately.
        // LicenseData and the runtime change later on the server thread, after the generation is
        // checked again because a newer request may have started in between.
        modulePolicyAvailable = false;
        CompletableFuture<Void> blocked = new CompletableFuture<>();
        server.execute(() -> {
            if (!isCurrentPolicyRequest(server, requestGeneration)) {
                blocked.complete(null);
                return;
            }
            data.setRemoteValidation(false, reason);
            ModulePolicyRuntime.disableAll(server);
            blocked.complete(null);
        });
        return blocked;
    }

    // Resets all cached policy state when a different server instance is seen.
    private static synchronized void ensurePolicyServer(MinecraftServer server) {
        // Resetting the generation to 0 cannot revive old requests, because isCurrentPolicyRequest
        // also compares the server.
        if (policyServer == server) {
            return;
        }
        policyServer = server;
        modulePolicyAvailable = false;
        lastPolicyRefreshNanos = 0L;
        lastSuccessfulPolicyNanos = 0L;
        policyRequestGeneration = 0L;
    }

    /**
     * Synchronized with ensurePolicyServer so a reset and an increment cannot interleave.
     */
    private static synchronized long nextPolicyRequest(MinecraftServer server) {
        ensurePolicyServer(server);
        return ++policyRequestGeneration;
    }

    private static synchronized boolean isCurrentPolicyRequest(MinecraftServer server, long requestGeneration) {
        // A server mismatch alone makes a request stale; this check does not trigger a reset.
        return policyServer == server && policyRequestGeneration == requestGeneration;
    }

    static String modVersion() {
        // Falls back to "unknown" when no mod container has this id.
        return ModList.get().getModContainerById("twoutilsmod")
                .map(container -> container.getModInfo().getVersion().toString())
                .orElse("unknown");
    }

    static String loaderName() {
        try {
            // The class is looked up without being initialized (false argument). If it exists the
            // loader is Fabric; otherwise Forge is assumed.
            Class.forName("net.fabricmc.loader.api.FabricLoader", false,
                    LicenseManager.class.getClassLoader());
            return "Fabric";
        } catch (ClassNotFoundException exception) {
            return "Forge";
        }
    }

    private record ActivationSource(String name, String uuid) {
    }
}
