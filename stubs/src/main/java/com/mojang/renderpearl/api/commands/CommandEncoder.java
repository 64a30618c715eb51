// Stand-in for Minecraft's client: writes to buffers and opens render passes on the device.
package com.mojang.renderpearl.api.commands;

import com.mojang.blaze3d.systems.GpuDevice;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.textures.GpuTextureView;

import java.nio.ByteBuffer;
import java.util.Optional;
import java.util.OptionalDouble;
import java.util.function.Supplier;

public class CommandEncoder {
    private final GpuDevice device;

    public CommandEncoder(GpuDevice device) {
        this.device = device;
    }

    public void writeToBuffer(GpuBufferSlice slice, ByteBuffer data) {
        if ((slice.buffer().usage() & GpuBuffer.USAGE_COPY_DST) == 0) throw new IllegalStateException("Buffer not writable: " + slice.buffer().label());
        if (data.remaining() > slice.length()) throw new IllegalArgumentException("Data (" + data.remaining() + " bytes) larger than slice (" + slice.length() + ")");
        slice.buffer().write(slice.offset(), data);
    }

    /** The pass is recorded on the device as soon as it is opened. */
    public RenderPass createRenderPass(Supplier<String> label, GpuTextureView color, Optional<Integer> clearColor,
                                       GpuTextureView depth, OptionalDouble clearDepth) {
        RenderPass pass = new RenderPass(label.get(), color, depth);
        device.passes().add(pass);
        return pass;
    }
}
