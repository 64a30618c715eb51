/*
 * Sums 320-sample frames of 16-bit little-endian PCM into an int accumulator, then converts the
 * accumulator back to bytes with clamping. Callers add each source with add, then call finish once
 * per frame.
 */
package ru.zalnoto.visuals.relay;

public final class PcmMixer {
    public static void add(final int[] mix, final byte[] pcm, final float volume) {
        if (mix.length != 320 || pcm.length != Wire.PCM_BYTES) {
            throw new IllegalArgumentException("PCM frame size");
        }

        // NaN, infinite, zero or negative volume contributes nothing. Values above 1 are capped at
        // 1.
        if (!Float.isFinite(volume) || volume <= 0.0F) {
            return;
        }

        final float gain = Math.min(volume, 1.0F);

        for (int i = 0; i < mix.length; i++) {
            final int low = pcm[i * 2] & 0xFF;
            // The high byte keeps its sign. Example: bytes 0x34, 0x12 give 0x1234, which is 4660.
            final int high = pcm[i * 2 + 1] << 8;
            final short sample = (short) (low | high);

            // Int accumulation lets the sum of several sources pass 16 bits without wrapping until
            // finish clamps it.
            mix[i] += Math.round(sample * gain);
        }
    }

    public static byte[] finish(final int[] mix) {
        if (mix.length != 320) {
            throw new IllegalArgumentException("PCM frame size");
        }

        final byte[] out = new byte[Wire.PCM_BYTES];

        for (int i = 0; i < mix.length; i++) {
            // Example: 40000 becomes 32767, and -40000 becomes -32768.
            final int value = Math.clamp(mix[i], Short.MIN_VALUE, Short.MAX_VALUE);

            out[i * 2] = (byte) value;
            out[i * 2 + 1] = (byte) (value >> 8);
        }

        return out;
    }

    private PcmMixer() {
    }
}
