/*
 * Checks a remote manifest for a newer build of the twoutilsmod jar, downloads and hash-verifies
 * that jar, and prepares a Windows batch script that installs it once the game closes.
 * checkForUpdates starts an async fetch. startDownload runs after a check has reached AVAILABLE.
 * applyAndQuit runs only after the download has reached DOWNLOADED. All progress lives in static
 * volatile fields that other code reads through the getters. OPERATION_GENERATION ties each async
 * task to the call that started it, so a later start or disableByPolicy makes older tasks drop
 * their results. UpdateControlClient gates every step, supplying the manifest URL, channel and
 * target version.
 */
package com.lanlevan.twooutils.client;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lanlevan.twooutils.ModMain;
import com.lanlevan.twooutils.license.BackendSignatureVerifier;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import net.minecraft.class_155;
import net.minecraft.class_310;
import net.minecraftforge.fml.ModList;

/**
 * Static-only holder whose private constructor prevents instances; every caller shares the single
 * set of state fields below.
 */
public class TwooUpdateChecker {
    /**
     * One client shared by the manifest and jar requests, with a 6 second connect timeout; NORMAL
     * redirects are followed except from https to http.
     */
    private static final HttpClient HTTP_CLIENT = HttpClient.newBuilder()
        .connectTimeout(Duration.ofSeconds(6))
        .followRedirects(HttpClient.Redirect.NORMAL)
        .build();
    /**
     * 10 * 60 * 1000 = 600000 ms between automatic checks once a check has left IDLE.
     */
    private static final long CHECK_COOLDOWN_MILLIS = 10L * 60L * 1000L;
    private static final int BUFFER_SIZE = 8192;

    /**
     * DISABLED is set only by disableByPolicy; IDLE is the only state in which checkForUpdates
     * ignores the cooldown.
     */
    public enum CheckState {
        IDLE,
        DISABLED,
        CHECKING,
        AVAILABLE,
        UP_TO_DATE,
        FAILED
    }

    /**
     * DOWNLOADED means the jar matched its SHA-256 and the apply script was written.
     */
    public enum DownloadState {
        IDLE,
        DOWNLOADING,
        DOWNLOADED,
        FAILED
    }

    /**
     * currentVersion comes from the installed mod, and every other field is read from the
     * manifest; sha256 is 64 hex characters once fetchUpdateInfo accepts it.
     */
    public record UpdateInfo(
        String currentVersion,
        String latestVersion,
        String minecraftVersion,
        String downloadUrl,
        String sha256,
        String fileName,
        List<String> changelog,
        boolean mandatory
    ) {
    }

    private static volatile CheckState checkState = CheckState.IDLE;
    private static volatile DownloadState downloadState = DownloadState.IDLE;
    /**
     * Non-null only after a check ends in AVAILABLE; startDownload reads it as the source of the
     * file to fetch.
     */
    private static volatile UpdateInfo updateInfo = null;
    private static volatile String statusMessage = "";
    private static volatile long lastCheckMillis = 0L;
    private static volatile long downloadedBytes = 0L;
    /**
     * -1 means the length is unknown, either before a response arrives or when no content-length
     * header was sent.
     */
    private static volatile long totalBytes = -1L;
    /**
     * Set by download after a verified move; applyAndQuit compares this reference to its own
     * snapshot to detect a newer download or a disable in between.
     */
    private static volatile Path applyScript = null;
    // Incremented whenever a new operation starts or updates are disabled; stale async work checks it and stops.
    private static final AtomicLong OPERATION_GENERATION = new AtomicLong();
    /**
     * Held true from the remote permission refresh until the main-thread task ends, so a second
     * click cannot start a second installer.
     */
    private static final AtomicBoolean APPLY_VERIFICATION_RUNNING = new AtomicBoolean();

    private TwooUpdateChecker() {
    }

    /**
     * When updates are disabled, this resets all state to DISABLED and asks for a non-forced
     * control refresh instead of checking. Otherwise it starts a check unless one is already
     * running or the cooldown applies. Example: a check that failed 4 minutes ago is skipped, and
     * one that failed 11 minutes ago is retried.
     */
    public static void checkForUpdates() {
        if (!UpdateControlClient.isEnabled()) {
            disableByPolicy();
            UpdateControlClient.refresh(false);
            return;
        }

        long now = System.currentTimeMillis();

        if (checkState == CheckState.CHECKING) {
            return;
        }

        // IDLE bypasses the cooldown, which is how forceCheck and onControlUpdated trigger an
        // immediate check.
        if (checkState != CheckState.IDLE && now - lastCheckMillis < CHECK_COOLDOWN_MILLIS) {
            return;
        }

        checkState = CheckState.CHECKING;
        downloadState = DownloadState.IDLE;
        statusMessage = "Comprobando actualizaciones...";
        lastCheckMillis = now;
        // Bumping the generation makes any earlier check or download task treat itself as stale.
        long generation = OPERATION_GENERATION.incrementAndGet();
        // The URL is read on the calling thread so the async task works with the configuration as
        // it was at start.
        String manifestUrl = UpdateControlClient.get().manifestUrl();

        CompletableFuture.runAsync(() -> fetchUpdateInfo(generation, manifestUrl));
    }

