/*
 * Unit-tests how VoiceInput decides whether a frame is sent and how its noise suppression alters
 * the frame. Also tests how PcmMixer sums 320-sample frames into an int mix with a capped gain and
 * clamps the result to 16 bits.
 */
package ru.zalnoto.visuals;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;
import ru.zalnoto.visuals.relay.PcmMixer;

class VoiceRulesTest {
    /** 20 ms of a square wave at 8 kHz: samples +a, -a, ... (RMS a). */
    static byte[] frame(int a) {
        // Writes each sample little-endian, so a 640-byte frame holds 160 pairs of +a and -a.
        byte[] f = new byte[640];
        for (int i = 0; i < 640; i += 4) {
            f[i] = (byte) a;
            f[i + 1] = (byte) (a >> 8);
            f[i + 2] = (byte) -a;
            f[i + 3] = (byte) (-a >> 8);
        }
        return f;
    }

    static int sample(byte[] f, int i) {
        // Rebuilds the signed little-endian sample i; the short cast restores negative values.
        return (short) ((f[2 * i] & 0xff) | f[2 * i + 1] << 8);
    }

    @Test
    void activationNeedsTheThresholdAndHoldsTheTailPushToTalkSendsAll() {
        VoiceInput input = new VoiceInput();
        // RMS 299 is below threshold 300 and is not sent. With the third argument false, even
        // silence is sent. At 300 the frame is sent and, with the second argument false, left
        // unchanged. Then 11 silent frames go out as a tail, and the 12th does not.
        assertFalse(input.process(frame(299), false, true, 300));
        assertTrue(input.process(frame(0), false, false, 300));
        byte[] loud = frame(300);
        assertTrue(input.process(loud, false, true, 300));
        assertArrayEquals(frame(300), loud);
        for (int i = 0; i < 11; i++) assertTrue(input.process(frame(0), false, true, 300));
        assertFalse(input.process(frame(0), false, true, 300));
    }

    @Test
    void suppressionRaisesTheThresholdOverTheNoiseFloorAndFadesNoise() {
        VoiceInput input = new VoiceInput();
        // With suppression on, steady noise of 140 never passes threshold 100, because the noise
        // floor it learns raises the bar. After 100 frames the noise is faded to about 0.08 ×
        // 0.982 × 140 ≈ 11.
        assertFalse(input.process(frame(140), true, true, 100));
        byte[] noise = frame(140);
        for (int i = 0; i < 100; i++) assertFalse(input.process(noise = frame(140), true, true, 100));
        assertEquals(0.08 * 0.982 * 140, Math.abs(sample(noise, 319)), 1);
        // This input refuses 330 at threshold 300 while a fresh one accepts it, which shows the
        // learned floor is what blocks it.
        assertFalse(input.process(frame(330), true, true, 300));
        assertTrue(new VoiceInput().process(frame(330), true, true, 300));
        byte[] speech = frame(10000);
        assertTrue(input.process(speech, true, true, 300));
        // Loud speech is sent, lowered to about 0.982 × 10000 - 1.5 × 0.982 × 140 ≈ 9614.
        assertEquals(0.982 * 10000 - 1.5 * 0.982 * 140, Math.abs(sample(speech, 319)), 30);
    }

    @Test
    void mixerCapsTheVolumeSkipsBadOnesClampsOnFinishAndChecksSizes() {
        int[] mix = new int[320];
        PcmMixer.add(mix, frame(20000), 2);
        PcmMixer.add(mix, frame(3), 0.5F);
        for (float bad : new float[] {0, -1, Float.NaN, Float.POSITIVE_INFINITY}) PcmMixer.add(mix, frame(20000), bad);
        // A gain of 2 is capped at 1, and 3 × 0.5 = ±1.5 is rounded with Math.round, giving 20000
        // + 2 = 20002 and -20000 - 1 = -20001. Gains of zero, below zero, NaN or infinite add
        // nothing.
        assertEquals(20002, mix[0]);
        assertEquals(-20001, mix[1]);
        // A further full-volume add gives 40002 and -40001, which finish clamps to 32767 and
        // -32768.
        PcmMixer.add(mix, frame(20000), 1);
        byte[] out = PcmMixer.finish(mix);
        assertEquals(32767, sample(out, 0));
        assertEquals(-32768, sample(out, 1));
        // The mix must be exactly 320 ints and the frame exactly 640 bytes, or an
        // IllegalArgumentException is thrown.
        assertThrows(IllegalArgumentException.class, () -> PcmMixer.add(new int[319], frame(1), 1));
        assertThrows(IllegalArgumentException.class, () -> PcmMixer.add(mix, new byte[638], 0));
        assertThrows(IllegalArgumentException.class, () -> PcmMixer.finish(new int[321]));
    }
}
