// Stand-in for Minecraft's client: a key with its USB HID usage code.
package net.minecraft.client.input;

public record KeyEvent(int key, int scancode, int modifiers) {
}
