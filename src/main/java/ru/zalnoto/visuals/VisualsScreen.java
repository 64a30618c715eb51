/*
 * A tabbed, paginated settings menu that edits the shared Client.SETTINGS object in place. Each
 * call to init clears the entries list and refills it with label/action pairs for the current tab,
 * then lays them out two per row as buttons, or as plain text where the action is null. Each
 * button runs its action, saves the settings, and rebuilds the widgets if this screen is still
 * shown, so labels always show current values. The tab, page and voice-key capture flag are kept
 * in fields, so they survive those rebuilds.
 */
package ru.zalnoto.visuals;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.StringWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;

public final class VisualsScreen extends Screen {
   /**
    * Index 0–6 selecting a case in init; render and key handling also check it for tab 3 (heads)
    * and tab 5 (voice).
    */
   private int tab = 0;
   /**
    * Zero-based page within the current tab's entries; init clamps it after every rebuild.
    */
   private int page = 0;
   /**
    * Set only by the profile actions on tab 4. It stays until another profile action replaces it
    * and is shown in the footer on every tab except 5.
    */
   private String status = "";
   /**
    * While true on tab 5, captureVoiceKey consumes key presses. Switching tabs clears it.
    */
   private boolean choosingVoiceKey;
   /**
    * The player list used in the last tab-5 build; tick compares it with the live list.
    */
   private List<String> connectedPlayers = List.of();
   private final List<Entry> entries = new ArrayList<>();

   public VisualsScreen() {
      super(Component.literal("ZalnoTo Visuals"));
   }

   // Adds a toggle for a public boolean field of Settings, looked up by name.
   private void flag(String label, String field) {
      try {
         // getField finds only public fields, and getBoolean throws if the field is not a boolean.
         // A wrong name therefore fails during init with the field name as the message.
         Field f = Settings.class.getField(field);
         boolean value = f.getBoolean(Client.SETTINGS);
         // The label uses the value read at build time; the rebuild after each click refreshes it.
         this.entries.add(new Entry(label + ": " + (value ? "ВКЛ" : "ВЫКЛ"), () -> {
            try {
               // Reads the live value instead of the captured one, so the toggle is correct even
               // if the setting changed since the label was built.
               f.setBoolean(Client.SETTINGS, !f.getBoolean(Client.SETTINGS));
            } catch (Exception toggleError) {
               throw new IllegalStateException(toggleError);
            }
         }));
      } catch (Exception lookupError) {
         throw new IllegalStateException(field, lookupError);
      }
   }

   private void entry(String text, Runnable action) {
      this.entries.add(new Entry(text, action));
   }

   private void button(String text, int x, int y, int width, Runnable action) {
      this.button(text, x, y, width, false, action);
   }

   private void button(String text, int x, int y, int width, boolean selected, Runnable action) {
      // Order matters: action, then save, then rebuild. If the action opened another screen or
      // closed this one, the rebuild is skipped.
      this.addRenderableWidget(new StarkButton(text, x, y, width, selected, button -> {
         action.run();
         Client.SETTINGS.save();
         if (this.minecraft.gui.screen() == this) {
            this.rebuildWidgets();
         }
      }));
   }

   private int panelWidth() {
      // Caps the panel at 470 wide and leaves an 8px margin on narrow windows; a 400-wide window
      // gives 384.
      return Math.min(470, this.width - 16);
   }

   private int panelHeight() {
      return Math.min(280, this.height - 16);
   }

