// Stand-in for Minecraft's atlas manager: one sprite per sprite id, made on first request.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.resources.model.sprite.SpriteId;

public class AtlasManager {
    private final Map<SpriteId, TextureAtlasSprite> sprites = new HashMap<>();

    public TextureAtlasSprite get(SpriteId id) {
        return sprites.computeIfAbsent(id, key -> new TextureAtlasSprite(key.atlasLocation(), key.texture()));
    }
}
