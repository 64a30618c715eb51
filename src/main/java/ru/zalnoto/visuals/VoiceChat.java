/*
 * Runs client proximity voice. A per-tick driver works out from settings, connection and window
 * state whether voice is wanted and which capture mode applies, and keeps one Engine alive for it.
 * The Engine owns a speaker line fed by a playback thread that mixes one queued frame per remote
 * speaker. It also starts a microphone thread on demand, which passes frames through VoiceInput
 * and sends them. The game thread and these daemon threads share volatile static fields, and
 * threads check that their engine is still the current one; device failures set a status text and
 * a retry deadline instead of throwing.
 */
package ru.zalnoto.visuals;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;

import net.minecraft.client.Minecraft;

import ru.zalnoto.visuals.relay.PcmMixer;
import ru.zalnoto.visuals.relay.Wire;

public final class VoiceChat {
    /**
     * Snapshot of the capture settings for one tick; a null captureMode means the microphone
     * should be idle.
     */
    private record CaptureMode(boolean automatic, boolean suppressNoise, int threshold) {
    }

    /**
     * 16 kHz, 16-bit, mono, signed little-endian PCM, so each sample is two bytes in the order
     * VoiceInput decodes them.
     */
    private static final AudioFormat FORMAT = new AudioFormat(16000, 16, 1, true, false);
    /**
     * Current engine or null; set by the opener thread, cleared by tick when voice is unwanted and
     * by the playback thread when it exits.
     */
    private static volatile Engine engine;
    private static volatile boolean wanted;
    private static volatile boolean ptt;
    /**
     * True while an opener thread is building an engine, so tick never starts a second one.
     */
    private static volatile boolean starting;
    /**
     * System.nanoTime deadline before which tick will not try to open audio again after a failure.
     */
    private static volatile long retry;
    private static volatile CaptureMode captureMode;
    /**
     * Last stored status text; the ready value is recognised by status() and expanded there.
     */
    private static volatile String status = "Выключен";
    private static volatile float desiredVolume = 1;

    /**
     * Transmission takes priority over the stored text, and the ready state gets either the
     * voice-activation note or the push-to-talk key appended.
     */
    public static String status() {
        if (transmitting()) return "Говоришь";
        if (!status.equals("Готов")) return status;
        Settings s = Client.SETTINGS;
        return s.voiceActivation ? "Готов • голосовая активация" : "Готов • удерживай " + s.voiceKeyName();
    }

    static void clearPlayback() {
        Engine current = engine;
        if (current != null) current.streams.clear();
    }

    /**
     * Also stops transmission and empties every speaker queue; the next tick recomputes wanted
     * from settings and connection.
     */
    static void connectionReset() {
        wanted = false;
        setPtt(false);
        clearPlayback();
    }

    public static boolean transmitting() {
        Engine current = engine;
        return current != null && current.transmitting;
    }

    public static void setPtt(boolean pressed) {
        ptt = pressed;
    }

    public static void tick() {
        Minecraft client = Minecraft.getInstance();
        desiredVolume = Client.SETTINGS.voiceVolume;
        wanted = Client.SETTINGS.proximityVoice && SocialClient.connected() && client.player != null;
        // Capture is only allowed with no screen open, the game unpaused and the window focused;
        // otherwise push-to-talk is released and must be pressed again.
        boolean active = client.gui.screen() == null && !client.isPaused() && client.isWindowActive();
        if (!active) ptt = false;
        Settings s = Client.SETTINGS;
        // A mode is published only when capture may happen now: voice activation on, or
        // push-to-talk held.
        captureMode = wanted && active && (s.voiceActivation || ptt)
                ? new CaptureMode(s.voiceActivation, s.noiseSuppression, s.voiceThreshold) : null;
        // The engine is detached before it is closed so other threads see null at once, and status
        // tells apart the feature being off from having no connection.
        if (!wanted) {
            setPtt(false);
            Engine current = engine;
            engine = null;
            if (current != null) current.close();
            status = Client.SETTINGS.proximityVoice ? "Нет связи" : "Выключен";
            return;
        }
        // Opens at most one engine at a time, and not before the retry deadline.
        if (engine == null && !starting && System.nanoTime() >= retry) {
            starting = true;
            status = "Подготовка звука…";
            // Audio lines are opened off the game thread since opening them can block.
            Thread.ofPlatform().daemon().name("zalnoto-voice-open").start(() -> {
                try {
                    Engine created = new Engine();
                    // wanted is checked again because it may have turned false while the lines
                    // opened; the engine is published before start so the engine == this checks in
                    // its threads hold.
                    if (wanted) {
                        created.volume = desiredVolume;
                        engine = created;
                        created.start();
                        status = "Готов";
                    } else created.close();
                } catch (LineUnavailableException | IllegalArgumentException | SecurityException ignored) {
                    status = "Недоступно устройство звука";
                    // Ten seconds in nanoseconds.
                    retry = System.nanoTime() + 10_000_000_000L;
                } finally {
                    starting = false;
                }
            });
        }
        // Volume and capture are synced every tick; startCapture returns at once if a capture
        // thread already runs.
        Engine current = engine;
        if (current != null) {
            current.volume = Client.SETTINGS.voiceVolume;
            if (captureMode != null) current.startCapture();
            else current.stopCapture();
        }
    }

