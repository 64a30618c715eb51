package ru.zalnoto.visuals.mixin;

import net.minecraft.client.KeyboardHandler;
import net.minecraft.client.Minecraft;
import net.minecraft.client.input.KeyEvent;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import ru.zalnoto.visuals.Client;

/**
 * Push-to-talk and the voice key capture see every key first; a key they take goes no further.
 */
@Mixin(value = KeyboardHandler.class, remap = false)
public abstract class KeyboardMixin {
    @Shadow @Final private Minecraft minecraft;

    @Inject(method = "keyPress", at = @At("HEAD"), cancellable = true)
    private void zalnoto$voiceKey(long window, int action, KeyEvent event, CallbackInfo callback) {
        if (Client.handleVoiceInput(this.minecraft, action, event)) {
            callback.cancel();
        }
    }
}