   protected void init() {
      Settings s = Client.SETTINGS;
      this.entries.clear();
      switch (this.tab) {
         case 0:
            this.flag("Подсветка ячеек", "inventoryHighlight");
            this.flag("Информация HUD", "hud");
            this.flag("Прочность брони", "armor");
            this.flag("Свои зелья", "effects");
            // Steps by 0.1 from 0.6 and wraps back to 0.6 once the scale reaches 1.5 or more.
            this.entry("Масштаб HUD: " + Math.round(s.hudScale * 100.0F) + "%", () -> s.hudScale = s.hudScale >= 1.5F ? 0.6F : s.hudScale + 0.1F);
            this.entry(
               "Крепление: " + new String[]{"слева сверху", "справа сверху", "слева снизу", "справа снизу"}[s.corner], () -> s.corner = (s.corner + 1) % 4
            );
            break;
         case 1:
            // Cycles through 7 sky indices, each used to index WorldVisuals.SKIES for its label.
            this.entry("Небо: " + WorldVisuals.SKIES[s.sky], () -> s.sky = (s.sky + 1) % 7);
            this.entry("Сияние: " + new String[]{"лёгкое", "обычное", "детальное"}[s.auroraQuality], () -> s.auroraQuality = (s.auroraQuality + 1) % 3);
            // Cycles 0.5, 0.75 … 3.0; at 3.0 or more it wraps to 0.5.
            this.entry("Яркость сияния: " + Math.round(s.auroraBrightness * 100.0F) + "%", () -> s.auroraBrightness = s.auroraBrightness >= 3.0F ? 0.5F : s.auroraBrightness + 0.25F);
            // From 1.75 the next value is 2.0, which is at least 1.9, so the click after that
            // wraps to 0.25. The maximum is 200%.
            this.entry("Скорость сияния: " + Math.round(s.auroraSpeed * 100.0F) + "%", () -> s.auroraSpeed = s.auroraSpeed >= 1.9F ? 0.25F : s.auroraSpeed + 0.25F);
            this.flag("Физика дропа", "itemPhysics");
            // Opening another screen makes the button handler skip this screen's rebuild.
            this.entry("Громкость категорий Minecraft", () -> this.minecraft.gui.setScreen(new SoundScreen()));
            break;
         case 2:
            this.entry("Частицы мира: " + new String[]{"Нет", "Искры", "Лепестки", "Пепел"}[s.particles], () -> s.particles = (s.particles + 1) % 4);
            this.entry("Искры: " + new String[]{"Физические", "Звёзды", "Осколки"}[s.hitStyle], () -> s.hitStyle = (s.hitStyle + 1) % 3);
            this.entry("Смерть: " + new String[]{"Разлёт", "Вихрь", "Волна", "Конфетти"}[s.killStyle], () -> s.killStyle = (s.killStyle + 1) % 4);
            this.flag("Частицы видимых попаданий", "hitParticles");
            this.flag("Кристаллический разлёт", "killEffect");
            this.flag("Круг своего прыжка", "jumpCircle");
            this.flag("След за собой", "trails");
            this.flag("След своих элитр", "slipstream");
            this.flag("Мечи ZalnoTo", "customSwords");
            this.flag("Оружие ZalnoTo", "customWeapons");
            this.entry(
               "Детализация частиц: " + new String[]{"лёгкая", "обычная", "высокая"}[s.particleQuality], () -> s.particleQuality = (s.particleQuality + 1) % 3
            );
            // Runs 0.5 → 0.75 → 1.0 → 1.25 → 1.5; since 1.5 ≥ 1.4, the next click gives 0.5.
            this.entry("Сила эффектов: " + Math.round(s.particleStrength * 100.0F) + "%", () -> s.particleStrength = s.particleStrength >= 1.4F ? 0.5F : s.particleStrength + 0.25F);
            // Runs 1.0 to 4.0 in quarter steps, then wraps to 1.0.
            this.entry("Размер частиц: " + Math.round(s.particleScale * 100.0F) + "%", () -> s.particleScale = s.particleScale >= 4.0F ? 1.0F : s.particleScale + 0.25F);
            this.entry("Круг прыжка: " + new String[]{"Волна", "Разряд", "Двойной"}[s.jumpStyle], () -> s.jumpStyle = (s.jumpStyle + 1) % 3);
            this.entry("След: " + new String[]{"Плазма", "Аврора", "Кристаллы"}[s.trailStyle], () -> s.trailStyle = (s.trailStyle + 1) % 3);
            this.flag("Прицел", "crosshair");
            this.entry(
               "Форма: " + new String[]{"Крест", "Точка", "Квадрат", "Кольцо", "Углы", "Свой"}[s.crosshairStyle],
               () -> s.crosshairStyle = (s.crosshairStyle + 1) % 6
            );
            // Counts up by one to 16, then wraps to 2.
            this.entry("Размер: " + s.crosshairSize, () -> s.crosshairSize = s.crosshairSize >= 16 ? 2 : s.crosshairSize + 1);
            this.entry("Нарисовать прицел", () -> this.minecraft.gui.setScreen(new CrosshairEditor()));
            // Cycles the gap through 0–8.
            this.entry("Отступ: " + s.crosshairGap, () -> s.crosshairGap = (s.crosshairGap + 1) % 9);
            break;
         case 3:
            this.flag("Панель команды", "team");
            // The check mark shows the head matching selectedHead; selection itself is left to
            // Client.selectHead.
            this.entry("[G] Голова ZalnoTo" + (s.selectedHead == 0 ? " ✓" : ""), () -> Client.selectHead(0));
            this.entry("[J] Голова Ивана" + (s.selectedHead == 1 ? " ✓" : ""), () -> Client.selectHead(1));
            this.entry("[K] Голова Kestrel" + (s.selectedHead == 2 ? " ✓" : ""), () -> Client.selectHead(2));
            this.entry("Обновить PNG голов", Theme::reloadHeads);
            this.flag("Корона", "crown");
            this.flag("Крылья ZalnoTo", "wings");
            this.flag("Рюкзак", "backpack");
            this.flag("3D-спутник команды", "pet");
            this.entry("Облик спутника: " + s.companionStyle.label, () -> s.companionStyle = s.companionStyle.next());
            break;
         case 4:
            // Stored as 0–2 and shown as 1–3.
            this.entry("Профиль: " + (s.profile + 1), () -> s.profile = (s.profile + 1) % 3);
            this.entry("Сохранить профиль", () -> {
               s.saveProfile();
               this.status = "Профиль сохранён";
            });
            // loadProfile's boolean result picks which status message is shown.
            this.entry("Загрузить профиль", () -> this.status = s.loadProfile() ? "Профиль загружен" : "Профиль пока не сохранён");
            // Presets set only the fields listed; all other settings keep their values.
            this.entry("Пресет: Северное сияние", () -> {
               s.sky = 6;
               s.particles = 0;
               s.auroraBrightness = 1.5F;
            });
            this.entry("Пресет: Изумруд", () -> {
               s.sky = 1;
               s.particles = 1;
               s.trails = true;
            });
            this.entry("Пресет: Космос", () -> {
               s.sky = 4;
               s.particles = 1;
               s.trails = false;
            });
            this.entry("Пресет: Спокойный", () -> {
               s.sky = 0;
               s.particles = 0;
               s.trails = false;
               s.hitParticles = false;
               s.killEffect = false;
            });
            break;
         case 5:
            // Turning voice off also releases push-to-talk, so transmission cannot stay held.
            this.entry("Голос: " + (s.proximityVoice ? "ВКЛ" : "ВЫКЛ"), () -> {
               s.proximityVoice = !s.proximityVoice;
               if (!s.proximityVoice) {
                  VoiceChat.setPtt(false);
               }
            });
            // Lowers the volume by 0.1 and floors it at 0. Once it drops below 0.05 (for example
            // 0.1 → 0.0), the next click jumps back to 1.0.
            this.entry("Громкость голоса: " + Math.round(s.voiceVolume * 100.0F) + "%", () -> s.voiceVolume = s.voiceVolume < 0.05F ? 1.0F : Math.max(0.0F, s.voiceVolume - 0.1F));
            this.flag("Шумоподавление", "noiseSuppression");
            this.entry("Режим: " + (s.voiceActivation ? "Голос" : "Удержание клавиши"), () -> {
               // Releases push-to-talk before switching modes, so a held key state does not carry
               // into the other mode.
               VoiceChat.setPtt(false);
               s.voiceActivation = !s.voiceActivation;
            });
            // The same button starts and cancels key capture; the label shows which state is
            // active.
            this.entry(this.choosingVoiceKey ? "Нажми клавишу • клик для отмены" : "Клавиша разговора: " + s.voiceKeyName(), () -> this.choosingVoiceKey = !this.choosingVoiceKey);
            if (s.voiceActivation) {
               // Cycles 150 → 300 → 500 → 800 → 1250 → 150; any other stored value resets to 150.
               this.entry("Порог микрофона: " + s.voiceThreshold, () -> s.voiceThreshold = switch (s.voiceThreshold) {
                  case 150 -> 300;
                  case 300 -> 500;
                  case 500 -> 800;
                  case 800 -> 1250;
                  default -> 150;
               });
            }

            this.entry("Голосовые группы", () -> this.minecraft.gui.setScreen(new VoiceGroupScreen(this)));
            this.connectedPlayers = SocialClient.playerNames();
            // A null action makes the layout loop draw a StringWidget instead of a button.
            this.entry("Игроки с ZalnoTo (" + this.connectedPlayers.size() + ")", null);

            for (String player : this.connectedPlayers) {
               this.entry(player, null);
            }
            break;
         case 6:
            // One entry per VisualColor constant, each opening a ColorScreen for that color.
            for (VisualColor color : VisualColor.values()) {
               this.entry(color.label, () -> this.minecraft.gui.setScreen(new ColorScreen(this, color)));
            }
      }

      int w = this.panelWidth();
      int h = this.panelHeight();
      int x = (this.width - w) / 2;
      int y = (this.height - h) / 2;
      String[] tabs = new String[]{"HUD", "Мир", "Эффекты", "Головы", "Профили", "Связь", "Цвета"};
      // With w = 470, (470 − 20) / 7 = 64, giving 62-wide tab buttons with 2px gaps.
      int tabWidth = (w - 20) / tabs.length;

      for (int i = 0; i < tabs.length; i++) {
         int index = i;
         // Selecting a tab resets the page and cancels key capture; button() then rebuilds.
         this.button(tabs[i], x + 10 + i * tabWidth, y + 35, tabWidth - 2, this.tab == i, () -> {
            this.tab = index;
            this.page = 0;
            this.choosingVoiceKey = false;
         });
      }

      // Rows are the space left after the header and footer divided by the 23px row pitch, at
      // least one, times two columns. With h = 280, 168 / 23 = 7 rows, so 14 entries per page.
      int pageSize = Math.max(1, (h - 112) / 23) * 2;
      // Ceiling division; an empty list still counts as one page.
      int pages = Math.max(1, (this.entries.size() + pageSize - 1) / pageSize);
      // Pulls the page back into range when a tab has fewer entries than before, for example after
      // the threshold row disappears or the player list shrinks.
      this.page = Math.clamp(this.page, 0, pages - 1);
      // Two columns share the width minus margins and a 4px gap.
      int cw = (w - 24) / 2;
      int start = this.page * pageSize;

      for (int slot = 0; slot < pageSize && start + slot < this.entries.size(); slot++) {
         Entry entry = this.entries.get(start + slot);
         // Even slots go in the left column and odd slots in the right; each pair moves down 23px.
         int cx = x + 10 + slot % 2 * (cw + 4);
         int cy = y + 65 + slot / 2 * 23;
         if (entry.action() == null) {
            this.addRenderableOnly(new StringWidget(cx, cy, cw, 20, Component.literal(entry.text()), this.font));
         } else {
            this.button(entry.text(), cx, cy, cw, entry.action());
         }
      }

      this.button("←", x + 10, y + h - 35, 30, () -> this.page = Math.max(0, this.page - 1));
      // pages is captured from this build; the rebuild after each click recomputes it.
      this.button("→", x + 44, y + h - 35, 30, () -> this.page = Math.min(pages - 1, this.page + 1));
      this.button("Готово", x + w - 90, y + h - 35, 80, this::onClose);
   }