    /**
     * Clears every result and the cooldown, then requests a forced control refresh; no check is
     * started directly here.
     */
    public static void forceCheck() {
        lastCheckMillis = 0L;
        checkState = CheckState.IDLE;
        downloadState = DownloadState.IDLE;
        updateInfo = null;
        statusMessage = "";
        UpdateControlClient.refresh(true);
    }

    /**
     * Does nothing unless updates are enabled, a check found an update, and no download is already
     * running.
     */
    public static void startDownload() {
        // Reads updateInfo once into a local so the checks and the async task use the same record
        // even if another thread replaces it.
        UpdateInfo info = updateInfo;
        if (!UpdateControlClient.isEnabled() || info == null
            || checkState != CheckState.AVAILABLE
            || downloadState == DownloadState.DOWNLOADING) {
            return;
        }

        downloadState = DownloadState.DOWNLOADING;
        downloadedBytes = 0L;
        totalBytes = -1L;
        applyScript = null;
        statusMessage = "Descargando " + info.fileName() + "...";
        // The new generation also makes any earlier download stop at its next validity check and
        // delete its temp file.
        long generation = OPERATION_GENERATION.incrementAndGet();

        CompletableFuture.runAsync(() -> download(info, generation));
    }

    /**
     * Returns true only when remote verification was started, not when the installer ran. The
     * script is launched and method_1592 is called later on the class_310 executor thread, after a
     * forced control refresh confirms the loader is still enabled.
     */
    public static boolean applyAndQuit() {
        if (!UpdateControlClient.isEnabled()) {
            disableByPolicy();
            return false;
        }
        Path script = applyScript;
        if (downloadState != DownloadState.DOWNLOADED
            || script == null
            || !Files.exists(script)) {
            statusMessage = "La actualizacion todavia no esta lista.";
            return false;
        }
        // compareAndSet lets only one caller through while a verification is pending.
        if (!APPLY_VERIFICATION_RUNNING.compareAndSet(false, true)) {
            return false;
        }

        statusMessage = "Confirmando el permiso remoto antes de aplicar...";
        // The refresh may complete on another thread, so the work is handed to minecraft.execute
        // before it touches state.
        UpdateControlClient.refresh(true).whenComplete((control, refreshError) -> {
            class_310 minecraft = class_310.method_1551();
            minecraft.execute(() -> {
                try {
                    if (refreshError != null
                        || control == null
                        || !control.enabledForCurrentLoader()) {
                        disableByPolicy();
                        return;
                    }
                    // Rechecked after the refresh because a new download or disableByPolicy may
                    // have replaced or cleared the script in the meantime.
                    if (applyScript != script
                        || downloadState != DownloadState.DOWNLOADED
                        || !Files.exists(script)) {
                        statusMessage = "La actualizacion descargada ya no esta disponible.";
                        return;
                    }

                    // The empty string fills the window-title argument of start, so the quoted
                    // script path is not taken as the title.
                    new ProcessBuilder("cmd.exe", "/c", "start", "", script.toAbsolutePath().toString())
                        .start();
                    minecraft.method_1592();
                } catch (IOException error) {
                    downloadState = DownloadState.FAILED;
                    statusMessage = "No se pudo abrir el instalador: " + error.getMessage();
                } finally {
                    // Cleared on every path, including the early returns, so a later apply attempt
                    // is possible.
                    APPLY_VERIFICATION_RUNNING.set(false);
                }
            });
        });
        return true;
    }

    public static CheckState getCheckState() {
        return checkState;
    }

    public static DownloadState getDownloadState() {
        return downloadState;
    }

    public static Optional<UpdateInfo> getUpdateInfo() {
        return Optional.ofNullable(updateInfo);
    }

