// Stand-in for Minecraft's client: per-draw transforms written into a ring of uniform slots.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.joml.Matrix4f;

public class DynamicUniforms {
    private static final int SLOT = 64;
    private static final int SLOTS = 64;
    private GpuBuffer buffer;
    private int next;

    /** The model-view matrix as 16 column-major floats in the next slot (slots are reused in turn). */
    public GpuBufferSlice writeTransform(Matrix4f modelView) {
        if (buffer == null) buffer = RenderSystem.getDevice().createBuffer(() -> "Dynamic transforms", GpuBuffer.USAGE_UNIFORM | GpuBuffer.USAGE_COPY_DST, SLOT * SLOTS);
        ByteBuffer data = ByteBuffer.allocate(SLOT).order(ByteOrder.LITTLE_ENDIAN);
        for (float value : modelView.get(new float[16])) data.putFloat(value);
        data.flip();
        GpuBufferSlice slice = buffer.slice((long) next * SLOT, SLOT);
        next = (next + 1) % SLOTS;
        RenderSystem.getDevice().createCommandEncoder().writeToBuffer(slice, data);
        return slice;
    }
}
