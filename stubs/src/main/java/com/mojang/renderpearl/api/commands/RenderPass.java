// Stand-in for Minecraft's client: a render pass that records what it is given and checks each draw.
package com.mojang.renderpearl.api.commands;

import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.pipeline.CompiledRenderPipeline;
import com.mojang.renderpearl.api.textures.GpuTextureView;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RenderPass implements AutoCloseable {
    public record Draw(int indexCount, int instanceCount, int firstIndex, int baseVertex, int firstInstance) {
    }

    private final String label;
    private final GpuTextureView colorTarget;
    private final GpuTextureView depthTarget;
    private final Map<String, GpuBufferSlice> uniforms = new LinkedHashMap<>();
    private final List<Draw> draws = new ArrayList<>();
    private CompiledRenderPipeline pipeline;
    private GpuBufferSlice vertexBuffer;
    private GpuBuffer indexBuffer;
    private VertexFormat.IndexType indexType;
    private boolean closed;

    RenderPass(String label, GpuTextureView colorTarget, GpuTextureView depthTarget) {
        this.label = label;
        this.colorTarget = colorTarget;
        this.depthTarget = depthTarget;
    }

    public void setPipeline(CompiledRenderPipeline pipeline) {
        open();
        this.pipeline = pipeline;
    }

    public void setUniform(String name, GpuBufferSlice value) {
        open();
        uniforms.put(name, value);
    }

    public void setVertexBuffer(int slot, GpuBufferSlice buffer) {
        open();
        if (slot != 0) throw new IllegalArgumentException("Only vertex slot 0 exists");
        if ((buffer.buffer().usage() & GpuBuffer.USAGE_VERTEX) == 0) throw new IllegalArgumentException("Not a vertex buffer: " + buffer.buffer().label());
        vertexBuffer = buffer;
    }

    public void setIndexBuffer(GpuBuffer buffer, VertexFormat.IndexType type) {
        open();
        if ((buffer.usage() & GpuBuffer.USAGE_INDEX) == 0) throw new IllegalArgumentException("Not an index buffer: " + buffer.label());
        indexBuffer = buffer;
        indexType = type;
    }

    /** Checks that the bound buffers are open and hold every index and vertex the draw reads. */
    public void drawIndexed(int indexCount, int instanceCount, int firstIndex, int baseVertex, int firstInstance) {
        open();
        if (pipeline == null || vertexBuffer == null || indexBuffer == null) throw new IllegalStateException("Draw without pipeline, vertex or index buffer");
        if (vertexBuffer.buffer().isClosed() || indexBuffer.isClosed()) throw new IllegalStateException("Draw from a closed buffer");
        if ((long) (firstIndex + indexCount) * indexType.bytes > indexBuffer.size()) throw new IllegalStateException("Index buffer too small for " + indexCount + " indices");
        ByteBuffer indices = indexBuffer.contents();
        long highest = -1;
        for (int i = firstIndex; i < firstIndex + indexCount; i++) {
            long index = indexType == VertexFormat.IndexType.SHORT ? Short.toUnsignedInt(indices.getShort(i * 2)) : Integer.toUnsignedLong(indices.getInt(i * 4));
            highest = Math.max(highest, index);
        }
        long needed = (baseVertex + highest + 1) * pipeline.info().vertexFormat().getVertexSize();
        if (needed > vertexBuffer.length()) throw new IllegalStateException("Vertex buffer holds " + vertexBuffer.length() + " bytes, draw reads " + needed);
        // The draw is recorded for tests to read back, not issued to a GPU.
        draws.add(new Draw(indexCount, instanceCount, firstIndex, baseVertex, firstInstance));
    }

    private void open() {
        if (closed) throw new IllegalStateException("Render pass is closed");
    }

    /**
     * Closing only marks the pass so that later calls throw, while Minecraft's pass finishes its
     * GPU recording on close.
     */
    @Override
    public void close() {
        closed = true;
    }

    public String label() {
        return label;
    }

    public GpuTextureView colorTarget() {
        return colorTarget;
    }

    public GpuTextureView depthTarget() {
        return depthTarget;
    }

    public CompiledRenderPipeline pipeline() {
        return pipeline;
    }

    public Map<String, GpuBufferSlice> uniforms() {
        return uniforms;
    }

    public GpuBufferSlice vertexBuffer() {
        return vertexBuffer;
    }

    public GpuBuffer indexBuffer() {
        return indexBuffer;
    }

    public VertexFormat.IndexType indexType() {
        return indexType;
    }

    public List<Draw> draws() {
        return draws;
    }

    public boolean isClosed() {
        return closed;
    }
}
