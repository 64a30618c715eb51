// Stand-in for Minecraft's client: resolves a stack's item model id and tint.
package net.minecraft.client.renderer.item;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.ItemOwner;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomModelData;
import net.minecraft.world.level.Level;

public class ItemModelResolver {
    public void updateForTopItem(ItemStackRenderState state, ItemStack stack, ItemDisplayContext context, Level level, ItemOwner owner, int seed) {
        state.clear();
        if (stack.isEmpty()) return;
        state.displayContext = context;
        appendItemLayers(state, stack, context, level, owner, seed);
    }

    /**
     * The model is the stack's ITEM_MODEL component, else the item's registry id. The tint is the first
     * custom model data colour made opaque, else -1.
     */
    public void appendItemLayers(ItemStackRenderState state, ItemStack stack, ItemDisplayContext context, Level level, ItemOwner owner, int seed) {
        Identifier model = stack.get(DataComponents.ITEM_MODEL);
        if (model == null) model = BuiltInRegistries.ITEM.getKey(stack.getItem());
        Integer color = stack.getOrDefault(DataComponents.CUSTOM_MODEL_DATA, CustomModelData.EMPTY).getColor(0);
        state.addLayer(new ItemStackRenderState.Layer(model, color == null ? -1 : 0xFF000000 | color));
    }
}
