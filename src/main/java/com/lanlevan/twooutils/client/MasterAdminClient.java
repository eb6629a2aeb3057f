package com.lanlevan.twooutils.client;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lanlevan.twooutils.license.BackendClient;
import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.class_310;

/**
 * Client of the master centre on the maker's backend, used by the title-screen button and the
 * three master screens. The backend decides whether the local profile is a master admin; only a
 * verified answer authorizes it, and every action then goes out with the session token it gave.
 * A refused or unreachable backend leaves the client not authorized, which closes the screens.
 * State is written from the HTTP threads and read from the render thread; each change bumps the
 * revision the screens rebuild on.
 */
public final class MasterAdminClient {
    private static final Gson GSON = new Gson();
    private static final Overview EMPTY = new Overview(null, null, null, false, 0, 0, 0, 0, null, null, null, null,
            null, null);
    private static final AtomicBoolean REQUEST_RUNNING = new AtomicBoolean();
    private static final AtomicInteger REVISION = new AtomicInteger();

    private static volatile AccessState accessState = AccessState.IDLE;
    private static volatile boolean authorized;
    private static volatile boolean localOwnerProfile;
    private static volatile String checkedProfile;
    private static volatile long checkedAtMillis;
    private static volatile String sessionToken = "";
    private static volatile Overview overview = EMPTY;
    private static volatile String statusMessage = "";
    private static volatile String generatedKey = "";

    private MasterAdminClient() {
    }

    public enum AccessState {
        IDLE,
        CHECKING,
        AUTHORIZED,
        /** The backend refused this profile. */
        NOT_OWNER,
        /** The backend could not be reached; a retry may work. */
        FAILED
    }

    public record Overview(List<LicenseEntry> licenses, List<ModuleEntry> modules, String currentAdmin, boolean owner,
                           int total, int available, int used, int disabled, List<ServerEntry> servers,
                           List<ModuleUsageEntry> moduleUsage, List<SupervisionErrorEntry> errors, Updates updates,
                           List<AdminEntry> admins, SupervisionSummary supervisionSummary) {
        public Overview {
            licenses = list(licenses);
            modules = list(modules);
            currentAdmin = text(currentAdmin);
            servers = list(servers);
            moduleUsage = list(moduleUsage);
            errors = list(errors);
            updates = updates == null ? new Updates(false, null, null) : updates;
            admins = list(admins);
            supervisionSummary = supervisionSummary == null
                    ? new SupervisionSummary(0, 0, 0, 0, 0, false) : supervisionSummary;
        }
    }

    public record Updates(boolean enabled, String activeChannel, List<ChannelEntry> channels) {
        public Updates {
            activeChannel = text(activeChannel);
            channels = list(channels);
        }
    }

    public record LicenseEntry(String id, String panelText, String label, String expiresAt, boolean enabled,
                               boolean used, boolean expired, List<ModuleEntry> modules) {
        public LicenseEntry {
            id = text(id);
            panelText = text(panelText);
            label = text(label);
            expiresAt = text(expiresAt);
            modules = list(modules);
        }
    }

    public record ModuleEntry(String id, String name, String stage, boolean enabled, boolean visible,
                              boolean inherited) {
        public ModuleEntry {
            id = text(id);
            name = text(name);
            stage = text(stage);
        }
    }

    public record ServerEntry(String serverName, String licenseLabel, String licenseId, String loader,
                              String minecraftVersion, String modVersion, String channel, String lastSeenAt,
                              boolean online, boolean outdated, boolean compatible, int players, int maxPlayers) {
        public ServerEntry {
            serverName = text(serverName);
            licenseLabel = text(licenseLabel);
            licenseId = text(licenseId);
            loader = text(loader);
            minecraftVersion = text(minecraftVersion);
            modVersion = text(modVersion);
            channel = text(channel);
            lastSeenAt = text(lastSeenAt);
        }
    }

    public record SupervisionSummary(int online, int offline, int outdated, int incompatible, int errors,
                                     boolean discordAlerts) {
    }

    public record ModuleUsageEntry(String id, String name, long count) {
        public ModuleUsageEntry {
            id = text(id);
            name = text(name);
        }
    }

    public record SupervisionErrorEntry(String type, String serverName, String licenseId, String message, String at,
                                        int count) {
        public SupervisionErrorEntry {
            type = text(type);
            serverName = text(serverName);
            licenseId = text(licenseId);
            message = text(message);
            at = text(at);
        }
    }

