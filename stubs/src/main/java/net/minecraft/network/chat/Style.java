// Stand-in for Minecraft's client: a text style (only the empty one is used).
package net.minecraft.network.chat;

public final class Style {
    public static final Style EMPTY = new Style();

    private Style() {
    }
}
