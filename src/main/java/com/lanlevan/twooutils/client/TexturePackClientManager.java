/*
 * Keeps up to three server-supplied texture packs per session: each is downloaded by URL into an
 * encrypted cache file named by its SHA-1, verified, then decrypted into memory and exposed
 * through a pack source swapped into the class_1066 instance by reflection, after which
 * method_1521 reloads. handle() is the entry point; it records the requested hash per slot, then
 * either starts a download at once or appends an apply or clear step to one chained future so
 * those steps run strictly in order. A session generation counter, bumped by resetOnDisconnect(),
 * makes every pending step from an older session stop or delete its output. STATE_LOCK guards the
 * slot arrays, DOWNLOAD_LOCK the in-flight download map and OPERATION_LOCK the queue tail, and
 * cache files are pruned after each step to those still requested or downloading.
 */
package com.lanlevan.twooutils.client;

import com.lanlevan.twooutils.ModMain;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.net.URL;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.security.MessageDigest;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Supplier;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;

import net.minecraft.class_1066;
import net.minecraft.class_156;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_3262;
import net.minecraft.class_3264;
import net.minecraft.class_3285;
import net.minecraft.class_3288;
import net.minecraft.class_5352;
import net.minecraft.class_9224;
import net.minecraft.class_9225;

public final class TexturePackClientManager {
    /**
     * Cap of 256 MiB (268,435,456 bytes) on the plaintext stream; downloadToCache aborts as soon
     * as the running total passes it.
     */
    private static final long MAX_PACK_BYTES = 256L * 1024L * 1024L;
    /**
     * deleteStaleAssets removes .twassets files older than this, once per process, on the first
     * handle() call.
     */
    private static final Duration STALE_CACHE_AGE = Duration.ofHours(24);
    /**
     * Guards ACTIVE_DOWNLOADS so two requests for the same hash share one download future instead
     * of writing the same temp file twice.
     */
    private static final Object DOWNLOAD_LOCK = new Object();
    private static final Object OPERATION_LOCK = new Object();
    private static final Object STATE_LOCK = new Object();
    /**
     * Keyed by normalized lowercase hash; each entry is removed by its own future's whenComplete,
     * and the two-argument remove leaves a newer future for the same hash in place.
     */
    private static final Map<String, CompletableFuture<Path>> ACTIVE_DOWNLOADS = new HashMap<>();
    private static final AtomicBoolean STARTUP_CLEANUP_DONE = new AtomicBoolean();
    /**
     * handle() captures this value per request and every later step compares against it;
     * resetOnDisconnect increments it so work from the old session drops out.
     */
    private static final AtomicLong SESSION_GENERATION = new AtomicLong();
    private static final HttpClient HTTP_CLIENT =
            HttpClient.newBuilder()
                    .connectTimeout(Duration.ofSeconds(10))
                    .followRedirects(HttpClient.Redirect.NORMAL)
                    .build();

    /**
     * Decrypted zip bytes for slots 0..2, null meaning empty; openTwooPacks reads these by index,
     * so index order decides how packs are combined.
     */
    private static final byte[][] activePackBytes = new byte[3][];
    /**
     * Hash of the bytes currently in each slot, "" when empty; the static block fills both hash
     * arrays with "" so isEmpty checks never meet null.
     */
    private static final String[] activePackHashes = new String[3];
    /**
     * Hash most recently asked for per slot; deleteUnusedCachedAssets keeps only these cache files
     * plus in-flight downloads.
     */
    private static final String[] requestedPackHashes = new String[3];

    /**
     * Tail of the apply/clear chain; enqueueOperation appends to it and resetOnDisconnect replaces
     * it.
     */
    private static CompletableFuture<Void> operationQueue = CompletableFuture.completedFuture(null);
    /**
     * Found on first use by getPackSourceField and reused for every later class_1066 instance.
     */
    private static Field packSourceField;
    /**
     * The source that was installed before ours, restored when no slot remains active or on
     * disconnect.
     */
    private static class_3285 preservedExternalSource;
    /**
     * The wrapping source we installed; compared by identity with the live field to tell whether
     * ours is still in place.
     */
    private static class_3285 activeTwooSource;

    static {
        Arrays.fill(activePackHashes, "");
        Arrays.fill(requestedPackHashes, "");
    }

    private TexturePackClientManager() {}

