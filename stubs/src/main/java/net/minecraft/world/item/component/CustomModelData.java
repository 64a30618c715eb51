// Stand-in for Minecraft's custom model data component.
package net.minecraft.world.item.component;

import java.util.List;

public record CustomModelData(List<Float> floats, List<Boolean> flags, List<String> strings, List<Integer> colors) {
    public static final CustomModelData EMPTY = new CustomModelData(List.of(), List.of(), List.of(), List.of());

    public CustomModelData {
        floats = List.copyOf(floats);
        flags = List.copyOf(flags);
        strings = List.copyOf(strings);
        colors = List.copyOf(colors);
    }

    /** The colour at index, or null when there is none. */
    public Integer getColor(int index) {
        return index >= 0 && index < colors.size() ? colors.get(index) : null;
    }
}
