// Stand-in for Minecraft's client: fixed-size memory that a BufferBuilder fills.
package com.mojang.blaze3d.vertex;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class ByteBufferBuilder implements AutoCloseable {
    private final ByteBuffer memory;
    private int used;
    private boolean closed;

    private ByteBufferBuilder(int capacity) {
        memory = ByteBuffer.allocate(capacity).order(ByteOrder.LITTLE_ENDIAN);
    }

    public static ByteBufferBuilder exactlySized(int capacity) {
        return new ByteBufferBuilder(capacity);
    }

    /** Reserves bytes and returns their offset; throws when the memory is full or closed. */
    int reserve(int bytes) {
        if (closed) throw new IllegalStateException("Buffer builder memory is closed");
        if (used + bytes > memory.capacity()) throw new IllegalStateException("Buffer builder memory is full: " + memory.capacity() + " bytes");
        used += bytes;
        return used - bytes;
    }

    ByteBuffer memory() {
        return memory;
    }

    /** The bytes written so far, as a little-endian view; the memory starts over. */
    ByteBuffer build() {
        ByteBuffer built = memory.slice(0, used).order(ByteOrder.LITTLE_ENDIAN);
        used = 0;
        return built;
    }

    @Override
    public void close() {
        closed = true;
    }
}
