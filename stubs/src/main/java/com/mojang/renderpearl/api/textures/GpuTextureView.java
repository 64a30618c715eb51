// Stand-in for Minecraft's client: a texture that a render pass draws into.
package com.mojang.renderpearl.api.textures;

public record GpuTextureView(String label) {
}