    /**
     * Frames are dropped unless an engine runs, voice is wanted, the length matches one wire frame
     * and the sender has an entry in the gain map.
     */
    public static void receive(UUID player, byte[] sound) {
        Engine current = engine;
        if (current != null && wanted && sound.length == Wire.PCM_BYTES
                && SocialClient.voiceGains().containsKey(player)) current.receive(player, sound);
    }

    /**
     * Per-speaker queue of up to five frames plus the time the last frame arrived.
     */
    private static final class Stream {
        final ArrayBlockingQueue<byte[]> frames = new ArrayBlockingQueue<>(5);
        volatile long last;
    }

    /**
     * One audio session; closing it is final, and tick builds a new instance afterwards.
     */
    private static final class Engine {
        final SourceDataLine output;
        final Map<UUID, Stream> streams = new ConcurrentHashMap<>();
        final AtomicBoolean capturing = new AtomicBoolean();
        volatile TargetDataLine microphone;
        volatile boolean open = true;
        volatile boolean transmitting;
        volatile float volume = 1;
        volatile long microphoneRetry;

        Engine() throws LineUnavailableException {
            output = (SourceDataLine) AudioSystem.getLine(new DataLine.Info(SourceDataLine.class, FORMAT));
            try {
                // 2560 bytes is 1280 samples, 80 ms at this format; if open or start fails the
                // line is closed and the error goes back to the opener.
                output.open(FORMAT, 2560);
                output.start();
            } catch (LineUnavailableException | RuntimeException error) {
                output.close();
                throw error;
            }
        }

        void start() {
            Thread.ofPlatform().daemon().name("zalnoto-voice-playback").start(() -> {
                try {
                    // Each pass builds one mixed frame of 320 samples (20 ms at 16 kHz);
                    // output.write blocks until the line accepts it, which paces the loop to the
                    // device.
                    while (open) {
                        int[] mixed = new int[320];
                        Map<UUID, Float> gains = SocialClient.voiceGains();
                        long now = System.nanoTime();
                        // Drop speakers that are no longer audible or have gone silent for a second.
                        streams.entrySet().removeIf(entry -> !gains.containsKey(entry.getKey())
                                || now - entry.getValue().last > 1_000_000_000L);
                        for (var entry : streams.entrySet()) {
                            byte[] sound = entry.getValue().frames.poll();
                            // Gain is the sender's entry times the user volume; zero or negative
                            // gains skip the frame, and a speaker with an empty queue adds
                            // silence.
                            float gain = gains.getOrDefault(entry.getKey(), 0f) * volume;
                            if (sound != null && !(gain <= 0)) PcmMixer.add(mixed, sound, gain);
                        }
                        byte[] frame = PcmMixer.finish(mixed);
                        int offset = 0;
                        while (open && offset < frame.length) {
                            int written = output.write(frame, offset, frame.length - offset);
                            // A non-positive write ends this frame early instead of spinning.
                            if (written <= 0) break;
                            offset += written;
                        }
                    }
                } catch (RuntimeException ignored) {
                    if (open) {
                        status = "Ошибка воспроизведения";
                        retry = System.nanoTime() + 10_000_000_000L;
                    }
                } finally {
                    // Closing releases the lines, and engine is cleared only if it is still this
                    // one, so tick can build a fresh engine without a newer one being removed.
                    close();
                    if (engine == this) engine = null;
                }
            });
        }

