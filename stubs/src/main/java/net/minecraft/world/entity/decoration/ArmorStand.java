// Stand-in for Minecraft's armor stand; its client flags live in the entity data.
package net.minecraft.world.entity.decoration;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public class ArmorStand extends LivingEntity {
    /** Bits: 0x08 no base plate, 0x10 marker. */
    public static final EntityDataAccessor<Byte> DATA_CLIENT_FLAGS = new EntityDataAccessor<>(15, (byte) 0);

    public ArmorStand(Level level, double x, double y, double z) {
        super(level, 0.5F, 1.975F);
        setPos(x, y, z);
    }

    public void setNoBasePlate(boolean noBasePlate) {
        byte flags = getEntityData().get(DATA_CLIENT_FLAGS);
        getEntityData().set(DATA_CLIENT_FLAGS, (byte) (noBasePlate ? flags | 0x08 : flags & ~0x08));
    }
}
