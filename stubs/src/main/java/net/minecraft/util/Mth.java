// Stand-in for Minecraft's math helpers: the constants and lerps the mod uses.
package net.minecraft.util;

public final class Mth {
    public static final float TWO_PI = (float) (Math.PI * 2.0);
    public static final float HALF_PI = (float) (Math.PI / 2.0);

    private Mth() {
    }

    public static float lerp(float delta, float start, float end) {
        return start + delta * (end - start);
    }

    public static double lerp(double delta, double start, double end) {
        return start + delta * (end - start);
    }
}