    /**
     * Falls back to "0.0.0" when the mod container is not found, which makes any published version
     * compare as newer.
     */
    public static String getCurrentVersion() {
        return ModList.get().getModContainerById("twoutilsmod")
            .map(container -> container.getModInfo().getVersion().toString())
            .orElse("0.0.0");
    }

    public static String getStatusMessage() {
        return statusMessage;
    }

    public static long getDownloadedBytes() {
        return downloadedBytes;
    }

    public static long getTotalBytes() {
        return totalBytes;
    }

    /**
     * Returns -1 when the total size is unknown; otherwise the ratio is clamped to 0..1. Example:
     * 4096 of 8192 bytes gives 0.5.
     */
    public static float getProgress() {
        long total = totalBytes;
        if (total <= 0L) {
            return -1F;
        }
        return Math.max(0F, Math.min(1F, (float) downloadedBytes / (float) total));
    }

    public static boolean hasUpdate() {
        return UpdateControlClient.isEnabled()
            && checkState == CheckState.AVAILABLE
            && updateInfo != null;
    }

    public static boolean isApplyVerificationRunning() {
        return APPLY_VERIFICATION_RUNNING.get();
    }

    /**
     * Invalidates every in-flight task, releases the apply guard and forgets any found update or
     * script; files already on disk are left in place.
     */
    public static void disableByPolicy() {
        OPERATION_GENERATION.incrementAndGet();
        APPLY_VERIFICATION_RUNNING.set(false);
        checkState = CheckState.DISABLED;
        downloadState = DownloadState.IDLE;
        updateInfo = null;
        applyScript = null;
        statusMessage = "";
    }

    /**
     * A missing or disabled control disables everything. Otherwise a check is restarted from
     * DISABLED, IDLE or FAILED with the cooldown cleared, while CHECKING, AVAILABLE and UP_TO_DATE
     * are left alone.
     */
    public static void onControlUpdated(UpdateControlClient.Control control) {
        if (control == null || !control.enabledForCurrentLoader()) {
            disableByPolicy();
            return;
        }
        if (checkState == CheckState.DISABLED
            || checkState == CheckState.IDLE
            || checkState == CheckState.FAILED) {
            checkState = CheckState.IDLE;
            lastCheckMillis = 0L;
            checkForUpdates();
        }
    }