    /**
     * Records the requested hash before scheduling, so pruning done by earlier queued steps
     * already keeps this pack's cache file. A clear resets the requested hash to "". A malformed
     * hash normalizes to "", is recorded as such, and later fails in ensureDownloaded.
     * Download-only requests skip the queue and start at once.
     */
    public static void handle(int slot, int action, String url, String sha1, long sizeBytes) {
        if (!isValidSlot(slot)) {
            ModMain.LOGGER.warn("Ignored texturepack operation for invalid slot {}.", slot);
            return;
        }
        runStartupCleanup();
        long generation = SESSION_GENERATION.get();
        // action 2 clears the slot, 1 applies the pack, anything else only downloads it
        if (action == 2) {
            synchronized (STATE_LOCK) {
                requestedPackHashes[slot] = "";
            }
            enqueueOperation(() -> clear(slot, generation));
            return;
        }

        String normalizedHash = normalizeHash(sha1);
        synchronized (STATE_LOCK) {
            requestedPackHashes[slot] = normalizedHash;
        }
        if (action == 1) {
            enqueueOperation(() -> apply(slot, url, normalizedHash, sizeBytes, generation));
        } else {
            download(slot, url, normalizedHash, sizeBytes, generation);
        }
    }

    /**
     * The handle stage turns any failure of the previous step into null so one failed step does
     * not block the rest, and thenCompose means operation.get() is not even called until the
     * previous future finishes. Example: apply slot 0 then clear slot 0 — clear's generation check
     * and work begin only after apply's returned future completes.
     */
    private static void enqueueOperation(Supplier<CompletableFuture<Void>> operation) {
        synchronized (OPERATION_LOCK) {
            operationQueue = operationQueue
                    .handle((ignored, error) -> null)
                    .thenCompose(ignored -> operation.get());
        }
    }

    /**
     * Fills the cache without touching loaded packs; success prunes the cache and shows the ready
     * toast on the class_310.method_1551() executor, failure logs the slot as 1-based and shows
     * the failed toast.
     */
    private static void download(int slot, String url, String sha1, long sizeBytes, long generation) {
        ensureDownloaded(url, sha1, sizeBytes)
                .thenAccept(ignored -> {
                    // A download that outlives its session deletes its result instead of keeping
                    // it.
                    if (!isCurrentGeneration(generation)) {
                        // The session ended while downloading, so the cache file is removed rather
                        // than left behind.
                        deleteEncryptedPack(sha1);
                        return;
                    }
                    // handle() recorded the hash when the request came in. It is not recorded
                    // again here, so a newer request for the slot keeps its own hash and cache file.
                    deleteUnusedCachedAssets();
                    class_310.method_1551().execute(() -> TexturePackClientToast.showReady(sizeBytes));
                })
                .exceptionally(error -> {
                    ModMain.LOGGER.warn("Could not download global texturepack slot {}.", slot + 1, error);
                    class_310.method_1551().execute(() -> TexturePackClientToast.showFailed(sizeBytes));
                    return null;
                });
    }

    /**
     * Decryption and verification run on the class_156.method_27958() executor, then applyInMemory
     * installs the bytes and reloads, and finally the encrypted file is deleted. A pack already
     * active with the same hash only cleans up. The exceptionally stage makes the returned future
     * succeed either way; failures from a stale session are not logged or toasted, only their file
     * is deleted.
     */
    private static CompletableFuture<Void> apply(
            int slot,
            String url,
            String sha1,
            long sizeBytes,
            long generation) {
        if (!isCurrentGeneration(generation)) {
            return CompletableFuture.completedFuture(null);
        }
        if (isPackAlreadyActive(slot, sha1)) {
            // The bytes are already in memory, so the re-downloaded or cached encrypted copy is
            // not needed on disk.
            deleteEncryptedPack(sha1);
            deleteUnusedCachedAssets();
            TexturePackClientToast.clear();
            return CompletableFuture.completedFuture(null);
        }

        return ensureDownloaded(url, sha1, sizeBytes)
                .thenApplyAsync(path -> {
                    // A disconnect during the download turns into an exception here, which the
                    // exceptional branch below handles by deleting the file quietly.
                    ensureCurrentGeneration(generation);
                    return readPlainPack(path, sha1);
                }, class_156.method_27958())
                .thenCompose(zipBytes -> applyInMemory(slot, zipBytes, sha1, sizeBytes, generation))
                .thenRun(() -> {
                    // The pack now lives in activePackBytes, so the encrypted copy on disk is no
                    // longer needed.
                    deleteEncryptedPack(sha1);
                    deleteUnusedCachedAssets();
                    class_310.method_1551().execute(() -> TexturePackClientToast.showApplied(sizeBytes));
                })
                .exceptionally(error -> {
                    if (isCurrentGeneration(generation)) {
                        ModMain.LOGGER.warn("Could not apply in-memory texturepack slot {}.", slot + 1, error);
                        class_310.method_1551().execute(() -> TexturePackClientToast.showFailed(sizeBytes));
                    } else {
                        deleteEncryptedPack(sha1);
                    }
                    return null;
                });
    }

