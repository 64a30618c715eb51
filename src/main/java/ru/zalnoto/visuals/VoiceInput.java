/*
 * Cleans microphone frames in place and decides whether each counts as speech. Filter, noise-floor
 * and gain state carries over between calls, so one instance serves one continuous stream.
 */
package ru.zalnoto.visuals;

final class VoiceInput {
    private double previousSample;
    private double highPass;
    private double noiseFloor = 60;
    private double gain = 1;
    private int speechTail;

    boolean process(byte[] frame, boolean noiseSuppression, boolean voiceActivation, int voiceThreshold) {
        double energy = 0;
        // High-pass filter the little-endian 16-bit samples and measure the frame's energy.
        for (int i = 0; i < frame.length; i += 2) {
            short raw = (short) ((frame[i] & 0xff) | frame[i + 1] << 8);
            // One-pole high-pass built from sample differences, removing DC offset and slow drift.
            highPass = 0.965 * (highPass + raw - previousSample);
            previousSample = raw;
            double sample = noiseSuppression ? highPass : raw;
            energy += sample * sample;
            if (noiseSuppression) writeSample(frame, i, sample);
        }
        // RMS level over the frame's samples, two bytes each.
        double activity = Math.sqrt(energy / (frame.length / 2));
        // With suppression the threshold is at least 2.5 times the noise floor; at the initial
        // floor of 60 that is 150.
        double threshold = noiseSuppression ? Math.max(voiceThreshold, noiseFloor * 2.5) : voiceThreshold;
        // Speech holds for 12 more frames after the last loud one so word endings are not cut.
        if (activity >= threshold) speechTail = 12;
        else if (speechTail > 0) speechTail--;
        if (noiseSuppression) {
            // Track the noise floor during silence and smoothly attenuate frames close to it.
            if (speechTail == 0) noiseFloor += 0.06 * (Math.clamp(activity, 20, 500) - noiseFloor);
            // Example: floor 60 and activity 300 give 1 - 90/300 = 0.7; at activity 90 the formula
            // reaches 0 and is clamped to 0.08.
            double target = Math.clamp(1 - 1.5 * noiseFloor / Math.max(activity, 1), 0.08, 1);
            // Gain rises quickly and falls slowly, stepping once per sample.
            double smoothing = target > gain ? 0.040 : 0.003;
            for (int i = 0; i < frame.length; i += 2) {
                gain += (target - gain) * smoothing;
                writeSample(frame, i, (short) ((frame[i] & 0xff) | frame[i + 1] << 8) * gain);
            }
        }
        // Without voice activation every frame passes.
        return !voiceActivation || speechTail > 0;
    }

    private static void writeSample(byte[] frame, int offset, double sample) {
        // Clamped to the 16-bit range, then written back little-endian.
        int clean = (int) Math.clamp(sample, Short.MIN_VALUE, Short.MAX_VALUE);
        frame[offset] = (byte) clean;
        frame[offset + 1] = (byte) (clean >> 8);
    }
}
