// Stand-in for Minecraft's client: a container slot at a position inside its screen.
package net.minecraft.world.inventory;

public class Slot {
    public final int x, y;
    public boolean active = true;

    public Slot(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public boolean isActive() {
        return active;
    }
}