    /**
     * Runs its work on the class_310 executor, since it changes the installed pack source. The
     * returned future always completes normally because exceptionally maps any failure to null.
     */
    private static CompletableFuture<Void> clear(int slot, long generation) {
        if (!isCurrentGeneration(generation)) {
            return CompletableFuture.completedFuture(null);
        }
        CompletableFuture<Void> result = new CompletableFuture<>();
        class_310 minecraft = class_310.method_1551();
        minecraft.execute(() -> {
            try {
                ensureCurrentGeneration(generation);
                String previousHash;
                boolean hadActivePack;
                synchronized (STATE_LOCK) {
                    previousHash = activePackHashes[slot];
                    // Read before nulling so a reload happens only when a loaded pack actually
                    // goes away; clearing an empty slot just prunes the cache.
                    hadActivePack = activePackBytes[slot] != null;
                    activePackBytes[slot] = null;
                    activePackHashes[slot] = "";
                    requestedPackHashes[slot] = "";
                }
                // previousHash is "" for an empty slot, which deleteEncryptedPack ignores.
                deleteEncryptedPack(previousHash);
                if (!hadActivePack) {
                    deleteUnusedCachedAssets();
                    result.complete(null);
                    return;
                }
                reloadInMemoryPacks(minecraft).whenComplete((ignored, error) -> {
                    deleteUnusedCachedAssets();
                    TexturePackClientToast.clear();
                    if (error == null) {
                        result.complete(null);
                    } else {
                        result.completeExceptionally(error);
                    }
                });
            } catch (Exception exception) {
                ModMain.LOGGER.warn(
                        "Could not clear in-memory TwooUtils texturepack slot {}.",
                        slot + 1,
                        exception);
                result.completeExceptionally(exception);
            }
        });
        return result.exceptionally(ignored -> null);
    }

    /**
     * Three outcomes: a cache file that verifies is returned immediately; otherwise an in-flight
     * download for the same hash is shared; otherwise a new one is started on
     * class_156.method_27958(). A file that fails verification is deleted by verifyEncryptedHash,
     * so it is downloaded again. The downloading toast appears only when a new download starts.
     */
    private static CompletableFuture<Path> ensureDownloaded(String url, String sha1, long sizeBytes) {
        String normalizedHash = normalizeHash(sha1);
        if (normalizedHash.isEmpty()) {
            return CompletableFuture.failedFuture(
                    new IllegalArgumentException("SHA-1 no valido"));
        }

        Path target = cachePath(normalizedHash);
        // Older plain .zip copies for this hash are removed before the cache lookup.
        deleteLegacyZip(normalizedHash);
        if (Files.isRegularFile(target) && verifyEncryptedHash(target, normalizedHash)) {
            return CompletableFuture.completedFuture(target);
        }

        synchronized (DOWNLOAD_LOCK) {
            CompletableFuture<Path> running = ACTIVE_DOWNLOADS.get(normalizedHash);
            if (running != null) {
                return running;
            }
            TexturePackClientToast.showDownloading(sizeBytes, false);
            CompletableFuture<Path> download =
                    CompletableFuture.supplyAsync(
                            () -> downloadToCache(url, normalizedHash),
                            class_156.method_27958());
            ACTIVE_DOWNLOADS.put(normalizedHash, download);
            // whenComplete may run on another thread after completion, hence the lock is taken
            // again around the removal.
            download.whenComplete((ignored, error) -> {
                synchronized (DOWNLOAD_LOCK) {
                    ACTIVE_DOWNLOADS.remove(normalizedHash, download);
                }
            });
            return download;
        }
    }

