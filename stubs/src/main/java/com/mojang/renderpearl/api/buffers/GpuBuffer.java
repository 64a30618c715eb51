// Stand-in for Minecraft's client: a GPU buffer that keeps its bytes in memory.
package com.mojang.renderpearl.api.buffers;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class GpuBuffer implements AutoCloseable {
    public static final int USAGE_COPY_DST = 8;
    public static final int USAGE_VERTEX = 32;
    public static final int USAGE_INDEX = 64;
    public static final int USAGE_UNIFORM = 128;

    private final String label;
    private final int usage;
    private final ByteBuffer bytes;
    private boolean closed;

    public GpuBuffer(String label, int usage, int size) {
        this.label = label;
        this.usage = usage;
        this.bytes = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    public String label() {
        return label;
    }

    public int usage() {
        return usage;
    }

    public long size() {
        return bytes.capacity();
    }

    public boolean isClosed() {
        return closed;
    }

    /**
     * A second close throws here, while Minecraft's buffers ignore a repeated close.
     */
    @Override
    public void close() {
        if (closed) throw new IllegalStateException("Buffer already closed: " + label);
        closed = true;
    }

    public GpuBufferSlice slice() {
        return new GpuBufferSlice(this, 0, size());
    }

    public GpuBufferSlice slice(long offset, long length) {
        return new GpuBufferSlice(this, offset, length);
    }

    /** Copies data (from its position, which is left alone) to the given offset. */
    public void write(long offset, ByteBuffer data) {
        if (closed) throw new IllegalStateException("Buffer is closed: " + label);
        bytes.put((int) offset, data, data.position(), data.remaining());
    }

    /** The bytes held, little-endian, read-only. */
    public ByteBuffer contents() {
        return bytes.asReadOnlyBuffer().order(ByteOrder.LITTLE_ENDIAN);
    }
}
