// Stand-in for Minecraft's client: the frame's partial tick, handed to GUI layers.
package net.minecraft.client;

public interface DeltaTracker {
    DeltaTracker ONE = () -> 1.0F;

    float getGameTimeDeltaPartialTick();
}
