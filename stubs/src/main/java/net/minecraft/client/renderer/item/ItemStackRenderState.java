// Stand-in for Minecraft's client: an item's resolved model layers, ready to submit.
package net.minecraft.client.renderer.item;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemDisplayContext;

public class ItemStackRenderState {
    /** One model layer: the item model id and its tint (ARGB, -1 = none). */
    public record Layer(Identifier model, int tint) {
    }

    ItemDisplayContext displayContext;
    private final List<Layer> layers = new ArrayList<>();

    public void clear() {
        displayContext = null;
        layers.clear();
    }

    public boolean isEmpty() {
        return layers.isEmpty();
    }

    void addLayer(Layer layer) {
        layers.add(layer);
    }

    public List<Layer> layers() {
        return layers;
    }

    public ItemDisplayContext displayContext() {
        return displayContext;
    }

    /** Submits each layer as an item under the current pose. */
    public void submit(PoseStack poses, SubmitNodeCollector collector, int light, int overlay, int outline) {
        for (Layer layer : layers) collector.submitItem(poses, layer.model(), light, overlay, layer.tint(), outline);
    }
}
