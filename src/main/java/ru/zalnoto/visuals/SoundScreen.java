/*
 * Shows one button per sound source with its volume percentage. Each click lowers the volume by
 * 10%, wraps from near zero back to 100%, saves the options and rebuilds the widgets so the labels
 * refresh. Labels are matched to sources by enum order. Closing returns to VisualsScreen, and the
 * game is not paused.
 */
package ru.zalnoto.visuals;

import net.minecraft.client.OptionInstance;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;

public final class SoundScreen extends Screen {
   public SoundScreen() {
      super(Component.literal("Звуковой контроллер"));
   }

   protected void init() {
      // Centres the grid vertically but never starts above y 38.
      int y = Math.max(38, this.height / 2 - 65);
      int index = 0;
      String[] labels = new String[]{"Общая", "Музыка", "Пластинки", "Погода", "Блоки", "Враждебные", "Мирные", "Игроки", "Окружение", "Голос"};

      for (SoundSource source : SoundSource.values()) {
         // Sources beyond the ten labels fall back to getName().
         int current = index++;
         this.addRenderableWidget(Button.builder(
            Component.literal((current < labels.length ? labels[current] : source.getName()) + ": " + Math.round(this.minecraft.options.getSoundSourceVolume(source) * 100.0F) + "%"),
            button -> {
               OptionInstance<Double> option = this.minecraft.options.getSoundSourceOptionInstance(source);
               double value = option.get();
               // From 0.05 a click clamps to 0; from 0 the next click goes to 1.0, because any
               // value below 0.01 wraps.
               option.set(value < 0.01D ? 1.0D : Math.max(0.0D, value - 0.1D));
               this.minecraft.options.save();
               this.rebuildWidgets();
            }
         ).bounds(this.width / 2 - 144 + current % 2 * 146, y + current / 2 * 23, 142, 20).build());
      }

      // Below the last row of source buttons: at 130 under five rows (5 × 23 = 115), lower under a sixth.
      this.addRenderableWidget(Button.builder(Component.literal("Назад"), button -> this.onClose())
         .bounds(this.width / 2 - 60, y + Math.max(130, (index + 1) / 2 * 23 + 7), 120, 20).build());
   }

   public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float delta) {
      // The panel top is clamped to 4 so it stays on screen on short windows.
      Theme.panel(graphics, this.width / 2 - 154, Math.max(4, this.height / 2 - 104), 308, 210);
      Theme.text(graphics, "ZALNOTO / SOUND", this.width / 2 - 142, Math.max(14, this.height / 2 - 90), Theme.GREEN);
      super.extractRenderState(graphics, mouseX, mouseY, delta);
   }

   public void onClose() {
      this.minecraft.gui.setScreen(new VisualsScreen());
   }

   public boolean isPauseScreen() {
      return false;
   }
}
