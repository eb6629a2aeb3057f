package com.lanlevan.twooutils.license;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Counts granted module accesses until a confirmed supervision heartbeat has carried them to the
 * backend. Thread-safe; at most one entry per known module, because only granted accesses count.
 */
public final class ModuleUsageTelemetry {
    private static final Map<String, Long> COUNTS = new ConcurrentHashMap<>();

    private ModuleUsageTelemetry() {
    }

    public static void record(String moduleId) {
        COUNTS.merge(moduleId, 1L, Long::sum);
    }

    static Map<String, Long> snapshot() {
        return Map.copyOf(COUNTS);
    }

    /** Removes what a confirmed heartbeat carried, keeping anything recorded since. */
    static void acknowledge(Map<String, Long> sent) {
        sent.forEach((moduleId, count) -> COUNTS.computeIfPresent(moduleId,
                (ignored, current) -> current > count ? current - count : null));
    }
}