    public record ChannelEntry(String id, String targetVersion, String minecraftVersion, String forgeManifest,
                               String fabricManifest, boolean forgeEnabled, boolean fabricEnabled) {
        public ChannelEntry {
            id = text(id);
            targetVersion = text(targetVersion);
            minecraftVersion = text(minecraftVersion);
            forgeManifest = text(forgeManifest);
            fabricManifest = text(fabricManifest);
        }
    }

    public record AdminEntry(String name, String uuid, boolean owner) {
        public AdminEntry {
            name = text(name);
            uuid = text(uuid);
        }
    }

    /**
     * Runs every title-screen frame: one request per profile and game session, none while one is
     * running; after a failure to reach the backend, again at most every 30 seconds. Later
     * attempts come from retryAuthentication.
     */
    public static synchronized void checkForAccess() {
        String profile = localProfileName();
        if (accessState == AccessState.CHECKING || profile.equals(checkedProfile)
                && (accessState != AccessState.FAILED || System.currentTimeMillis() - checkedAtMillis < 30_000L)) {
            return;
        }
        // A retry after a failure keeps what the profile was granted before.
        localOwnerProfile = localOwnerProfile && profile.equals(checkedProfile);
        authenticate(profile);
    }

    public static synchronized void retryAuthentication() {
        if (accessState != AccessState.CHECKING) {
            authenticate(localProfileName());
        }
    }

    public static void refreshOverview() {
        request("Actualizando datos...", "/master/overview", new JsonObject(), "Datos actualizados.");
    }

    public static void generateLicense(String panelText, String label, String expiresAt) {
        generatedKey = "";
        JsonObject body = new JsonObject();
        body.addProperty("panelText", panelText);
        body.addProperty("label", label);
        body.addProperty("expiresAt", expiresAt);
        request("Generando licencia...", "/master/licenses/generate", body, "Licencia generada.");
    }

    public static void updateLicense(String id, String panelText, String label, String expiresAt) {
        JsonObject body = new JsonObject();
        body.addProperty("id", id);
        body.addProperty("panelText", panelText);
        body.addProperty("label", label);
        body.addProperty("expiresAt", expiresAt);
        request("Guardando licencia...", "/master/licenses/update", body, "Licencia guardada.");
    }

    public static void setLicenseEnabled(String id, boolean enabled) {
        JsonObject body = new JsonObject();
        body.addProperty("id", id);
        body.addProperty("enabled", enabled);
        request("Guardando estado de la licencia...", "/master/licenses/enabled", body,
                enabled ? "Licencia reactivada." : "Licencia suspendida.");
    }

    public static void resetBinding(String id) {
        JsonObject body = new JsonObject();
        body.addProperty("id", id);
        request("Guardando desvinculacion...", "/master/licenses/reset-binding", body, "Licencia desvinculada.");
    }

    public static void setGlobalModule(String moduleId, boolean enabled, String stage, boolean visible) {
        JsonObject body = moduleBody(moduleId, enabled, stage, visible);
        request("Guardando politica global...", "/master/modules/global", body, "Politica global guardada.");
    }

    public static void setLicenseModule(String licenseId, String moduleId, boolean enabled, String stage,
                                        boolean visible) {
        JsonObject body = moduleBody(moduleId, enabled, stage, visible);
        body.addProperty("licenseId", licenseId);
        request("Guardando excepcion de licencia...", "/master/modules/license", body, "Excepcion guardada.");
    }

    public static void resetLicenseModule(String licenseId, String moduleId) {
        JsonObject body = new JsonObject();
        body.addProperty("licenseId", licenseId);
        body.addProperty("moduleId", moduleId);
        request("Guardando herencia global...", "/master/modules/license/reset", body,
                "El modulo hereda la politica global.");
    }

    public static void setUpdateControl(boolean enabled, String activeChannel) {
        JsonObject body = new JsonObject();
        body.addProperty("enabled", enabled);
        body.addProperty("activeChannel", activeChannel);
        request("Guardando control de versiones...", "/master/updates/control", body, "Control de versiones guardado.");
    }

    public static void setUpdateChannel(String channelId, String targetVersion, String minecraftVersion,
                                        boolean forgeEnabled, boolean fabricEnabled) {
        JsonObject body = new JsonObject();
        body.addProperty("id", channelId);
        body.addProperty("targetVersion", targetVersion);
        body.addProperty("minecraftVersion", minecraftVersion);
        body.addProperty("forgeEnabled", forgeEnabled);
        body.addProperty("fabricEnabled", fabricEnabled);
        request("Guardando canal...", "/master/updates/channel", body, "Canal guardado.");
    }

    public static void addAdmin(String name) {
        JsonObject body = new JsonObject();
        body.addProperty("name", name);
        request("Guardando administrador...", "/master/admins/add", body, "Administrador anadido.");
    }

