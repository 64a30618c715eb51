// Stand-in for Minecraft's client: a byte range of a GPU buffer.
package com.mojang.renderpearl.api.buffers;

public record GpuBufferSlice(GpuBuffer buffer, long offset, long length) {
    public GpuBufferSlice {
        if (offset < 0 || length < 0 || offset + length > buffer.size()) throw new IllegalArgumentException("Slice outside the buffer");
    }
}
