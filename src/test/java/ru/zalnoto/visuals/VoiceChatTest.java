/*
 * Runs two games whose microphone and speaker are files in DIR: tones are written into the mic
 * files and the speaker files are read back. bobTalks holds Bob's voice key for a second and
 * returns the speaker file sizes around it, so heard checks only that span. Voice activation must
 * pass only the loud tone. Nearby speech arrives scaled by distance and volume, and speech from
 * far away arrives silent. Inside a group, only the volume factor applies.
 */
package ru.zalnoto.visuals;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

class VoiceChatTest {
    /**
     * Resolved against the working directory, so both game processes and the test read and write
     * the same files.
     */
    static final Path DIR = Path.of("zt10-audio").toAbsolutePath();
    static final String TALKING = "Говоришь", ACTIVATION = "Готов • голосовая активация", PTT = "Готов • удерживай V";

    /** Frames of a 500 Hz tone of amplitude a, times gain as PcmMixer scales it. */
    static byte[] tone(int a, float gain, int frames) {
        // Each frame is 640 bytes, 320 little-endian 16-bit samples, and sin(πn/16) repeats every
        // 32 samples. The sample is rounded to a short before the gain and once more after it, so
        // the expected bytes match the mixer's output exactly.
        byte[] out = new byte[frames * 640];
        for (int n = 0; n < frames * 320; n++) {
            int s = Math.round((short) Math.round(a * Math.sin(Math.PI * n / 16)) * gain);
            out[2 * n] = (byte) s;
            out[2 * n + 1] = (byte) (s >> 8);
        }
        return out;
    }

    static GameProcess game(String namespace, String name, String other) throws Exception {
        return new GameProcess(namespace, List.of("-Dstandin.microphone=" + DIR.resolve(name + ".mic"),
                "-Dstandin.speaker=" + DIR.resolve(name + ".speaker")), name, other, "26.10.0.1");
    }

    static long size(String name) throws Exception {
        return Files.size(DIR.resolve(name + ".speaker"));
    }

    /** Counts the expected frames in [from, to) of the speaker file; all others must be silence. */
    static int heard(String name, long from, long to, byte[] expected) throws Exception {
        byte[] all = Files.readAllBytes(DIR.resolve(name + ".speaker"));
        int count = 0;
        // Starts at the frame boundary at or below from and reads whole frames up to to or the end
        // of the file. Any frame that is not the expected one must be all zeros, and with expected
        // null every frame must be silent, so the count is 0.
        for (int at = (int) from / 640 * 640; at + 640 <= Math.min(to, all.length); at += 640) {
            byte[] frame = Arrays.copyOfRange(all, at, at + 640);
            if (Arrays.equals(expected, frame)) count++;
            else assertArrayEquals(new byte[640], frame, name + " heard something else at " + at);
        }
        return count;
    }

    /** Bob holds his voice key for a second: Alice's speaker file sizes at the press and 0.4 s after release. */
    static long[] bobTalks(GameProcess bob) throws Exception {
        long pressed = size("Alice");
        bob.send("key 25 1");
        bob.await("voice", TALKING);
        bob.await("hud", hud -> hud.endsWith(TALKING));
        Thread.sleep(1000);
        bob.send("key 25 0");
        bob.await("voice", PTT);
        Thread.sleep(400);
        return new long[] {pressed, size("Alice")};
    }

    @Test
    @Timeout(100)
    void voiceGoesThroughTheRelayToTheOtherSpeakerScaledByDistanceAndVolume() throws Exception {
        TestFiles.delete(DIR);
        Files.createDirectories(DIR);
        // Alice's mic holds 75 frames at amplitude 200, then 50 frames at 8000; Bob's holds 1500
        // loud frames, 30 seconds.
        Files.write(DIR.resolve("Alice.mic"), tone(200, 1, 75));
        Files.write(DIR.resolve("Alice.mic"), tone(8000, 1, 50), StandardOpenOption.APPEND);
        Files.write(DIR.resolve("Bob.mic"), tone(8000, 1, 1500));
        // The expected nearby gain is 0.9 × (1 - 3/64), about 0.858; the group case uses 0.9
        // alone.
        float gain = (1 - 3 / 64F) * 0.9F;
        try (var net = GameProcess.radmin("zt10-a", "zt10-b"); var alice = game("zt10-a", "Alice", "Bob")) {
            alice.await("status", "Подключено • рядом 0");
            try (var bob = game("zt10-b", "Bob", "Alice")) {
                alice.await("status", "Подключено • рядом 1");
                // Bob's last setting click moves him to push-to-talk, while Alice stays on voice
                // activation and must go from talking back to ready.
                bob.send("key 229", "click Связь", "click Голос:", "click Громкость", "click Шумоподавление",
                        "click Режим", "key 229");
                bob.await("voice", PTT);
                alice.send("key 229", "click Связь", "click Голос:", "click Громкость", "click Шумоподавление", "key 229");
                alice.await("voice", TALKING);
                alice.await("voice", ACTIVATION);
                Thread.sleep(300);
                // All non-matching frames must be silence, so Alice's 75 quiet frames must not
                // have reached Bob at all.
                assertTrue(heard("Bob", 0, Long.MAX_VALUE, tone(8000, gain, 1)) > 40);

                long[] near = bobTalks(bob);
                assertEquals(0, heard("Alice", 0, near[0], null));
                assertTrue(heard("Alice", near[0], near[1], tone(8000, gain, 1)) > 40);

                // After the move, Bob reports no one nearby, and Alice's speaker must stay silent
                // for the whole time he talks.
                alice.send("move 100 0 0");
                bob.send("move 100 0 0");
                bob.await("status", "Подключено • рядом 0");
                long[] far = bobTalks(bob);
                assertEquals(0, heard("Alice", near[1], far[1], null));

                for (var game : List.of(alice, bob)) {
                    game.send("key 229", "click Связь", "click Голосовые группы", "click Название", "type Squad",
                            "click Пароль", "type pw1", game == alice ? "click Создать" : "click Вступить");
                    game.await("group", s -> s.startsWith("Группа «Squad»"));
                }
                alice.await("group", "Группа «Squad» · 2 чел.");
                // Two presses of the same key leave no screen open, which the awaited empty screen
                // line confirms for Bob.
                for (var game : List.of(alice, bob)) game.send("key 41", "key 41");
                bob.await("screen", "");
                long[] group = bobTalks(bob);
                assertTrue(heard("Alice", group[0], group[1], tone(8000, 0.9F, 1)) > 40);
            }
        }
    }
}
