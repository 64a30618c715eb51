// Stand-in for Minecraft's client: a GPU device that keeps every buffer it creates and every render pass.
package com.mojang.blaze3d.systems;

import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.commands.CommandEncoder;
import com.mojang.renderpearl.api.commands.RenderPass;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

public class GpuDevice {
    private final List<GpuBuffer> buffers = new ArrayList<>();
    private final List<RenderPass> passes = new ArrayList<>();

    /** A buffer of data's remaining bytes, holding a copy of them. */
    public GpuBuffer createBuffer(Supplier<String> label, int usage, ByteBuffer data) {
        GpuBuffer buffer = createBuffer(label, usage, data.remaining());
        buffer.write(0, data);
        return buffer;
    }

    public GpuBuffer createBuffer(Supplier<String> label, int usage, int size) {
        GpuBuffer buffer = new GpuBuffer(label.get(), usage, size);
        buffers.add(buffer);
        return buffer;
    }

    public CommandEncoder createCommandEncoder() {
        return new CommandEncoder(this);
    }

    /** Every buffer created, in order (live list: tests may clear it). */
    public List<GpuBuffer> buffers() {
        return buffers;
    }

    /** Every render pass opened, in order (live list: tests may clear it). */
    public List<RenderPass> passes() {
        return passes;
    }
}
