package com.lanlevan.twooutils.cinematic;

import java.util.ArrayDeque;
import java.util.LinkedHashSet;

/**
 * Sincronizacion de reloj para que todos los jugadores inicien la cinematica en el mismo instante
 * global, aunque sus conexiones tengan latencias distintas. Funciona como un NTP simplificado: cada
 * respuesta a una sonda trae el reloj del otro extremo y el desfase se estima con la muestra de menor
 * latencia.
 */
public final class CinematicClock {
    /** Tiempo de ida y vuelta máximo aceptado para una sonda. */
    public static final long MAX_PROBE_NANOS = 120_000_000_000L;
    public static final long CONTACT_TIMEOUT_NANOS = 300L * 1_000_000_000L;
    /** Margen de inicio máximo admitido en los reintentos. */
    public static final long MAX_START_LEAD_NANOS = 600L * 1_000_000_000L;
    /**
     * Insertion order makes iterator().next() the oldest pending probe. A duplicate send time
     * collapses into one entry.
     */
    private final LinkedHashSet<Long> probes = new LinkedHashSet<>();
    private final java.util.ArrayDeque<Long> recentRoundTrips = new java.util.ArrayDeque<>();
    private long bestRoundTrip = Long.MAX_VALUE;
    private long offset;
    private int samples;

    public void probe(long sent) {
        probes.add(sent);
        // Limita las sondas pendientes, descartando primero las más antiguas.
        while (probes.size() > 1_024) {
            probes.remove(probes.iterator().next());
        }
    }

    /**
     * Removing the probe lets each reply count at most once. Ties in round trip prefer the newer
     * sample. Example: sent=1000, roundTrip=200, clientTime=5000 gives offset 1000+100-5000 =
     * -3900.
     */
    public boolean sample(long sent, long clientTime, long received) {
        long roundTrip = received - sent;
        // Una respuesta repetida, inventada o temporalmente imposible no puede influir en el offset.
        if (!probes.remove(sent)
            || roundTrip < 0 || roundTrip > MAX_PROBE_NANOS) {
            return false;
        }
        samples++;
        observeSchedulingRoundTrip(roundTrip);
        if (roundTrip <= bestRoundTrip) {
            bestRoundTrip = roundTrip;
            offset = sent + roundTrip / 2 - clientTime;
        }
        return true;
    }

    public boolean ready() {
        // At least three accepted replies are needed before the offset is used.
        return samples >= 3;
    }

    public long offset() {
        return offset;
    }

    public long roundTrip() {
        // Long.MAX_VALUE until the first accepted sample.
        return bestRoundTrip;
    }

    /** Conserva las 16 RTT más recientes en vez de conservar únicamente el mejor caso. */
    public void observeSchedulingRoundTrip(long roundTrip) {
        if (roundTrip < 0 || roundTrip > MAX_PROBE_NANOS) {
            return;
        }
        recentRoundTrips.addLast(roundTrip);
        while (recentRoundTrips.size() > 16) {
            recentRoundTrips.removeFirst();
        }
    }

    /** Peor RTT reciente observada. */
    public long schedulingRoundTrip() {
        // Returns 0 when no round trips have been kept.
        return recentRoundTrips.stream().mapToLong(Long::longValue).max().orElse(0L);
    }

    /** Descarta las sondas pendientes y las RTT recientes, conservando solo la mejor RTT conocida. */
    public void beginScheduling() {
        probes.clear();
        recentRoundTrips.clear();
        if (bestRoundTrip != Long.MAX_VALUE) {
            recentRoundTrips.add(bestRoundTrip);
        }
    }

    /**
     * El servidor y el cliente corren en maquinas distintas, cada una con su propio nanoTime que arranco
     * en un instante arbitrario. El inicio global se expresa en el reloj del servidor; para convertirlo al
     * reloj del cliente se le resta el desfase estimado (que se calculo como offset = serverMinusClient).
     */
    public static long localStart(long serverStart, long serverMinusClient) {
        return serverStart - serverMinusClient;
    }

    /** Margen de inicio: cuatro veces la RTT más 0,6 s, y nunca menos de 1,5 s. */
    public static long startLead(long maximumRoundTrip) {
        // Clamping to MAX_PROBE_NANOS keeps the multiplication from overflowing. A 100 ms round
        // trip gives 1.0 s, raised to the 1.5 s floor. A 500 ms round trip gives 2.6 s.
        long bounded = Math.max(0L, Math.min(MAX_PROBE_NANOS, maximumRoundTrip));
        return Math.max(1_500_000_000L, bounded * 4L + 600_000_000L);
    }

    /** Igual que {@link #startLead(long)}, pero acotado a 2,5 s. */
    public static long independentStartLead(long fastestRoundTrip) {
        return Math.min(2_500_000_000L, startLead(fastestRoundTrip));
    }

    /** Margen de confirmación derivado de la RTT y del margen de inicio. */
    public static long commitMargin(long maximumRoundTrip) {
        long lead = startLead(maximumRoundTrip);
        long bounded = Math.max(0L, Math.min(MAX_PROBE_NANOS, maximumRoundTrip));
        // With a 100 ms round trip: lead is 1.5 s and the second term is min(750, 200) = 200 ms,
        // so the result is max(400, 200) = 400 ms.
        return Math.max(350_000_000L + bounded / 2L, Math.min(lead / 2L, bounded * 2L));
    }

    /** Al reintentar, duplica el margen anterior sin bajar de startLead ni superar MAX_START_LEAD_NANOS. */
    public static long retryLead(long previousLead, long maximumRoundTrip) {
        // Example: previous 2 s with a 100 ms round trip gives max(1.5 s, 4 s) = 4 s, capped at
        // 600 s.
        long previous = Math.max(0L, Math.min(MAX_START_LEAD_NANOS, previousLead));
        return Math.min(MAX_START_LEAD_NANOS,
            Math.max(startLead(maximumRoundTrip), previous * 2L));
    }

    /** La muestra real no puede mostrarse antes de su apertura comunicada; si el paquete llega tarde, comienza al instante. */
    public static long revealStart(long localStart, long now) {
        // Comparing the difference rather than the raw values stays correct if nanoTime wraps
        // around.
        return now - localStart > 0L ? now : localStart;
    }
}
