// Stand-in for Minecraft's client: packed overlay coordinates.
package net.minecraft.client.renderer.texture;

public final class OverlayTexture {
    /** u 0, v 10 packed as v << 16 | u: neither the hurt tint nor the white flash. */
    public static final int NO_OVERLAY = 10 << 16;

    private OverlayTexture() {
    }
}