        void receive(UUID player, byte[] sound) {
            // At most 32 speakers are tracked; new speakers beyond that are ignored while known
            // ones keep updating.
            if (streams.size() >= 32 && !streams.containsKey(player)) return;
            // The queue keeps its own copy of each frame.
            Stream stream = streams.computeIfAbsent(player, ignored -> new Stream());
            stream.last = System.nanoTime();
            // When the queue is full the oldest frame is discarded.
            if (!stream.frames.offer(sound.clone())) {
                stream.frames.poll();
                stream.frames.offer(sound.clone());
            }
        }

        void startCapture() {
            // compareAndSet lets only one microphone thread run; the flag is reset in that
            // thread's finally.
            if (!open || System.nanoTime() < microphoneRetry || !capturing.compareAndSet(false, true)) return;
            Thread.ofPlatform().daemon().name("zalnoto-voice-microphone").start(() -> {
                TargetDataLine line = null;
                try {
                    line = (TargetDataLine) AudioSystem.getLine(new DataLine.Info(TargetDataLine.class, FORMAT));
                    line.open(FORMAT, 2560);
                    // If capture stopped while the line was opening, the finally closes it unused.
                    if (!shouldCapture()) return;
                    // Published so stopCapture can stop and close the line from the game thread,
                    // which ends a blocking read.
                    microphone = line;
                    line.start();
                    status = "Готов";
                    VoiceInput input = new VoiceInput();
                    while (shouldCapture()) {
                        byte[] sound = new byte[Wire.PCM_BYTES];
                        int offset = 0;
                        // A frame is filled in pieces; a short or failed read leaves it
                        // incomplete.
                        while (shouldCapture() && offset < sound.length) {
                            int read = line.read(sound, offset, sound.length - offset);
                            if (read <= 0) break;
                            offset += read;
                        }
                        CaptureMode mode = captureMode;
                        // Short-circuiting keeps an incomplete frame out of VoiceInput, sendVoice
                        // gets the frame as process modified it, and transmitting is true only
                        // when a frame was actually sent.
                        transmitting = offset == sound.length && mode != null && shouldCapture()
                                && input.process(sound, mode.suppressNoise(), mode.automatic(), mode.threshold())
                                && shouldCapture() && SocialClient.sendVoice(sound);
                    }
                } catch (LineUnavailableException | RuntimeException ignored) {
                    if (shouldCapture()) {
                        status = "Недоступен микрофон";
                        microphoneRetry = System.nanoTime() + 5_000_000_000L;
                    }
                } finally {
                    // Cleanup runs on every exit; capturing is cleared last so the next
                    // startCapture can launch a new thread.
                    transmitting = false;
                    microphone = null;
                    if (line != null) {
                        try {
                            line.stop();
                        } catch (RuntimeException ignored) {
                        }
                        try {
                            line.close();
                        } catch (RuntimeException ignored) {
                        }
                    }
                    capturing.set(false);
                }
            });
        }

        boolean shouldCapture() {
            CaptureMode mode = captureMode;
            // Capture continues only while this engine is open and current, voice is wanted, and a
            // mode exists with voice activation on or push-to-talk held.
            return open && wanted && mode != null && (mode.automatic() || ptt) && engine == this;
        }

        /**
         * Called from the game thread while the microphone thread may be reading; that thread then
         * sees shouldCapture false or a failed read and exits.
         */
        void stopCapture() {
            transmitting = false;
            TargetDataLine line = microphone;
            if (line != null) {
                try {
                    line.stop();
                } catch (RuntimeException ignored) {
                }
                try {
                    line.close();
                } catch (RuntimeException ignored) {
                }
            }
        }

        /**
         * Marks the engine closed first so both loops exit, then releases capture, queued audio
         * and the speaker line, ignoring errors from each release.
         */
        void close() {
            open = false;
            stopCapture();
            streams.clear();
            try {
                output.stop();
            } catch (RuntimeException ignored) {
            }
            try {
                output.close();
            } catch (RuntimeException ignored) {
            }
        }
    }

    private VoiceChat() {
    }
}
