// Stand-in for Minecraft's atlas sprite: which atlas and which texture (no pixels are loaded).
package net.minecraft.client.renderer.texture;

import net.minecraft.resources.Identifier;

public record TextureAtlasSprite(Identifier atlasLocation, Identifier name) {
}