    /**
     * Runs off the main thread and writes results only while its generation is current. Any
     * exception, such as a bad URI, a network error or a JSON value of the wrong type, ends as
     * FAILED with the exception message.
     */
    private static void fetchUpdateInfo(long generation, String manifestUrl) {
        try {
            if (!isOperationValid(generation) || manifestUrl == null || manifestUrl.isBlank()) {
                return;
            }
            // The same nonce goes out as a header and is passed back to
            // BackendSignatureVerifier.parse with the body.
            String nonce = BackendSignatureVerifier.newNonce();
            Duration requestTimeout = Duration.ofSeconds(10);
            HttpRequest request = HttpRequest.newBuilder(new URI(manifestUrl))
                .timeout(requestTimeout)
                .header("User-Agent", "TwooUtils-Mod-Updater")
                .header("X-Twoo-Nonce", nonce)
                .GET()
                .build();

            HttpResponse<String> response = HTTP_CLIENT.send(
                request,
                BackendSignatureVerifier.limitedBodyHandler(requestTimeout)
            );
            if (!isOperationValid(generation)) {
                return;
            }

            // Any non-2xx status fails the check; a 404 on Fabric gets a message that names the
            // channel.
            if (response.statusCode() < 200 || response.statusCode() >= 300) {
                if (isFabricRuntime() && response.statusCode() == 404) {
                    failCheck(generation, "Falta el manifiesto Fabric del canal "
                        + UpdateControlClient.get().normalizedChannel() + ".");
                    return;
                }
                failCheck(generation, "El servidor de actualizaciones respondio " + response.statusCode() + ".");
                return;
            }

            JsonObject json = BackendSignatureVerifier.parse(response.body(), nonce);
            String manifestModId = readString(json, "modId");
            String manifestLoader = readString(json, "loader");
            String manifestChannel = readString(json, "channel");
            String expectedLoader = isFabricRuntime() ? "fabric" : "forge";
            String expectedChannel = UpdateControlClient.get().normalizedChannel();
            // The manifest must name this mod, the running loader and the configured channel,
            // compared case-insensitively.
            if (!"twoutilsmod".equalsIgnoreCase(manifestModId)
                || !expectedLoader.equalsIgnoreCase(manifestLoader)
                || !expectedChannel.equalsIgnoreCase(manifestChannel)) {
                failCheck(generation, "El manifiesto no corresponde al mod, loader o canal activo.");
                return;
            }

            UpdateInfo info = parseUpdateInfo(json);

            // A valid hash is exactly 64 hex characters in either case; download later relies on
            // it to verify the jar.
            if (info.latestVersion().isBlank()
                || info.downloadUrl().isBlank()
                || !info.sha256().matches("(?i)^[a-f0-9]{64}$")) {
                failCheck(generation, "El manifiesto requiere version, enlace y SHA256 valido.");
                return;
            }
            // A blank target version accepts any latest version; otherwise the two must match
            // exactly, ignoring case.
            String targetVersion = UpdateControlClient.get().targetVersion();
            if (!targetVersion.isBlank() && !targetVersion.equalsIgnoreCase(info.latestVersion())) {
                failCheck(generation, "El manifiesto no coincide con la version objetivo del canal.");
                return;
            }

            String wantedMinecraft = info.minecraftVersion();
            String currentMinecraft = class_155.method_16673().method_48019();
            // A build for another Minecraft version is reported as UP_TO_DATE with an explanatory
            // message rather than as FAILED.
            if (!wantedMinecraft.isBlank() && !wantedMinecraft.equals(currentMinecraft)) {
                if (!isOperationValid(generation)) {
                    return;
                }

                checkState = CheckState.UP_TO_DATE;
                statusMessage = "La actualizacion es para Minecraft " + wantedMinecraft + ".";
                return;
            }

            Optional<String> currentJarHash = currentJarSha256();
            if (!isOperationValid(generation)) {
                return;
            }

            // An installed jar whose bytes already match the manifest hash means there is nothing
            // to download.
            if (!info.sha256().isBlank()
                && currentJarHash.isPresent()
                && currentJarHash.get().equalsIgnoreCase(info.sha256())) {
                updateInfo = null;
                checkState = CheckState.UP_TO_DATE;
                statusMessage = "TwooUtils ya tiene el archivo mas reciente.";
                return;
            }

            // Reaching this line with a present jar hash means it differs from the manifest hash,
            // which is what sameVersionNewBuild relies on.
            int versionComparison = compareVersions(info.currentVersion(), info.latestVersion());
            // Same version but a different jar hash means a rebuilt file was published.
            boolean sameVersionNewBuild = versionComparison == 0
                && !info.sha256().isBlank()
                && currentJarHash.isPresent();
            if (!isOperationValid(generation)) {
                return;
            }

            // Negative means the installed version is older. Example: installed 1.2.0 against
            // latest 1.3.0 gives -1, so the update is offered.
            if (versionComparison < 0 || sameVersionNewBuild) {
                updateInfo = info;
                checkState = CheckState.AVAILABLE;
                statusMessage = "Nueva version disponible: " + info.latestVersion();
            } else {
                updateInfo = null;
                checkState = CheckState.UP_TO_DATE;
                statusMessage = "TwooUtils ya esta actualizado.";
            }
        } catch (Exception error) {
            failCheck(generation, "No se pudo comprobar actualizaciones: " + error.getMessage());
        }
    }

    /**
     * Each field accepts several alternative keys, and the first key present wins. A missing file
     * name is taken from the URL, and the result is always sanitized so it cannot leave the
     * download or mods directory.
     */
    private static UpdateInfo parseUpdateInfo(JsonObject json) {
        String currentVersion = getCurrentVersion();
        String latestVersion = readString(json, "latest", "latestVersion", "version");
        String minecraftVersion = readString(json, "minecraft", "minecraftVersion", "mcVersion");
        String downloadUrl = readString(json, "downloadUrl", "url", "fileUrl");
        String sha256 = readString(json, "sha256", "sha256Hash", "hash");
        String fileName = readString(json, "fileName", "filename", "name");

        if (fileName.isBlank()) {
            fileName = fileNameFromUrl(downloadUrl, latestVersion);
        }
        fileName = sanitizeFileName(fileName, latestVersion);

        boolean mandatory = readBoolean(json, "mandatory", "required", "force");
        List<String> changelog = readChangelog(json);

        return new UpdateInfo(
            currentVersion,
            latestVersion,
            minecraftVersion,
            downloadUrl,
            sha256,
            fileName,
            changelog,
            mandatory
        );
    }

    /**
     * Probes for the Fabric loader class without initializing it; its presence selects the fabric
     * manifest and loader name.
     */
    private static boolean isFabricRuntime() {
        try {
            Class.forName(
                "net.fabricmc.loader.api.FabricLoader",
                false,
                TwooUpdateChecker.class.getClassLoader()
            );
            return true;
        } catch (ClassNotFoundException ignored) {
            return false;
        }
    }