    public static void removeAdmin(String uuid) {
        JsonObject body = new JsonObject();
        body.addProperty("uuid", uuid);
        request("Guardando administradores...", "/master/admins/remove", body, "Administrador retirado.");
    }

    public static void clearSupervisionErrors() {
        request("Guardando limpieza de errores...", "/master/supervision/errors/clear", new JsonObject(),
                "Errores limpiados.");
    }

    public static boolean isRequestRunning() {
        return REQUEST_RUNNING.get();
    }

    public static Overview getOverview() {
        return overview;
    }

    public static int getRevision() {
        return REVISION.get();
    }

    public static boolean isAuthorized() {
        return authorized;
    }

    public static AccessState getAccessState() {
        return accessState;
    }

    public static String getStatusMessage() {
        return statusMessage;
    }

    public static String getGeneratedKey() {
        return generatedKey;
    }

    /** True once the backend has authorized this profile in this game session, even if access was lost since. */
    public static boolean isLocalOwnerProfile() {
        return localOwnerProfile;
    }

    public static String localProfileName() {
        GameProfile profile = class_310.method_1551().method_53462();
        return profile == null || profile.getName() == null ? "" : profile.getName();
    }

    public static boolean isUsingHttp() {
        return BackendClient.isUsingHttp();
    }

    private static void authenticate(String profile) {
        checkedProfile = profile;
        checkedAtMillis = System.currentTimeMillis();
        accessState = AccessState.CHECKING;
        authorized = false;
        sessionToken = "";
        statusMessage = "Comprobando cuenta premium...";
        REVISION.incrementAndGet();
        GameProfile gameProfile = class_310.method_1551().method_53462();
        JsonObject body = new JsonObject();
        body.addProperty("name", profile);
        body.addProperty("uuid", gameProfile == null || gameProfile.getId() == null ? "" : gameProfile.getId().toString());
        BackendClient.send("/master/access", body).whenComplete((reply, error) -> {
            if (error == null && reply.ok() && !BackendClient.string(reply.payload(), "token").isBlank()) {
                sessionToken = BackendClient.string(reply.payload(), "token");
                localOwnerProfile = true;
                authorized = true;
                accessState = AccessState.AUTHORIZED;
                statusMessage = "";
                REVISION.incrementAndGet();
                refreshOverview();
                return;
            }
            // The message is set first, so whoever sees the new state also sees its message.
            statusMessage = error == null ? "Acceso rechazado: " + reply.message() : "Error de conexion con el Centro Maestro.";
            accessState = error == null ? AccessState.NOT_OWNER : AccessState.FAILED;
            REVISION.incrementAndGet();
        });
    }

    /**
     * One request at a time. Success takes the overview the reply carries (and a generated key);
     * a refusal of the session (401/403) or an unreachable backend ends the access.
     */
    private static void request(String progress, String path, JsonObject body, String done) {
        if (!authorized || !REQUEST_RUNNING.compareAndSet(false, true)) {
            return;
        }
        statusMessage = progress;
        REVISION.incrementAndGet();
        body.addProperty("token", sessionToken);
        BackendClient.send(path, body).whenComplete((reply, error) -> {
            try {
                if (error == null && reply.ok()) {
                    JsonObject payload = reply.payload();
                    if (payload.has("overview")) {
                        overview = GSON.fromJson(payload.get("overview"), Overview.class);
                    }
                    if (payload.has("licenseKey")) {
                        generatedKey = BackendClient.string(payload, "licenseKey");
                    }
                    statusMessage = done;
                } else if (error != null || reply.status() == 401 || reply.status() == 403) {
                    authorized = false;
                    sessionToken = "";
                    accessState = error == null ? AccessState.NOT_OWNER : AccessState.FAILED;
                    statusMessage = error == null ? "Acceso rechazado: " + reply.message()
                            : "Error de conexion con el Centro Maestro.";
                } else {
                    statusMessage = "Error: " + reply.message();
                }
            } catch (RuntimeException exception) {
                statusMessage = "Error: respuesta del Centro Maestro no valida.";
            } finally {
                REQUEST_RUNNING.set(false);
                REVISION.incrementAndGet();
            }
        });
    }

    private static JsonObject moduleBody(String moduleId, boolean enabled, String stage, boolean visible) {
        JsonObject body = new JsonObject();
        body.addProperty("moduleId", moduleId);
        body.addProperty("enabled", enabled);
        body.addProperty("stage", stage);
        body.addProperty("visible", visible);
        return body;
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }

    private static <T> List<T> list(List<T> value) {
        return value == null ? List.of() : List.copyOf(value);
    }
}
