// Stand-in for Minecraft's client: the render system's device, index buffers, uniforms and model-view stack.
package com.mojang.blaze3d.systems;

import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.pipeline.CompiledRenderPipeline;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;
import com.mojang.renderpearl.api.pipeline.RenderPipeline;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import net.minecraft.client.renderer.DynamicUniforms;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;

public final class RenderSystem {
    private static final GpuDevice DEVICE = new GpuDevice();
    private static final AutoStorageIndexBuffer QUAD_INDICES = new AutoStorageIndexBuffer();
    private static final DynamicUniforms DYNAMIC_UNIFORMS = new DynamicUniforms();
    private static final Matrix4fStack MODEL_VIEW = new Matrix4fStack(16);
    private static final Matrix4f PROJECTION = new Matrix4f();
    private static GpuBuffer projectionBuffer;

    private RenderSystem() {
    }

    public static GpuDevice getDevice() {
        return DEVICE;
    }

    /**
     * The topology is ignored and the quad index buffer is always returned, unlike Minecraft,
     * which keeps separate sequential index buffers for quads, lines and other modes.
     */
    public static AutoStorageIndexBuffer getSequentialBuffer(PrimitiveTopology topology) {
        return QUAD_INDICES;
    }

    public static DynamicUniforms getDynamicUniforms() {
        return DYNAMIC_UNIFORMS;
    }

    public static Matrix4fStack getModelViewStack() {
        return MODEL_VIEW;
    }

    public static Matrix4f getModelViewMatrixCopy() {
        return new Matrix4f(MODEL_VIEW);
    }

    public static CompiledRenderPipeline getCompiledPipeline(RenderPipeline pipeline) {
        return new CompiledRenderPipeline(pipeline);
    }

    /** Binds the "Projection" uniform (the projection matrix, column-major floats). */
    public static void bindDefaultUniforms(RenderPass pass) {
        if (projectionBuffer == null) projectionBuffer = DEVICE.createBuffer(() -> "Projection", GpuBuffer.USAGE_UNIFORM | GpuBuffer.USAGE_COPY_DST, 64);
        ByteBuffer data = ByteBuffer.allocate(64).order(ByteOrder.LITTLE_ENDIAN);
        for (float value : PROJECTION.get(new float[16])) data.putFloat(value);
        data.flip();
        DEVICE.createCommandEncoder().writeToBuffer(projectionBuffer.slice(), data);
        pass.setUniform("Projection", projectionBuffer.slice());
    }

    /** Index buffer for quads: 0,1,2, 2,3,0 for each run of four vertices, grown on demand. */
    public static final class AutoStorageIndexBuffer {
        private GpuBuffer buffer;
        private VertexFormat.IndexType type = VertexFormat.IndexType.SHORT;
        private int indexCount;

        public GpuBuffer getBuffer(int required) {
            if (buffer != null && required <= indexCount) return buffer;
            int quads = (required + 5) / 6;
            type = quads * 4 - 1 > 0xFFFF ? VertexFormat.IndexType.INT : VertexFormat.IndexType.SHORT;
            ByteBuffer data = ByteBuffer.allocate(quads * 6 * type.bytes).order(ByteOrder.LITTLE_ENDIAN);
            for (int quad = 0; quad < quads; quad++) {
                for (int corner : new int[]{0, 1, 2, 2, 3, 0}) {
                    int index = quad * 4 + corner;
                    if (type == VertexFormat.IndexType.SHORT) data.putShort((short) index); else data.putInt(index);
                }
            }
            if (buffer != null) buffer.close();
            buffer = DEVICE.createBuffer(() -> "Auto storage index buffer", GpuBuffer.USAGE_INDEX, data.flip());
            indexCount = quads * 6;
            return buffer;
        }

        public VertexFormat.IndexType type() {
            return type;
        }
    }
}
