// Stand-in for Minecraft's world: a floor, optional solid boxes, one light value, a dimension type.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.phys.AABB;

public abstract class Level {
    private double floorY = -64.0;
    private final List<AABB> solids = new ArrayList<>();
    private int packedLight = 0xF00000;
    private DimensionType dimensionType = DimensionType.OVERWORLD;

    /** Nothing moving through collideBoundingBox goes below this y. */
    public double getFloorY() {
        return floorY;
    }

    public void setFloorY(double floorY) {
        this.floorY = floorY;
    }

    /** Solid boxes (walls): they stop moving boxes and block line of sight. */
    public void addSolid(AABB box) {
        solids.add(box);
    }

    public List<AABB> solids() {
        return Collections.unmodifiableList(solids);
    }

    /** Packed light (sky << 20 | block << 4) everywhere; default full daylight, no block light. */
    public int getPackedLight() {
        return packedLight;
    }

    public void setPackedLight(int packedLight) {
        this.packedLight = packedLight;
    }

    public DimensionType dimensionType() {
        return dimensionType;
    }

    public void setDimensionType(DimensionType dimensionType) {
        this.dimensionType = dimensionType;
    }
}
