// Stand-in for Minecraft's item owner: whoever holds a rendered item.
package net.minecraft.world.entity;

public interface ItemOwner {
    default LivingEntity asLivingEntity() {
        return null;
    }
}