    /**
     * Streams the response through a SHA-1 digest and an AES cipher into a .tmp sibling, so a
     * partly written file never carries the final name. The digest is compared with the expected
     * hash before the move. Any failure deletes the temp file and is wrapped in
     * IllegalStateException, which fails the supplyAsync future.
     */
    private static Path downloadToCache(String rawUrl, String sha1) {
        Path temp = null;
        try {
            URL url = validateUrl(rawUrl);
            Path target = cachePath(sha1);
            prepareCacheDirectory(target.getParent());
            temp = target.resolveSibling(target.getFileName() + ".tmp");
            // Clears a temp file left by an earlier interrupted attempt so the new stream starts
            // from empty.
            Files.deleteIfExists(temp);

            HttpRequest request =
                    HttpRequest.newBuilder(url.toURI())
                            .timeout(Duration.ofSeconds(60))
                            .header("User-Agent", "TwooUtils-Mod")
                            .GET()
                            .build();
            HttpResponse<InputStream> response =
                    HTTP_CLIENT.send(request, HttpResponse.BodyHandlers.ofInputStream());
            int statusCode = response.statusCode();
            if (statusCode < 200 || statusCode >= 300) {
                // The body is never read on this path, so it is closed here to release the
                // connection.
                response.body().close();
                throw new IOException("HTTP " + statusCode);
            }

            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            byte[] buffer = new byte[64 * 1024];
            long totalBytes = 0L;
            // Resources close in reverse order: the CipherOutputStream finishes and closes the
            // file stream before the hash check below, so the temp file is complete by then. With
            // CTR and no padding the file is the same length as the plaintext.
            try (InputStream input = response.body();
                 OutputStream fileOutput = Files.newOutputStream(temp);
                 CipherOutputStream output = new CipherOutputStream(fileOutput, cipher(Cipher.ENCRYPT_MODE, sha1))) {
                hideDos(temp);
                int read;
                while ((read = input.read(buffer)) != -1) {
                    totalBytes += read;
                    // The chunk that crosses the cap is never written. Example: 268,400,000 bytes
                    // so far plus a 65,536-byte read gives 268,465,536, above 268,435,456, so the
                    // loop throws before writing.
                    if (totalBytes > MAX_PACK_BYTES) {
                        throw new IOException("pack demasiado grande");
                    }
                    digest.update(buffer, 0, read);
                    output.write(buffer, 0, read);
                }
            }

            // The digest covers the plaintext bytes, so it is comparable with the SHA-1 the server
            // sent.
            String downloadedHash = HexFormat.of().formatHex(digest.digest());
            if (!sha1.equalsIgnoreCase(downloadedHash)) {
                Files.deleteIfExists(temp);
                throw new IOException("SHA-1 no coincide");
            }
            try {
                Files.move(
                        temp,
                        target,
                        java.nio.file.StandardCopyOption.REPLACE_EXISTING,
                        java.nio.file.StandardCopyOption.ATOMIC_MOVE);
            } catch (IOException exception) {
                Files.move(
                        temp,
                        target,
                        java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            }
            hideDos(target);
            return target;
        } catch (Exception exception) {
            deletePath(temp);
            throw new IllegalStateException(exception);
        }
    }

    /**
     * Accepts only http or https with a non-blank host; a null URL becomes "", which has no scheme
     * and is rejected. URI.create throws on malformed syntax, and every such error ends in
     * downloadToCache's catch.
     */
    private static URL validateUrl(String rawUrl) throws Exception {
        URI uri = URI.create(rawUrl == null ? "" : rawUrl.trim());
        String scheme = uri.getScheme();
        if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
            throw new IllegalArgumentException("URL no valida");
        }
        if (uri.getHost() == null || uri.getHost().isBlank()) {
            throw new IllegalArgumentException("URL no valida");
        }
        return uri.toURL();
    }

    private static Path cacheDirectory() {
        // Cache lives in a fixed subdirectory resolved against field_1697 of the
        // class_310.method_1551() instance.
        return class_310.method_1551().field_1697.toPath().resolve("twooutils-assets");
    }

    private static Path cachePath(String sha1) {
        // Lowercasing makes any spelling of a hash map to one file; the pruning methods read the
        // hash back by stripping this suffix.
        return cacheDirectory().resolve(sha1.toLowerCase(Locale.ROOT) + ".twassets");
    }

    private static Path legacyZipPath(String sha1) {
        return cacheDirectory().resolve(sha1.toLowerCase(Locale.ROOT) + ".zip");
    }

