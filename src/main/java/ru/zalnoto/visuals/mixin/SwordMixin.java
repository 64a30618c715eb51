/*
 * Swaps the item stack that the item model resolver is about to draw for a copy carrying a custom
 * model, when the settings enable custom swords or weapons. Only vanilla items get a model name.
 * For hand views, the name gets bow, crossbow or trident use-animation suffixes, and a tint is
 * attached when the color setting gives a non-negative value. Returning the unchanged argument
 * leaves vanilla rendering as it was.
 */
package ru.zalnoto.visuals.mixin;

import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraft.client.renderer.item.ItemStackRenderState;
import net.minecraft.client.renderer.item.properties.numeric.UseDuration;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.ItemOwner;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.CrossbowItem;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

import ru.zalnoto.visuals.Client;
import ru.zalnoto.visuals.VisualColor;
import ru.zalnoto.visuals.WeaponModels;

@Mixin(value = ItemModelResolver.class, remap = false)
public abstract class SwordMixin {
    /**
     * Replaces the first ItemStack parameter at method entry, so every later step of
     * appendItemLayers uses the returned stack.
     */
    @ModifyVariable(method = "appendItemLayers", at = @At("HEAD"), ordinal = 0, argsOnly = true)
    private ItemStack zalnoto$sword(final ItemStack original, final ItemStackRenderState state, final ItemStack temp, final ItemDisplayContext context, final Level level, final ItemOwner owner, final int seed) {
        if (original.isEmpty()) {
            return original;
        }

        String name = null;

        final Identifier id = BuiltInRegistries.ITEM.getKey(original.getItem());
        // Items from other namespaces get an empty path, which is still passed to
        // WeaponModels.resolve.
        final String path = id.getNamespace().equals("minecraft") ? id.getPath() : "";

        // Swords are checked first. With customSwords off, a sword can still get a model through
        // the customWeapons branch.
        if (Client.SETTINGS.customSwords && original.is(ItemTags.SWORDS)) {
            name = WeaponModels.resolve(path, true, false);
        } else if (Client.SETTINGS.customWeapons) {
            name = WeaponModels.resolve(path, false, true);
        }

        if (name == null) {
            return original;
        }

        // A copy is edited so the caller's stack keeps its own components.
        final ItemStack stack = original.copy();
        // A negative override means no tint: the plain model name is used and no custom model data
        // is set.
        final int color = (name.endsWith("_sword") ? VisualColor.SWORDS : VisualColor.WEAPONS).override();
        final LivingEntity living = owner == null ? null : owner.asLivingEntity();

        // Use animations apply only to first-person and third-person hand views.
        final boolean first = context.firstPerson() || context == ItemDisplayContext.THIRD_PERSON_LEFT_HAND || context == ItemDisplayContext.THIRD_PERSON_RIGHT_HAND;

        // Identity comparison, so only the very stack being used animates, not an equal stack
        // elsewhere.
        if (first && living != null && living.isUsingItem() && living.getUseItem() == original) {
            if (path.equals("bow")) {
                final float progress = UseDuration.useDuration(original, living) * 0.05F;
                // Example: a use duration of 13 gives 0.65 and index 1, 18 gives 0.9 and index 2,
                // and anything below 13 gives index 0.
                final int index = progress >= 0.9F ? 2 : progress >= 0.65F ? 1 : 0;

                name += "_pulling_" + index;
            } else if (path.equals("crossbow") && !CrossbowItem.isCharged(original)) {
                // Progress is the fraction of the full charge time. A crossbow that is already
                // charged keeps its base model.
                final float progress = (float) UseDuration.useDuration(original, living) / CrossbowItem.getChargeDuration(original, living);
                final int index = progress >= 1.0F ? 2 : progress >= 0.58F ? 1 : 0;

                name += "_pulling_" + index;
            } else if (path.equals("trident")) {
                name += "_throwing";
            }
        }

        // The tinted variant is a separate model name in the same namespace.
        stack.set(DataComponents.ITEM_MODEL, Identifier.fromNamespaceAndPath(
                "fixellevisuals",
                color < 0 ? name : name + "_tinted"
        ));

        if (color >= 0) {
            stack.set(DataComponents.CUSTOM_MODEL_DATA, VisualColor.itemTint(stack, color));
        }

        return stack;
    }
}