    /**
     * Streams the jar into a .download temp file while hashing it, then checks the digest against
     * the manifest. A match is moved to the final name and gets an apply script. A stale
     * generation or any failure deletes the temp file.
     */
    private static void download(UpdateInfo info, long generation) {
        Path tempFile = null;
        try {
            if (!isOperationValid(generation)) {
                return;
            }
            URI uri = new URI(info.downloadUrl());
            // Only http and https are accepted, compared case-insensitively; a URI with no scheme
            // becomes "" and is rejected.
            String scheme = uri.getScheme() == null ? "" : uri.getScheme().toLowerCase(Locale.ROOT);
            if (!scheme.equals("http") && !scheme.equals("https")) {
                failDownload(generation, "El enlace de descarga no es http/https.");
                return;
            }

            Path downloadDirectory = getDownloadDirectory();
            Files.createDirectories(downloadDirectory);
            // Writing to a temp name means a partial file never has the final jar name.
            tempFile = downloadDirectory.resolve(info.fileName() + ".download");
            Path finalFile = downloadDirectory.resolve(info.fileName());
            // Removes leftovers from an earlier aborted download before writing.
            Files.deleteIfExists(tempFile);

            HttpRequest request = HttpRequest.newBuilder(uri)
                .timeout(Duration.ofMinutes(5))
                .header("User-Agent", "TwooUtils-Mod-Updater")
                .GET()
                .build();

            HttpResponse<InputStream> response = HTTP_CLIENT.send(request, HttpResponse.BodyHandlers.ofInputStream());
            if (!isOperationValid(generation)) {
                response.body().close();
                return;
            }
            if (response.statusCode() < 200 || response.statusCode() >= 300) {
                response.body().close();
                failDownload(generation, "La descarga respondio " + response.statusCode() + ".");
                return;
            }

            // The header may be missing, and then progress stays indeterminate at -1.
            totalBytes = response.headers().firstValueAsLong("content-length").orElse(-1L);
            MessageDigest digest = MessageDigest.getInstance("SHA-256");

            try (
                InputStream input = response.body();
                OutputStream output = Files.newOutputStream(tempFile)
            ) {
                byte[] buffer = new byte[BUFFER_SIZE];
                int read;
                // Generation is checked per 8192-byte chunk, so a cancel stops within one buffer
                // of data.
                while ((read = input.read(buffer)) >= 0) {
                    if (!isOperationValid(generation)) {
                        Files.deleteIfExists(tempFile);
                        return;
                    }
                    output.write(buffer, 0, read);
                    digest.update(buffer, 0, read);
                    downloadedBytes += read;
                }
            }

            String actualHash = toHex(digest.digest());
            // A mismatch deletes the file and the download fails, so only a verified jar is moved
            // into place.
            if (!info.sha256().isBlank() && !actualHash.equalsIgnoreCase(info.sha256())) {
                Files.deleteIfExists(tempFile);
                failDownload(generation, "SHA256 no coincide. Descarga cancelada.");
                return;
            }
            if (!isOperationValid(generation)) {
                Files.deleteIfExists(tempFile);
                return;
            }

            // REPLACE_EXISTING overwrites a jar of the same name from an earlier download.
            Files.move(tempFile, finalFile, StandardCopyOption.REPLACE_EXISTING);
            applyScript = createApplyScript(info, finalFile);
            // If the operation went stale while the script was written, the script is removed and
            // the moved jar is kept.
            if (!isOperationValid(generation)) {
                Files.deleteIfExists(applyScript);
                applyScript = null;
                return;
            }

            downloadState = DownloadState.DOWNLOADED;
            statusMessage = "Descarga verificada correctamente.";
        } catch (Exception error) {
            if (tempFile != null) {
                try {
                    Files.deleteIfExists(tempFile);
                } catch (IOException ignored) {
                }
            }
            failDownload(generation, "No se pudo descargar: " + error.getMessage());
        }
    }