    /**
     * Decrypts the whole file into memory with the key derived from the hash, then hashes the
     * plaintext. A corrupted or truncated file still decrypts under CTR, so the hash comparison is
     * what rejects it. Up to MAX_PACK_BYTES may be held at once.
     */
    private static byte[] readPlainPack(Path path, String sha1) {
        try (InputStream input =
                new CipherInputStream(Files.newInputStream(path), cipher(Cipher.DECRYPT_MODE, sha1))) {
            byte[] bytes = input.readAllBytes();
            String actualHash = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(bytes));
            if (!sha1.equalsIgnoreCase(actualHash)) {
                throw new IOException("SHA-1 no coincide");
            }
            return bytes;
        } catch (Exception exception) {
            throw new IllegalStateException(exception);
        }
    }

    /**
     * Serves as the cache-hit check: success means the file decrypts to the expected hash. Any
     * failure deletes the file so the caller downloads it again. The decrypted bytes are discarded
     * here, and apply() reads the file again afterwards.
     */
    private static boolean verifyEncryptedHash(Path path, String sha1) {
        try {
            readPlainPack(path, sha1);
            return true;
        } catch (Exception exception) {
            deletePath(path);
            return false;
        }
    }

    /**
     * Stores the bytes and hash under STATE_LOCK on the class_310 executor, then reloads; the
     * returned future mirrors the reload's outcome. requestedPackHashes is not touched here.
     */
    private static CompletableFuture<Void> applyInMemory(
            int slot,
            byte[] zipBytes,
            String sha1,
            long sizeBytes,
            long generation) {
        CompletableFuture<Void> result = new CompletableFuture<>();
        class_310 minecraft = class_310.method_1551();
        minecraft.execute(() -> {
            try {
                ensureCurrentGeneration(generation);
                TexturePackClientToast.showApplying(sizeBytes);
                synchronized (STATE_LOCK) {
                    activePackBytes[slot] = zipBytes;
                    activePackHashes[slot] = sha1;
                }
                reloadInMemoryPacks(minecraft).whenComplete((ignored, error) -> {
                    if (error == null) {
                        result.complete(null);
                    } else {
                        result.completeExceptionally(error);
                    }
                });
            } catch (Exception exception) {
                result.completeExceptionally(exception);
            }
        });
        return result;
    }

    /**
     * Called only from tasks on the class_310 executor. With no active slot, the preserved source
     * is put back only if ours is still installed, and our fields are reset. Otherwise one pack
     * entry with the fixed id below is built over a snapshot of the slots, wrapped in a source
     * that lists the external packs first and ours last, installed by reflection, and method_1521
     * is returned.
     */
    private static CompletableFuture<Void> reloadInMemoryPacks(class_310 minecraft) throws Exception {
        class_1066 source = minecraft.method_1516();
        class_3285 currentSource = getPackSource(source);
        if (!hasActivePacks()) {
            if (currentSource == activeTwooSource) {
                setPackSource(source, preservedExternalSource == null ? emptySource() : preservedExternalSource);
            }
            activeTwooSource = null;
            preservedExternalSource = null;
            return minecraft.method_1521();
        }

        // Prevents wrapping our own source inside itself. Example: apply slot 0, then slot 1 — on
        // the second call currentSource == activeTwooSource, so the base stays the external source
        // saved the first time.
        class_3285 baseSource = currentSource == activeTwooSource ? preservedExternalSource : currentSource;
        preservedExternalSource = baseSource == null ? emptySource() : baseSource;
        // Shallow copy of the slot array taken now; later applies or clears change the live array,
        // not this snapshot, and take effect at their own reload.
        byte[][] snapshot = snapshotActivePacks();
        class_9224 location =
                new class_9224(
                        "server/twooutils",
                        class_2561.method_43470("Twoo Assets"),
                        class_5352.field_25350,
                        Optional.empty());
        class_3288.class_7680 twooSupplier =
                new class_3288.class_7680() {
                    @Override
                    public class_3262 method_52424(class_9224 packLocation) {
                        return openTwooPacks(packLocation.comp_2329(), snapshot);
                    }

                    @Override
                    public class_3262 method_52425(
                            class_9224 packLocation,
                            class_3288.class_7679 metadata) {
                        return openTwooPacks(packLocation.comp_2329(), snapshot);
                    }
                };
        class_3288 pack = class_3288.method_45275(
                location,
                twooSupplier,
                class_3264.field_14188,
                new class_9225(true, class_3288.class_3289.field_14280, true));
        // A null pack aborts before the field is changed, so the previously installed source stays
        // in place.
        if (pack == null) {
            throw new IllegalArgumentException("pack.mcmeta no valido");
        }
        // Copied into a local so the lambda keeps this exact source even after
        // preservedExternalSource is reset.
        class_3285 externalSource = preservedExternalSource;
        activeTwooSource = output -> {
            // isEmptySource runs the external source once just to count, so a non-empty one is
            // invoked twice per listing.
            if (!isEmptySource(externalSource)) {
                externalSource.method_14453(output);
            }
            output.accept(pack);
        };
        setPackSource(source, activeTwooSource);
        return minecraft.method_1521();
    }

    /**
     * Walks slots from highest to lowest and names each "<id>_slot_<n>" with 1-based n. Example:
     * slots 0 and 2 filled gives the list [slot_3, slot_1], passed to CompositePackResources in
     * that order; a single filled slot is returned directly. No filled slot throws.
     */
    private static class_3262 openTwooPacks(String id, byte[][] snapshot) {
        try {
            List<class_3262> resources = new ArrayList<>();
            for (int slot = snapshot.length - 1; slot >= 0; slot--) {
                byte[] zipBytes = snapshot[slot];
                if (zipBytes != null) {
                    resources.add(
                            new InMemoryZipPackResources(
                                    id + "_slot_" + (slot + 1),
                                    zipBytes));
                }
            }
            if (resources.isEmpty()) {
                throw new IllegalStateException("No hay texturepacks activos");
            }
            if (resources.size() == 1) {
                return resources.get(0);
            }
            return new CompositePackResources(
                    id,
                    resources.toArray(class_3262[]::new));
        } catch (IOException exception) {
            throw new IllegalStateException(exception);
        }
    }

    private static class_3285 getPackSource(class_1066 source) throws IllegalAccessException {
        Object value = getPackSourceField(source).get(source);
        // A null or unexpected field value becomes emptySource() so callers always get a source to
        // compare and wrap.
        return value instanceof class_3285 repositorySource ? repositorySource : emptySource();
    }

    private static void setPackSource(class_1066 source, class_3285 repositorySource) throws IllegalAccessException {
        getPackSourceField(source).set(source, repositorySource == null ? emptySource() : repositorySource);
    }

    /**
     * Picks the first declared non-static, non-final field whose type is assignable to class_3285,
     * looking only at the runtime class's own fields, not superclasses. Throws when none matches;
     * the result is cached for later calls.
     */
    private static Field getPackSourceField(class_1066 source) {
        if (packSourceField != null) {
            return packSourceField;
        }
        for (Field field : source.getClass().getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers)) {
                continue;
            }
            if (class_3285.class.isAssignableFrom(field.getType())) {
                field.setAccessible(true);
                packSourceField = field;
                return field;
            }
        }
        throw new IllegalStateException("No se encontro el campo packSource");
    }

    private static class_3285 emptySource() {
        // Each call returns a new lambda, so an empty source never equals activeTwooSource by
        // identity.
        return output -> {};
    }

    /**
     * Tests emptiness by running the source into a throwaway list; null counts as empty.
     */
    private static boolean isEmptySource(class_3285 source) {
        if (source == null) {
            return true;
        }
        List<class_3288> packs = new ArrayList<>();
        source.method_14453(packs::add);
        return packs.isEmpty();
    }

    private static boolean hasActivePacks() {
        synchronized (STATE_LOCK) {
            for (byte[] bytes : activePackBytes) {
                if (bytes != null) {
                    return true;
                }
            }
        }
        return false;
    }

    private static byte[][] snapshotActivePacks() {
        synchronized (STATE_LOCK) {
            // Shallow clone: the byte arrays are shared, which holds because slots are replaced,
            // never written into.
            return activePackBytes.clone();
        }
    }

    private static boolean isPackAlreadyActive(int slot, String sha1) {
        synchronized (STATE_LOCK) {
            // An empty hash never counts as already active.
            return !sha1.isEmpty()
                    && activePackBytes[slot] != null
                    && sha1.equals(activePackHashes[slot]);
        }
    }

    /**
     * Increments the generation first so running steps see they are stale, clears all slot state,
     * and drops the queue tail; old queued steps may still run but stop at their generation check.
     * Then, on the class_310 executor, the preserved source is restored if ours is installed, and
     * the whole cache is deleted once that reload finishes, or at once when none was needed.
     */
    public static void resetOnDisconnect() {
        SESSION_GENERATION.incrementAndGet();
        synchronized (STATE_LOCK) {
            Arrays.fill(activePackBytes, null);
            Arrays.fill(activePackHashes, "");
            Arrays.fill(requestedPackHashes, "");
        }
        synchronized (OPERATION_LOCK) {
            // Replacing instead of appending means steps of the next session do not wait behind
            // the old chain.
            operationQueue = CompletableFuture.completedFuture(null);
        }

        class_310 minecraft = class_310.method_1551();
        minecraft.execute(() -> {
            CompletableFuture<Void> reload = CompletableFuture.completedFuture(null);
            try {
                class_1066 source = minecraft.method_1516();
                if (getPackSource(source) == activeTwooSource) {
                    setPackSource(source, preservedExternalSource == null ? emptySource() : preservedExternalSource);
                    reload = minecraft.method_1521();
                }
            } catch (Exception exception) {
                ModMain.LOGGER.debug("Could not restore external resource-pack source on disconnect.", exception);
            } finally {
                // Reset in finally so a failed restore still forgets our sources.
                activeTwooSource = null;
                preservedExternalSource = null;
                reload.whenComplete((ignored, error) -> deleteAllCachedAssets());
            }
        });
    }

    private static void runStartupCleanup() {
        // Only the caller that flips the flag runs the cleanup, even with concurrent first calls.
        if (!STARTUP_CLEANUP_DONE.compareAndSet(false, true)) {
            return;
        }
        deleteStaleAssets();
    }

    /**
     * Deletes .tmp, .zip and active- names regardless of age, and .twassets files whose
     * modification time is more than 24 hours old.
     */
    private static void deleteStaleAssets() {
        Path directory = cacheDirectory();
        if (!Files.isDirectory(directory)) {
            return;
        }
        Instant cutoff = Instant.now().minus(STALE_CACHE_AGE);
        try (DirectoryStream<Path> paths = Files.newDirectoryStream(directory)) {
            for (Path path : paths) {
                String name = path.getFileName().toString().toLowerCase(Locale.ROOT);
                boolean temporary = name.endsWith(".tmp")
                        || name.endsWith(".zip")
                        || name.startsWith("active-");
                boolean oldCache = name.endsWith(".twassets") && isOlderThan(path, cutoff);
                if (temporary || oldCache) {
                    deletePath(path);
                }
            }
        } catch (IOException exception) {
            ModMain.LOGGER.debug("Could not clean stale TwooUtils texturepack assets.", exception);
        }
        deleteCacheDirectoryIfEmpty();
    }

    /**
     * Kept hashes are the requested ones plus in-flight downloads. The ".twassets.tmp" branch must
     * come before the generic ".tmp" branch, or a running download's temp file would be deleted
     * under it. Names are lowercased to match the lowercase hashes.
     */
    private static void deleteUnusedCachedAssets() {
        Path directory = cacheDirectory();
        if (!Files.isDirectory(directory)) {
            return;
        }
        Set<String> retainedHashes = new HashSet<>();
        synchronized (STATE_LOCK) {
            for (String hash : requestedPackHashes) {
                if (!hash.isEmpty()) {
                    retainedHashes.add(hash);
                }
            }
        }
        synchronized (DOWNLOAD_LOCK) {
            retainedHashes.addAll(ACTIVE_DOWNLOADS.keySet());
        }

        try (DirectoryStream<Path> paths = Files.newDirectoryStream(directory)) {
            for (Path path : paths) {
                String name = path.getFileName().toString().toLowerCase(Locale.ROOT);
                if (name.endsWith(".twassets.tmp")) {
                    String hash = name.substring(0, name.length() - ".twassets.tmp".length());
                    if (!retainedHashes.contains(hash)) {
                        deletePath(path);
                    }
                } else if (name.endsWith(".tmp")
                        || name.endsWith(".zip")
                        || name.startsWith("active-")) {
                    deletePath(path);
                } else if (name.endsWith(".twassets")) {
                    String hash = name.substring(0, name.length() - ".twassets".length());
                    if (!retainedHashes.contains(hash)) {
                        deletePath(path);
                    }
                }
            }
        } catch (IOException exception) {
            ModMain.LOGGER.debug("Could not clean unused TwooUtils texturepack assets.", exception);
        }
        deleteCacheDirectoryIfEmpty();
    }

    /**
     * Deletes only known cache names; any other file stays, which also keeps the directory.
     */
    private static void deleteAllCachedAssets() {
        Path directory = cacheDirectory();
        if (!Files.isDirectory(directory)) {
            return;
        }
        try (DirectoryStream<Path> paths = Files.newDirectoryStream(directory)) {
            for (Path path : paths) {
                String name = path.getFileName().toString().toLowerCase(Locale.ROOT);
                if (name.endsWith(".twassets")
                        || name.endsWith(".tmp")
                        || name.endsWith(".zip")
                        || name.startsWith("active-")) {
                    deletePath(path);
                }
            }
        } catch (IOException exception) {
            ModMain.LOGGER.debug("Could not clear TwooUtils texturepack cache.", exception);
        }
        deleteCacheDirectoryIfEmpty();
    }

    private static void deleteEncryptedPack(String sha1) {
        // Normalizing makes "" or malformed hashes, such as from an empty slot, a no-op.
        String normalizedHash = normalizeHash(sha1);
        if (!normalizedHash.isEmpty()) {
            deletePath(cachePath(normalizedHash));
            deleteCacheDirectoryIfEmpty();
        }
    }

    private static void deleteLegacyZip(String sha1) {
        String normalizedHash = normalizeHash(sha1);
        if (!normalizedHash.isEmpty()) {
            deletePath(legacyZipPath(normalizedHash));
        }
    }

    /**
     * Removes the directory only when listing it shows no entries.
     */
    private static void deleteCacheDirectoryIfEmpty() {
        Path directory = cacheDirectory();
        if (!Files.isDirectory(directory)) {
            return;
        }
        try (DirectoryStream<Path> paths = Files.newDirectoryStream(directory)) {
            if (!paths.iterator().hasNext()) {
                Files.deleteIfExists(directory);
            }
        } catch (IOException ignored) {
            // Best effort: the directory is left in place if it cannot be listed or removed.
        }
    }

    private static boolean isOlderThan(Path path, Instant cutoff) {
        try {
            FileTime modified = Files.getLastModifiedTime(path);
            return modified.toInstant().isBefore(cutoff);
        } catch (IOException exception) {
            // An unreadable timestamp counts as not old, so the file is kept.
            return false;
        }
    }

    private static void deletePath(Path path) {
        if (path == null) {
            return;
        }
        try {
            Files.deleteIfExists(path);
        } catch (IOException exception) {
            ModMain.LOGGER.debug("Could not delete TwooUtils texturepack asset {}.", path, exception);
        }
    }

    /**
     * Key is the 32-byte SHA-256 of a fixed prefix plus the hash; the IV is the first 16 bytes of
     * SHA-256 of another prefix plus the hash. The same hash always yields the same key and IV, so
     * the DECRYPT_MODE cipher reproduces the key stream used to write. CTR without padding keeps
     * output length equal to input length.
     */
    private static javax.crypto.Cipher cipher(int mode, String sha1) throws Exception {
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        byte[] key = digest.digest(("TwooUtils-Mod/assets/" + sha1).getBytes(StandardCharsets.UTF_8));
        byte[] iv =
                java.util.Arrays.copyOf(
                        MessageDigest.getInstance("SHA-256")
                                .digest(
                                        ("TwooUtils-Mod/iv/" + sha1).getBytes(StandardCharsets.UTF_8)),
                        16);
        javax.crypto.Cipher cipher =
                javax.crypto.Cipher.getInstance("AES/CTR/NoPadding");
        cipher.init(
                mode,
                new javax.crypto.spec.SecretKeySpec(key, "AES"),
                new javax.crypto.spec.IvParameterSpec(iv));
        return cipher;
    }

    /**
     * Creates missing parents, then tries to mark the directory hidden.
     */
    private static void prepareCacheDirectory(Path directory) throws IOException {
        Files.createDirectories(directory);
        hideDos(directory);
    }

    /**
     * Sets the DOS hidden attribute where the filesystem supports it.
     */
    private static void hideDos(Path path) {
        try {
            Files.setAttribute(path, "dos:hidden", true);
        } catch (IOException | UnsupportedOperationException ignored) {
            // Hiding is best effort; filesystems without DOS attributes skip it.
        }
    }

    private static boolean isValidSlot(int slot) {
        // Three slots, matching the length of the slot arrays.
        return slot >= 0 && slot < 3;
    }

    private static boolean isCurrentGeneration(long generation) {
        return generation == SESSION_GENERATION.get();
    }

    /**
     * Throws inside executor tasks so a stale step takes its exceptional path.
     */
    private static void ensureCurrentGeneration(long generation) {
        if (!isCurrentGeneration(generation)) {
            throw new IllegalStateException("Sesion de texturepack finalizada");
        }
    }

    /**
     * Trims and lowercases, then accepts exactly 40 hex digits; anything else becomes "". Example:
     * " ABCD…(40 hex) " becomes lowercase; 39 digits becomes "".
     */
    private static String normalizeHash(String sha1) {
        String value = sha1 == null ? "" : sha1.trim().toLowerCase(Locale.ROOT);
        return value.matches("[0-9a-f]{40}") ? value : "";
    }
}