   @Override
   public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
      // The default background is drawn only when no world is loaded, so in game the world stays
      // visible behind the panel.
      if (this.minecraft.level == null) {
         super.extractBackground(graphics, mouseX, mouseY, partialTick);
      }
   }

   @Override
   public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
      int w = this.panelWidth();
      int h = this.panelHeight();
      int x = (this.width - w) / 2;
      int y = (this.height - h) / 2;
      Theme.starkPanel(graphics, x, y, w, h);
      Theme.text(graphics, "ZALNOTO  /  ВИЗУАЛЬНЫЕ СИСТЕМЫ", x + 12, y + 12, VisualColor.MENU_TEXT.argb());
      // On tab 5 the footer shows social status, plus voice status when voice is on, trimmed to w
      // − 100 pixels. Other tabs show the status message, or a hotkey hint on tab 3 when it is
      // empty.
      String line = this.tab == 5
         ? this.font.plainSubstrByWidth(SocialClient.status() + (Client.SETTINGS.proximityVoice ? " • " + VoiceChat.status() : ""), w - 100)
         : (this.status.isEmpty() ? (this.tab == 3 ? "G / J / K — головы" : "") : this.status);
      Theme.text(graphics, line, x + 84, y + h - 28, VisualColor.MENU_TEXT.argb());
      if (this.tab == 3) {
         // The three heads sit 20px apart near the panel's top-right corner.
         String[] heads = new String[]{"zalnoto", "ivan1111", "kestrel"};

         for (int index = 0; index < heads.length; index++) {
            Theme.head(graphics, heads[index], x + w - 68 + index * 20, y + 8);
         }
      }

      // Called last so the widgets are drawn over the panel and text.
      super.extractRenderState(graphics, mouseX, mouseY, partialTick);
   }

   /**
    * While capturing on tab 5, every key is consumed. Invalid keys leave capture active; a valid
    * key releases push-to-talk, stores and saves the key, ends capture and rebuilds.
    */
   public boolean captureVoiceKey(KeyEvent event) {
      if (this.tab == 5 && this.choosingVoiceKey) {
         if (Settings.validVoiceKey(event.key())) {
            Settings settings = Client.SETTINGS;
            VoiceChat.setPtt(false);
            settings.voiceKey = event.key();
            settings.save();
            this.choosingVoiceKey = false;
            this.rebuildWidgets();
         }

         return true;
      } else {
         return false;
      }
   }

   @Override
   public boolean keyPressed(KeyEvent event) {
      // The menu key closes the menu as well as opening it.
      if (event.key() == Client.menuKey()) {
         this.onClose();
         return true;
      } else {
         // Head hotkeys select one of the three heads.
         int head = event.key() == 10 ? 0 : (event.key() == 13 ? 1 : (event.key() == 14 ? 2 : -1));
         if (head >= 0) {
            Client.selectHead(head);
            // Rebuilds so the check marks on tab 3 move to the new head.
            this.rebuildWidgets();
            return true;
         } else {
            return super.keyPressed(event);
         }
      }
   }

   public void tick() {
      // Rebuilds tab 5 only when the live player list differs (order-sensitive) from the one last
      // shown, and not during key capture.
      if (this.tab == 5 && !this.choosingVoiceKey && !this.connectedPlayers.equals(SocialClient.playerNames())) {
         this.rebuildWidgets();
      }
   }

   @Override
   public boolean isPauseScreen() {
      // Returning false keeps the game running while the menu is open.
      return false;
   }

   /**
    * A null action marks a text-only row.
    */
   private record Entry(String text, Runnable action) {
   }
}
