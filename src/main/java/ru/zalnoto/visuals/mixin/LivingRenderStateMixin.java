package ru.zalnoto.visuals.mixin;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

import ru.zalnoto.visuals.ShatterRenderState;

/**
 * Adds a shattered flag to every living entity render state. It stays false until
 * zalnoto$setShattered is called with true.
 */
@Mixin(value = LivingEntityRenderState.class, remap = false)
public abstract class LivingRenderStateMixin implements ShatterRenderState {
    // Помечает состояние рендера сущности как разбитое.
    @Unique
    private boolean zalnoto$shattered;

    @Override
    public void zalnoto$setShattered(boolean value) {
        zalnoto$shattered = value;
    }

    @Override
    public boolean zalnoto$isShattered() {
        return zalnoto$shattered;
    }
}
