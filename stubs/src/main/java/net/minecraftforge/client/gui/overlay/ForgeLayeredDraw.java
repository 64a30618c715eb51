// Stand-in for Forge: the HUD's named layers, each drawn while all of its conditions hold.
package net.minecraftforge.client.gui.overlay;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.resources.Identifier;

public final class ForgeLayeredDraw {
    public static final Identifier PRE_SLEEP_STACK = Identifier.withDefaultNamespace("pre_sleep");
    public static final Identifier CROSSHAIR = Identifier.withDefaultNamespace("crosshair");
    private final List<Entry> layers = new ArrayList<>();

    public void add(Identifier stack, Identifier id, Layer layer) {
        layers.add(new Entry(stack, id, layer, new ArrayList<>()));
    }

    /** Mods' layers go on the pre-sleep stack, above the game's. */
    public void addWithCondition(Identifier id, Layer layer, BooleanSupplier condition) {
        add(PRE_SLEEP_STACK, id, layer);
        layers.getLast().conditions().add(condition);
    }

    public void addConditionTo(Identifier stack, Identifier id, BooleanSupplier condition) {
        for (Entry entry : layers) if (entry.stack().equals(stack) && entry.id().equals(id)) entry.conditions().add(condition);
    }

    public void render(GuiGraphicsExtractor graphics, DeltaTracker delta) {
        for (Entry entry : layers) {
            if (entry.conditions().stream().allMatch(BooleanSupplier::getAsBoolean)) entry.layer().render(graphics, delta);
        }
    }

    public interface Layer {
        void render(GuiGraphicsExtractor graphics, DeltaTracker delta);
    }

    private record Entry(Identifier stack, Identifier id, Layer layer, List<BooleanSupplier> conditions) {
    }
}
