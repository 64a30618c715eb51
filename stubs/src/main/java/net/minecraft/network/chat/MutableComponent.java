// Stand-in for Minecraft's client: a plain text component.
package net.minecraft.network.chat;

public final class MutableComponent implements Component {
    private final String text;

    MutableComponent(String text) {
        this.text = text;
    }

    @Override
    public String getString() {
        return text;
    }

    @Override
    public String toString() {
        return text;
    }
}