    /**
     * Builds a Windows batch file in the download directory and returns its path. The batch file
     * waits three seconds, removes the running jar and any other twoutilsmod-*.jar in mods except
     * the target, then copies the new jar in.
     */
    private static Path createApplyScript(UpdateInfo info, Path newJar) throws IOException {
        Path gameDirectory = class_310.method_1551().field_1697.toPath();
        Path modsDirectory = gameDirectory.resolve("mods");
        Path targetJar = modsDirectory.resolve(info.fileName());
        Path scriptPath = getDownloadDirectory().resolve("apply_twoutils_update.bat");
        Optional<Path> currentCodePath = getCurrentCodePath();
        // Only a regular .jar file counts; running from a class directory skips the CURRENT_JAR
        // deletion.
        boolean currentCodeIsJar = currentCodePath.isPresent()
            && Files.isRegularFile(currentCodePath.get())
            && currentCodePath.get().getFileName().toString()
                .toLowerCase(Locale.ROOT)
                .endsWith(".jar");

        StringBuilder script = new StringBuilder();
        // Each line ends in CRLF for cmd.exe.
        script.append("@echo off\r\n");
        script.append("title TwooUtils Updater\r\n");
        script.append("echo Esperando a que Minecraft cierre...\r\n");
        script.append("timeout /t 3 /nobreak >nul\r\n");
        script.append("set \"MODS_DIR=").append(modsDirectory.toAbsolutePath()).append("\"\r\n");
        script.append("set \"NEW_JAR=").append(newJar.toAbsolutePath()).append("\"\r\n");
        script.append("set \"TARGET_JAR=").append(targetJar.toAbsolutePath()).append("\"\r\n");
        if (currentCodeIsJar) {
            script.append("set \"CURRENT_JAR=").append(currentCodePath.get().toAbsolutePath()).append("\"\r\n");
        }
        script.append("if not exist \"%MODS_DIR%\" mkdir \"%MODS_DIR%\"\r\n");
        if (currentCodeIsJar) {
            // Guards against deleting the target when the running jar already has the new file's
            // name.
            script.append("if exist \"%CURRENT_JAR%\" if /I not \"%CURRENT_JAR%\"==\"%TARGET_JAR%\" del /f /q \"%CURRENT_JAR%\"\r\n");
        }
        // %%F is the doubled loop variable batch files require, and %%~fF is its full path,
        // compared case-insensitively with the target.
        script.append("for %%F in (\"%MODS_DIR%\\twoutilsmod-*.jar\") do if /I not \"%%~fF\"==\"%TARGET_JAR%\" del /f /q \"%%~fF\"\r\n");
        script.append("copy /Y \"%NEW_JAR%\" \"%TARGET_JAR%\" >nul\r\n");
        // A failed copy pauses with an error and exits with code 1 instead of reporting success.
        script.append("if errorlevel 1 (\r\n");
        script.append("  echo No se pudo instalar TwooUtils.\r\n");
        script.append("  pause\r\n");
        script.append("  exit /b 1\r\n");
        script.append(")\r\n");
        script.append("echo TwooUtils actualizado correctamente.\r\n");
        script.append("echo Archivo actualizado: %TARGET_JAR%\r\n");
        script.append("echo.\r\n");
        script.append("for /L %%S in (5,-1,1) do (\r\n");
        script.append("  echo Cerrando automaticamente en %%S segundos...\r\n");
        script.append("  timeout /t 1 /nobreak >nul\r\n");
        script.append(")\r\n");
        script.append("exit\r\n");

        // Overwrites any earlier script, since the name is fixed.
        Files.writeString(scriptPath, script.toString(), StandardCharsets.UTF_8);
        return scriptPath;
    }

    /**
     * Hashes the jar this class was loaded from. It returns empty for a directory, a non-.jar file
     * or any read error, which makes fetchUpdateInfo fall back to the version comparison.
     */
    private static Optional<String> currentJarSha256() {
        try {
            Optional<Path> currentCodePath = getCurrentCodePath();
            if (currentCodePath.isEmpty()) {
                return Optional.empty();
            }
            if (!Files.isRegularFile(currentCodePath.get())
                || !currentCodePath.get().getFileName().toString().toLowerCase(Locale.ROOT).endsWith(".jar")) {
                return Optional.empty();
            }

            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            try (InputStream input = Files.newInputStream(currentCodePath.get())) {
                byte[] buffer = new byte[BUFFER_SIZE];
                int read;
                while ((read = input.read(buffer)) >= 0) {
                    digest.update(buffer, 0, read);
                }
            }
            return Optional.of(toHex(digest.digest()));
        } catch (Exception ignored) {
            return Optional.empty();
        }
    }

    /**
     * Resolves the code source location of ModMain to a file path; any failure yields empty.
     */
    private static Optional<Path> getCurrentCodePath() {
        try {
            return Optional.of(Path.of(ModMain.class.getProtectionDomain().getCodeSource().getLocation().toURI()));
        } catch (Exception ignored) {
            return Optional.empty();
        }
    }

