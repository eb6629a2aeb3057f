/*
 * Decodes .ogg files off the calling thread into a peak-amplitude envelope of up to TARGET_BINS
 * values, plus duration, sample rate and channel count. analyze() stores one future per absolute
 * path, so repeated or concurrent calls share a single decode and its result. invalidate() drops
 * that entry so the next analyze() decodes the file again. Decode failures and non-ogg files give
 * an empty Waveform rather than an exception.
 */
package com.lanlevan.twooutils.client;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import javax.sound.sampled.AudioFormat;

import net.minecraft.class_4228;

public final class AudioWaveformCache {
	private static final int TARGET_BINS = 1200;
	private static final Map<Path, CompletableFuture<Waveform>> CACHE = new ConcurrentHashMap<>();

	private AudioWaveformCache() {
	}

	public static CompletableFuture<Waveform> analyze(Path path) {
		if (path == null || !Files.isRegularFile(path)) {
			// Missing paths are answered with a fresh completed future and are not put in the
			// cache.
			return CompletableFuture.completedFuture(Waveform.empty());
		}
		// The future is stored before decoding finishes. A failed decode caches an empty Waveform
		// until invalidate() is called for that path.
		return CACHE.computeIfAbsent(path.toAbsolutePath(), key -> CompletableFuture.supplyAsync(() -> decode(key)));
	}

	public static void invalidate(Path path) {
		if (path != null) {
			CACHE.remove(path.toAbsolutePath());
		}
	}

	private static Waveform decode(Path path) {
		String fileName = path.getFileName().toString().toLowerCase();
		if (!fileName.endsWith(".ogg")) {
			return Waveform.empty();
		}
		try (class_4228 stream = new class_4228(Files.newInputStream(path))) {
			AudioFormat format = stream.method_19719();
			int channels = Math.max(1, format.getChannels());
			// At least 2 bytes, so each loop step below consumes data even if the format reports a
			// zero frame size.
			int frameSize = Math.max(2, format.getFrameSize());
			int framesPerBin = 1024;
			List<Float> peaks = new ArrayList<>();
			long frames = 0L;
			long frameAccumulator = 0L;
			float currentPeak = 0.0F;

			while (true) {
				ByteBuffer buffer = stream.method_19720(65536);
				if (buffer == null || !buffer.hasRemaining()) {
					break;
				}
				buffer.order(format.isBigEndian() ? ByteOrder.BIG_ENDIAN : ByteOrder.LITTLE_ENDIAN);
				while (buffer.remaining() >= frameSize) {
					float maxSample = 0.0F;
					int start = buffer.position();
					for (int channel = 0; channel < channels && buffer.remaining() >= 2; channel++) {
						short sample = buffer.getShort();
						// Each channel is read as a signed 16-bit sample and scaled to 0..1; the
						// loudest channel counts for the frame.
						maxSample = Math.max(maxSample, Math.abs(sample / 32768.0F));
					}
					// Jumps to the next frame boundary, skipping bytes beyond the samples read,
					// and clamps to the limit for a partial trailing frame.
					buffer.position(Math.min(buffer.limit(), start + frameSize));
					currentPeak = Math.max(currentPeak, maxSample);
					frames++;
					frameAccumulator++;
					if (frameAccumulator >= framesPerBin) {
						peaks.add(currentPeak);
						currentPeak = 0.0F;
						frameAccumulator = 0L;
					}
				}
			}
			// Keeps the last partial bin, so a file of 2500 frames gives three peaks: 1024, 1024
			// and 452 frames.
			if (frameAccumulator > 0L) {
				peaks.add(currentPeak);
			}
			float[] bins = downsample(peaks, TARGET_BINS);
			// Example: 441000 frames at 44100 Hz gives 10000 ms; max(1, rate) avoids dividing by
			// zero when the rate is 0.
			long durationMs = Math.round((frames * 1000.0d) / Math.max(1.0f, format.getSampleRate()));
			return new Waveform(bins, durationMs, format.getSampleRate(), channels);
		} catch (Exception exception) {
			return Waveform.empty();
		}
	}

	/**
	 * Splits the peaks into nearly equal runs and keeps each run's maximum. For 3000 peaks and
	 * 1200 bins, bin 0 covers indices 0-1 and bin 1 covers 2-4, so runs alternate between 2 and 3.
	 * With fewer peaks than bins, each bin holds one peak.
	 */
	private static float[] downsample(List<Float> peaks, int targetBins) {
		if (peaks.isEmpty()) {
			return new float[0];
		}
		int outputBins = Math.min(targetBins, peaks.size());
		float[] output = new float[outputBins];
		for (int i = 0; i < outputBins; i++) {
			int start = i * peaks.size() / outputBins;
			int end = Math.max(start + 1, (i + 1) * peaks.size() / outputBins);
			float peak = 0.0f;
			for (int j = start; j < end && j < peaks.size(); j++) {
				peak = Math.max(peak, peaks.get(j));
			}
			output[i] = peak;
		}
		return output;
	}

	public record Waveform(float[] samples, long durationMs, float sampleRate, int channels) {
		public Waveform {
			// The array is cloned in here and again in samples(), so callers never share or alter
			// the stored array.
			samples = samples == null ? new float[0] : samples.clone();
		}

		public static Waveform empty() {
			return new Waveform(new float[0], 0L, 0.0f, 0);
		}

		@Override
		public float[] samples() {
			return samples.clone();
		}
	}
}
