/*
 * Splits a byte payload into chunks of at most 24,000 bytes that all share one payload id, and
 * puts them back together on the receiving side. split takes each id from a shared counter.
 * Assembler keeps a map of partial payloads keyed by source UUID and payload id, drops entries
 * idle past a timeout, holds at most 32 at once, and returns the joined bytes when the last
 * missing chunk arrives. accept and its helpers all run under the Assembler's lock, so one
 * instance can serve several threads.
 */
package com.lanlevan.twooutils.network;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

final class FragmentedPayloadTransport {
    static final int MAX_CHUNK_BYTES = 24_000;

    private static final int MAX_PENDING_PAYLOADS = 32;
    private static final long PAYLOAD_TIMEOUT_NANOS = 5_000_000_000L;
    private static final AtomicLong PAYLOAD_IDS = new AtomicLong();

    private FragmentedPayloadTransport() {}

    static List<PayloadChunk> split(byte[] payload, int maxPayloadBytes) {
        // Returns an empty list for a null, empty or oversized payload, so callers must treat an
        // empty result as nothing to send.
        if (payload == null || payload.length == 0 || payload.length > maxPayloadBytes) return List.of();
        // Ceiling division. For example, 50,000 bytes gives (50000 + 23999) / 24000 = 3 chunks of
        // 24,000, 24,000 and 2,000 bytes.
        int chunkCount = (payload.length + MAX_CHUNK_BYTES - 1) / MAX_CHUNK_BYTES;
        // Ids count up from 1 and wrap back to 1 after Long.MAX_VALUE, so they are never 0 or
        // negative. accept rejects ids of 0 or below.
        long payloadId = PAYLOAD_IDS.updateAndGet(current -> current == Long.MAX_VALUE ? 1L : current + 1L);
        List<PayloadChunk> chunks = new ArrayList<>(chunkCount);
        for (int index = 0; index < chunkCount; index++) {
            int start = index * MAX_CHUNK_BYTES;
            int end = Math.min(payload.length, start + MAX_CHUNK_BYTES);
            chunks.add(new PayloadChunk(payloadId, index, chunkCount,
                    Arrays.copyOfRange(payload, start, end)));
        }
        return chunks;
    }

    record PayloadChunk(long payloadId, int chunkIndex, int chunkCount, byte[] data) {
    }

    static final class Assembler {
        private final int maxPayloadBytes;
        private final int maxChunks;
        private final long timeoutNanos;
        private final Map<PayloadKey, PendingPayload> pendingPayloads = new HashMap<>();

        Assembler(int maxPayloadBytes) {
            this(maxPayloadBytes, PAYLOAD_TIMEOUT_NANOS);
        }

        Assembler(int maxPayloadBytes, long timeoutNanos) {
            // The size limit is raised to at least 1, and maxChunks is its ceiling over the chunk
            // size. For example, 100,000 bytes allows 5 chunks.
            this.maxPayloadBytes = Math.max(1, maxPayloadBytes);
            maxChunks = (this.maxPayloadBytes + MAX_CHUNK_BYTES - 1) / MAX_CHUNK_BYTES;
            // The timeout is clamped to between 5 and 300 seconds, so 1 second becomes 5 seconds
            // and 600 seconds becomes 300 seconds.
            this.timeoutNanos = Math.max(PAYLOAD_TIMEOUT_NANOS, Math.min(300_000_000_000L, timeoutNanos));
        }

        synchronized byte[] accept(java.util.UUID sourceId, long payloadId, int chunkIndex,
                                   int chunkCount, byte[] data) {
            long now = System.nanoTime();
            // Stale entries are swept before validation, so even a chunk that is later rejected
            // still expires old partial payloads.
            cleanup(now);
            // A malformed chunk is rejected before any pending entry is created or changed.
            if (sourceId == null || payloadId <= 0 || chunkIndex < 0
                    || chunkCount <= 0 || chunkCount > maxChunks || chunkIndex >= chunkCount
                    || data == null || data.length == 0 || data.length > MAX_CHUNK_BYTES) {
                return null;
            }
            PayloadKey key = new PayloadKey(sourceId, payloadId);
            PendingPayload pending = pendingPayloads.get(key);
            if (pending == null) {
                // When 32 payloads are already pending, the one with the oldest last update is
                // evicted to make room.
                if (pendingPayloads.size() >= MAX_PENDING_PAYLOADS) removeOldest();
                pending = new PendingPayload(chunkCount, now, maxPayloadBytes);
                pendingPayloads.put(key, pending);
            }
            // A chunk count that differs from the first one seen, or a failed add, discards the
            // whole partial payload. A later chunk with the same key then starts a fresh entry.
            if (pending.chunkCount() != chunkCount || !pending.add(chunkIndex, data, now)) {
                pendingPayloads.remove(key);
                return null;
            }
            // null is returned both for an incomplete payload and for a rejected chunk, so callers
            // cannot tell the two apart.
            if (!pending.complete()) return null;
            pendingPayloads.remove(key);
            return pending.join();
        }

        private void cleanup(long now) {
            Iterator<Map.Entry<PayloadKey, PendingPayload>> iterator =
                    pendingPayloads.entrySet().iterator();
            while (iterator.hasNext()) {
                // Age is measured from the last accepted chunk, not from creation, so a slow but
                // steady transfer stays alive.
                if (now - iterator.next().getValue().updatedAt() > timeoutNanos) iterator.remove();
            }
        }

        private void removeOldest() {
            PayloadKey oldestKey = null;
            long oldestTime = Long.MAX_VALUE;
            for (Map.Entry<PayloadKey, PendingPayload> entry : pendingPayloads.entrySet()) {
                if (entry.getValue().updatedAt() < oldestTime) {
                    oldestKey = entry.getKey();
                    oldestTime = entry.getValue().updatedAt();
                }
            }
            if (oldestKey != null) pendingPayloads.remove(oldestKey);
        }
    }

    private record PayloadKey(java.util.UUID sourceId, long payloadId) {
    }

    private static final class PendingPayload {
        private final byte[][] chunks;
        private final int maxPayloadBytes;
        private int received;
        private int totalBytes;
        private long updatedAt;

        private PendingPayload(int chunkCount, long updatedAt, int maxPayloadBytes) {
            this.chunks = new byte[chunkCount][];
            this.updatedAt = updatedAt;
            this.maxPayloadBytes = maxPayloadBytes;
        }

        private int chunkCount() {
            return chunks.length;
        }

        private long updatedAt() {
            return updatedAt;
        }

        private boolean add(int index, byte[] data, long now) {
            updatedAt = now;
            // A repeated chunk index is accepted only if its bytes are identical. Different bytes
            // make add return false, and accept then drops the payload.
            if (chunks[index] != null) return Arrays.equals(chunks[index], data);
            // Rejects a chunk that would push the running total past the size limit.
            if (totalBytes + data.length > maxPayloadBytes) return false;
            // Stores a copy, so later changes to the caller's array do not alter the buffered
            // chunk.
            chunks[index] = data.clone();
            totalBytes += data.length;
            received++;
            return true;
        }

        private boolean complete() {
            return received == chunks.length;
        }

        private byte[] join() {
            byte[] payload = new byte[totalBytes];
            int offset = 0;
            for (byte[] chunk : chunks) {
                if (chunk == null) return null;
                System.arraycopy(chunk, 0, payload, offset, chunk.length);
                offset += chunk.length;
            }
            return payload;
        }
    }
}