    /**
     * A twoutils-updates folder under the game directory of class_310.method_1551(), used for both
     * the jar and the script.
     */
    private static Path getDownloadDirectory() {
        return class_310.method_1551().field_1697.toPath().resolve("twoutils-updates");
    }

    /**
     * Stale tasks leave the state alone, so an old failure cannot overwrite a newer result.
     */
    private static void failCheck(long generation, String message) {
        if (isOperationValid(generation)) {
            checkState = CheckState.FAILED;
            statusMessage = message;
        }
    }

    private static void failDownload(long generation, String message) {
        if (isOperationValid(generation)) {
            downloadState = DownloadState.FAILED;
            statusMessage = message;
        }
    }

    /**
     * Valid only while no newer operation has started and updates are still enabled.
     */
    private static boolean isOperationValid(long generation) {
        return generation == OPERATION_GENERATION.get() && UpdateControlClient.isEnabled();
    }

    /**
     * Returns the trimmed value of the first present non-null key, or "" when none is present.
     * Objects or arrays throw from getAsString.
     */
    private static String readString(JsonObject json, String... keys) {
        for (String key : keys) {
            JsonElement element = json.get(key);
            if (element != null && !element.isJsonNull()) {
                return element.getAsString().trim();
            }
        }
        return "";
    }

    /**
     * The first present key decides; none present means false.
     */
    private static boolean readBoolean(JsonObject json, String... keys) {
        for (String key : keys) {
            JsonElement element = json.get(key);
            if (element != null && !element.isJsonNull()) {
                return element.getAsBoolean();
            }
        }
        return false;
    }

    /**
     * Accepts an array of strings or a single string, drops blank entries, and returns an empty
     * list rather than null.
     */
    private static List<String> readChangelog(JsonObject json) {
        List<String> entries = new ArrayList<>();
        JsonElement element = json.get("changelog");
        if (element == null || element.isJsonNull()) {
            return entries;
        }

        if (element.isJsonArray()) {
            JsonArray array = element.getAsJsonArray();
            for (JsonElement item : array) {
                if (!item.isJsonNull()) {
                    String value = item.getAsString().trim();
                    if (!value.isEmpty()) {
                        entries.add(value);
                    }
                }
            }
        } else {
            String value = element.getAsString().trim();
            if (!value.isEmpty()) {
                entries.add(value);
            }
        }
        return entries;
    }

    /**
     * Keeps only the last path segment and turns every character outside letters, digits, dot,
     * underscore and dash into _. Example: "..\\mods\\my mod.jar" becomes "my_mod.jar". A name
     * that is blank or lacks .jar is replaced by a fixed twoutilsmod-1.21.1-<version>.jar pattern.
     */
    private static String sanitizeFileName(String fileName, String latestVersion) {
        String safeName = fileName == null ? "" : fileName.replace('\\', '/').trim();
        int slash = safeName.lastIndexOf('/');
        if (slash >= 0) {
            safeName = safeName.substring(slash + 1);
        }
        safeName = safeName.replaceAll("[^A-Za-z0-9._-]", "_");

        if (safeName.isBlank() || !safeName.toLowerCase(Locale.ROOT).endsWith(".jar")) {
            String version = latestVersion == null || latestVersion.isBlank() ? "latest" : latestVersion;
            safeName = "twoutilsmod-1.21.1-" + version.replaceAll("[^A-Za-z0-9._-]", "_") + ".jar";
        }
        return safeName;
    }

    /**
     * Takes the last segment of the URL path, ignoring any query, when it ends in .jar; otherwise,
     * or if parsing fails, it builds the default name.
     */
    private static String fileNameFromUrl(String downloadUrl, String latestVersion) {
        try {
            String path = new URI(downloadUrl).getPath();
            int slash = path.lastIndexOf('/');
            String fileName = slash >= 0 ? path.substring(slash + 1) : path;
            if (!fileName.isBlank() && fileName.endsWith(".jar")) {
                return fileName;
            }
        } catch (Exception ignored) {
        }

        String version = latestVersion.isBlank() ? "latest" : latestVersion;
        return "twoutilsmod-1.21.1-" + version + ".jar";
    }

