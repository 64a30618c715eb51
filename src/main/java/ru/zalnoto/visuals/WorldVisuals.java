/*
 * Holds the sky presets and recolours the overworld sky from the chosen preset or a colour
 * override.
 */
package ru.zalnoto.visuals;

import net.minecraft.client.renderer.state.level.SkyRenderState;
import net.minecraft.world.level.dimension.DimensionType;

import org.joml.Vector3f;

public final class WorldVisuals {
    /**
     * Display names indexed by preset number, matching the cases in skyColor.
     */
    public static final String[] SKIES = {
            "Ваниль", "Изумруд", "Бирюза", "Закат", "Космос", "Пустота", "Северное сияние"
    };

    /**
     * time is not used; preset 0 and unknown presets get the default colour.
     */
    public static int skyColor(int preset, double time) {
        return switch (preset) {
            case 1 -> 0x164C35;
            case 2 -> 0x136F79;
            case 3 -> 0x9A546E;
            case 4 -> 0x100F32;
            case 5 -> 0x020607;
            case 6 -> 0x040C19;
            default -> 0x78A7FF;
        };
    }

    public static void sky(SkyRenderState state) {
        int override = VisualColor.SKY.override();
        // A negative override means none; with preset 0 and no override the sky is left as it is.
        if (Client.SETTINGS.sky == 0 && override < 0) return;
        if (state.skybox != DimensionType.Skybox.OVERWORLD) return;
        int packed = override >= 0 ? override : skyColor(Client.SETTINGS.sky, 0);
        // Unpacks 0xRRGGBB into floats from 0 to 1, for example 0xFF8000 gives 1, about 0.5 and 0.
        state.skyColor = new Vector3f(((packed >> 16) & 255) / 255f, ((packed >> 8) & 255) / 255f,
                (packed & 255) / 255f);
    }
}
