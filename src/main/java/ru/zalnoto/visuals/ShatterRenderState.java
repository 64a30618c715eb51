package ru.zalnoto.visuals;

/**
 * A living entity's render state that can be marked as shattered, so its body is not drawn while
 * the kill shatter plays. LivingRenderStateMixin adds it to every LivingEntityRenderState.
 */
public interface ShatterRenderState {
    void zalnoto$setShattered(boolean value);

    boolean zalnoto$isShattered();
}