    /**
     * Compares numeric core parts first, padding the shorter list with zeros, so 1.2 equals 1.2.0.
     * It then applies pre-release rules, and build metadata after + is ignored. Example:
     * 1.2.0-beta.2 against 1.2.0 has equal cores, and only the first has a pre-release, so the
     * result is -1.
     */
    private static int compareVersions(String current, String latest) {
        String currentValue = current == null ? "" : current.trim();
        String latestValue = latest == null ? "" : latest.trim();
        String currentCore = versionCore(currentValue);
        String latestCore = versionCore(latestValue);
        int[] currentParts = versionParts(currentCore);
        int[] latestParts = versionParts(latestCore);
        int length = Math.max(currentParts.length, latestParts.length);
        for (int i = 0; i < length; i++) {
            int currentPart = i < currentParts.length ? currentParts[i] : 0;
            int latestPart = i < latestParts.length ? latestParts[i] : 0;
            if (currentPart != latestPart) {
                return Integer.compare(currentPart, latestPart);
            }
        }

        String currentPreRelease = preRelease(currentValue);
        String latestPreRelease = preRelease(latestValue);
        // A version without a pre-release ranks above one with the same core that has a
        // pre-release.
        if (currentPreRelease.isBlank() != latestPreRelease.isBlank()) {
            return currentPreRelease.isBlank() ? 1 : -1;
        }
        if (currentPreRelease.isBlank()) {
            return 0;
        }

        String[] currentIdentifiers = currentPreRelease.split("\\.");
        String[] latestIdentifiers = latestPreRelease.split("\\.");
        int identifiers = Math.max(currentIdentifiers.length, latestIdentifiers.length);
        for (int index = 0; index < identifiers; index++) {
            // When all shared identifiers are equal, the shorter list is lower, so beta ranks
            // below beta.1.
            if (index >= currentIdentifiers.length) {
                return -1;
            }
            if (index >= latestIdentifiers.length) {
                return 1;
            }
            String currentIdentifier = currentIdentifiers[index];
            String latestIdentifier = latestIdentifiers[index];
            boolean currentNumeric = currentIdentifier.matches("\\d+");
            boolean latestNumeric = latestIdentifier.matches("\\d+");
            int comparison;
            if (currentNumeric && latestNumeric) {
                comparison = compareNumericIdentifier(currentIdentifier, latestIdentifier);
            } else if (currentNumeric != latestNumeric) {
                comparison = currentNumeric ? -1 : 1;
            } else {
                comparison = currentIdentifier.compareToIgnoreCase(latestIdentifier);
            }
            if (comparison != 0) {
                return comparison;
            }
        }
        return 0;
    }

    /**
     * Strips +metadata, then everything from the first dash. Example: 2.1.0-rc.1+build5 becomes
     * 2.1.0.
     */
    private static String versionCore(String version) {
        String withoutMetadata = version.split("\\+", 2)[0];
        return withoutMetadata.split("-", 2)[0];
    }

    /**
     * Returns the text between the first dash and any +, or "" when there is no dash.
     */
    private static String preRelease(String version) {
        String withoutMetadata = version.split("\\+", 2)[0];
        int dash = withoutMetadata.indexOf('-');
        return dash < 0 ? "" : withoutMetadata.substring(dash + 1);
    }

    /**
     * Compares digit strings without parsing, so very long numbers cannot overflow. Leading zeros
     * are stripped, but a lone 0 is kept. Example: 010 against 9 becomes 10 against 9, and the
     * longer string is greater, giving 1.
     */
    private static int compareNumericIdentifier(String left, String right) {
        String normalizedLeft = left.replaceFirst("^0+(?!$)", "");
        String normalizedRight = right.replaceFirst("^0+(?!$)", "");
        if (normalizedLeft.length() != normalizedRight.length()) {
            return Integer.compare(normalizedLeft.length(), normalizedRight.length());
        }
        return normalizedLeft.compareTo(normalizedRight);
    }

    /**
     * Splits on runs of non-digits and keeps the numbers. A token too large for int is silently
     * dropped, so 1.99999999999 yields only [1].
     */
    private static int[] versionParts(String version) {
        String[] tokens = version == null ? new String[0] : version.split("[^0-9]+");
        List<Integer> parts = new ArrayList<>();
        for (String token : tokens) {
            if (!token.isBlank()) {
                try {
                    parts.add(Integer.parseInt(token));
                } catch (NumberFormatException ignored) {
                }
            }
        }

        int[] result = new int[parts.size()];
        for (int i = 0; i < parts.size(); i++) {
            result[i] = parts.get(i);
        }
        return result;
    }

    /**
     * %02x on a byte prints its unsigned value in two characters, so -1 becomes ff and a 32-byte
     * SHA-256 digest gives 64 characters.
     */
    private static String toHex(byte[] bytes) {
        StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte value : bytes) {
            builder.append(String.format("%02x", value));
        }
        return builder.toString();
    }
}
