// Stand-in for Minecraft's dimension type: only which sky it shows.
package net.minecraft.world.level.dimension;

public record DimensionType(Skybox skybox) {
    public static final DimensionType OVERWORLD = new DimensionType(Skybox.OVERWORLD);
    public static final DimensionType NETHER = new DimensionType(Skybox.NONE);
    public static final DimensionType END = new DimensionType(Skybox.END);

    public enum Skybox { NONE, OVERWORLD, END }
}
