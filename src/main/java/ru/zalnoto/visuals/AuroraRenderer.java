/*
 * Draws the aurora mesh into a render target. Each render call first runs update, which rebuilds
 * the whole quad mesh from AuroraMesh. It does this at most once per 33,333,333 ns (about 30 times
 * a second), or sooner when the quality setting changes. The new mesh is uploaded into the next of
 * three rotating GPU buffers. render then draws that slot as indexed quads. slot, vertices,
 * lastUpdate and lastQuality are shared between the two methods, and close releases every buffer
 * that is still open.
 */
package ru.zalnoto.visuals;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.renderpearl.api.buffers.GpuBuffer;
import com.mojang.renderpearl.api.buffers.GpuBufferSlice;
import com.mojang.renderpearl.api.commands.RenderPass;
import com.mojang.renderpearl.api.pipeline.PrimitiveTopology;

import java.util.Optional;
import java.util.OptionalDouble;

import net.minecraft.client.renderer.RenderPipelines;

public final class AuroraRenderer implements AutoCloseable {
	private final GpuBuffer[] buffers = new GpuBuffer[3];
	private final long start = System.nanoTime();
	/**
	 * -1 means nothing has been built; update always builds while slot is negative, so render
	 * finds a filled buffers[slot].
	 */
	private int slot = -1;
	private int vertices;
	private long lastUpdate;
	private int lastQuality = -1;

	private void update() {
		final long now = System.nanoTime();
		final int quality = Client.SETTINGS.auroraQuality;
		if (slot >= 0 && now - lastUpdate < 33_333_333 && quality == lastQuality) return;

		// quality indexes this array, so it must be 0, 1 or 2; quality 1 gives 112 longitude
		// steps.
		final int longitude = new int[]{64, 112, 160}[quality];
		// Four vertices per quad: at quality 0 this is 3 * 64 * 12 * 4 = 9216 vertices.
		final int capacity = AuroraMesh.RIBBONS * longitude * AuroraMesh.BANDS * 4;
		final double time = (now - start) / 1_000_000_000.0 * Client.SETTINGS.auroraSpeed;
		final int bytes = capacity * DefaultVertexFormat.POSITION_COLOR.getVertexSize();
		// Advancing first puts the new mesh into a different buffer from the one the previous
		// render drew from.
		slot = (slot + 1) % buffers.length;

		try (ByteBufferBuilder memory = ByteBufferBuilder.exactlySized(bytes)) {
			BufferBuilder builder = new BufferBuilder(memory, PrimitiveTopology.QUADS, DefaultVertexFormat.POSITION_COLOR);
			for (int ribbon = 0; ribbon < AuroraMesh.RIBBONS; ribbon++) {
				for (int lon = 0; lon < longitude; lon++) {
					for (int band = 0; band < AuroraMesh.BANDS; band++) {
						// Corners go (lon, band), (lon+1, band), (lon+1, band+1), (lon, band+1)
						// around each cell, so altitude reaches exactly 1 on the top band.
						vertex(builder, ribbon, lon / (double) longitude, band / (double) AuroraMesh.BANDS, time);
						vertex(builder, ribbon, (lon + 1) / (double) longitude, band / (double) AuroraMesh.BANDS, time);
						vertex(builder, ribbon, (lon + 1) / (double) longitude, (band + 1) / (double) AuroraMesh.BANDS, time);
						vertex(builder, ribbon, lon / (double) longitude, (band + 1) / (double) AuroraMesh.BANDS, time);
					}
				}
			}
			try (MeshData mesh = builder.buildOrThrow()) {
				// A new buffer is created only when the slot is empty, closed or a different size,
				// as after a quality change; otherwise the data is written in place.
				if (buffers[slot] == null || buffers[slot].isClosed() || buffers[slot].size() != mesh.vertexBuffer().remaining()) {
					if (buffers[slot] != null && !buffers[slot].isClosed()) buffers[slot].close();
					buffers[slot] = RenderSystem.getDevice().createBuffer(() -> "ZalnoTo aurora", 40, mesh.vertexBuffer());
				} else {
					RenderSystem.getDevice().createCommandEncoder().writeToBuffer(buffers[slot].slice(), mesh.vertexBuffer());
				}
			}
		}
		// Stored only after a successful upload, so render computes its index count from the mesh
		// actually in the buffer.
		vertices = capacity;
		lastUpdate = now;
		lastQuality = quality;
	}

	private void vertex(BufferBuilder builder, int ribbon, double longitude, double altitude, double time) {
		var point = AuroraMesh.point(ribbon, longitude, altitude, time, Client.SETTINGS.auroraBrightness);
		int custom = VisualColor.AURORA.override();
		// -1 means no override; an override replaces RGB but keeps the mesh alpha, so the edge
		// fades still apply.
		int color = custom == -1 ? point.color() : custom | (point.color() & 0xFF_00_00_00);
		builder.addVertex(point.x(), point.y(), point.z()).setColor(color);
	}

	public void render(RenderTarget target) {
		update();
		var indices = RenderSystem.getSequentialBuffer(PrimitiveTopology.QUADS);
		// Six indices per quad from the sequential quad buffer: 9216 vertices give 2304 quads and
		// 13824 indices.
		int indexCount = vertices / 4 * 6;
		GpuBuffer indexBuffer = indices.getBuffer(indexCount);
		GpuBufferSlice transform = RenderSystem.getDynamicUniforms().writeTransform(RenderSystem.getModelViewMatrixCopy());
		try (RenderPass pass = RenderSystem.getDevice().createCommandEncoder().createRenderPass(() -> "ZalnoTo northern lights",
			target.getColorTextureView(), Optional.empty(), target.getDepthTextureView(), OptionalDouble.empty())) {
			pass.setPipeline(RenderSystem.getCompiledPipeline(RenderPipelines.DEBUG_QUADS));
			RenderSystem.bindDefaultUniforms(pass);
			pass.setUniform("DynamicTransforms", transform);
			pass.setVertexBuffer(0, buffers[slot].slice());
			pass.setIndexBuffer(indexBuffer, indices.type());
			pass.drawIndexed(indexCount, 1, 0, 0, 0);
		}
	}

	@Override
	public void close() {
		for (var buffer : buffers) if (buffer != null && !buffer.isClosed()) buffer.close();
	}
}
