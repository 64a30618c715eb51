// Stand-in sound card: microphone reads file standin.microphone, speaker appends to standin.speaker.
package standin.sound;

import java.io.*;
import java.util.Arrays;
import java.util.concurrent.locks.LockSupport;

import javax.sound.sampled.*;
import javax.sound.sampled.spi.MixerProvider;

public final class FileMixer extends MixerProvider {
    static final AudioFormat FORMAT = new AudioFormat(16000, 16, 1, true, false);
    static final Line.Info SPEAKER = new DataLine.Info(SourceDataLine.class, FORMAT);
    static final Line.Info MIC = new DataLine.Info(TargetDataLine.class, FORMAT);
    static final Mixer.Info INFO = new Mixer.Info("Files", "stand-in", "", "1") { };
    static final Mixer CARD = new Card();

    public Mixer.Info[] getMixerInfo() { return new Mixer.Info[] {INFO}; }

    public Mixer getMixer(Mixer.Info i) {
        if (i == null || i == INFO) return CARD;
        throw new IllegalArgumentException();
    }

    abstract static class Part implements Line {
        public Control[] getControls() { return new Control[0]; }
        public boolean isControlSupported(Control.Type t) { return false; }
        public Control getControl(Control.Type t) { throw new IllegalArgumentException(); }
        public void addLineListener(LineListener l) { }
        public void removeLineListener(LineListener l) { }
    }

    static final class Card extends Part implements Mixer {
        public Mixer.Info getMixerInfo() { return INFO; }
        public Line.Info getLineInfo() { return new Line.Info(Mixer.class); }
        public void open() { }
        public void close() { }
        public boolean isOpen() { return true; }
        public Line.Info[] getSourceLineInfo() { return new Line.Info[] {SPEAKER}; }
        public Line.Info[] getTargetLineInfo() { return new Line.Info[] {MIC}; }
        public Line.Info[] getSourceLineInfo(Line.Info i) { return SPEAKER.matches(i) ? getSourceLineInfo() : new Line.Info[0]; }
        public Line.Info[] getTargetLineInfo(Line.Info i) { return MIC.matches(i) ? getTargetLineInfo() : new Line.Info[0]; }
        public boolean isLineSupported(Line.Info i) { return SPEAKER.matches(i) || MIC.matches(i); }
        public int getMaxLines(Line.Info i) { return isLineSupported(i) ? AudioSystem.NOT_SPECIFIED : 0; }
        /**
         * Lists no lines even while some are open, whereas a Java Sound mixer lists the source
         * lines currently open on it.
         */
        public Line[] getSourceLines() { return new Line[0]; }
        public Line[] getTargetLines() { return new Line[0]; }
        public void synchronize(Line[] l, boolean s) { throw new IllegalArgumentException(); }
        public void unsynchronize(Line[] l) { }
        public boolean isSynchronizationSupported(Line[] l, boolean s) { return false; }

        public Line getLine(Line.Info i) {
            if (isLineSupported(i)) return new Device(MIC.matches(i));
            throw new IllegalArgumentException();
        }
    }

    static final class Device extends Part implements SourceDataLine, TargetDataLine {
        final boolean mic;
        int bufferSize;
        volatile boolean open, running;
        InputStream in = InputStream.nullInputStream();
        OutputStream out = OutputStream.nullOutputStream();
        long due, bytes; // due: when the bytes so far are captured or played

        Device(boolean mic) { this.mic = mic; }

        /**
         * The requested format is ignored, and getFormat always reports 16 kHz mono 16-bit; a Java
         * Sound line opens in the format asked for or throws when it can't.
         */
        public void open(AudioFormat f, int size) throws LineUnavailableException {
            String file = System.getProperty(mic ? "standin.microphone" : "standin.speaker");
            try {
                if (file != null && mic) in = new FileInputStream(file);
                else if (file != null) out = new FileOutputStream(file, true);
            } catch (IOException e) {
                throw new LineUnavailableException(e.toString());
            }
            bufferSize = size;
            open = true;
        }

        public void close() {
            running = open = false;
            try {
                in.close();
                out.close();
            } catch (IOException ignored) {
            }
        }

        public void start() {
            if (!running) due = System.nanoTime();
            running = open;
        }

        public int write(byte[] b, int off, int len) { return transfer(b, off, len); }
        public int read(byte[] b, int off, int len) { return transfer(b, off, len); }

        /** Waits until len more bytes are captured or fit in the buffer. */
        int transfer(byte[] b, int off, int len) {
            if (!mic) due = Math.max(due, System.nanoTime());
            if (!pace(due + nanos(mic ? len : len - bufferSize))) return 0;
            try {
                if (mic) Arrays.fill(b, off + in.readNBytes(b, off, len), off + len, (byte) 0);
                else out.write(b, off, len);
            } catch (IOException e) {
                return 0;
            }
            due += nanos(len);
            bytes += len;
            return len;
        }

        boolean pace(long until) {
            for (long left; running && (left = until - System.nanoTime()) > 0; ) LockSupport.parkNanos(left);
            return running;
        }

        static long nanos(long bytes) { return bytes * 31_250; } // 16 kHz, 2 bytes a frame

        public void open(AudioFormat f) throws LineUnavailableException { open(f, bufferSize); }
        public void open() throws LineUnavailableException { open(FORMAT, bufferSize); }
        public void stop() { running = false; }
        public Line.Info getLineInfo() { return mic ? MIC : SPEAKER; }
        public boolean isOpen() { return open; }
        public boolean isRunning() { return running; }
        public boolean isActive() { return running; }
        public AudioFormat getFormat() { return FORMAT; }
        public int getBufferSize() { return bufferSize; }
        /**
         * Always 0 here, while a Java Sound line reports how many bytes can be read or written
         * without blocking; transfer paces itself by the clock instead.
         */
        public int available() { return 0; }
        public void drain() { pace(due); }
        /**
         * Does nothing here, while a Java Sound line's flush discards data still queued.
         */
        public void flush() { }
        public int getFramePosition() { return (int) bytes / 2; }
        public long getLongFramePosition() { return bytes / 2; }
        public long getMicrosecondPosition() { return nanos(bytes) / 1000; }
        public float getLevel() { return AudioSystem.NOT_SPECIFIED; }
    }
}
