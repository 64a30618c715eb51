/*
 * Named colour slots, each with a display label and a default RGB. The live value comes from
 * Client.SETTINGS.colors, keyed by the constant's name, and falls back to the default.
 */
package ru.zalnoto.visuals;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.CustomModelData;

public enum VisualColor {
	MENU("Рамка и фон меню", 0x48D8FF),
	MENU_TEXT("Текст меню", 0x8FDBFF),
	HUD("Панель HUD", 0x48D8FF),
	HUD_TEXT("Текст HUD", 0x8FDBFF),
	ARMOR("Индикатор брони", 0x48D8FF),
	POTIONS("Индикатор зелий", 0x48D8FF),
	TEAM("Панель команды", 0x48D8FF),
	VOICE("Индикатор голоса", 0x48D8FF),
	CROSSHAIR("Прицел", 0x65F59A),
	INVENTORY("Ячейки инвентаря", 0x65F59A),
	SKY("Небо", 0x136F79),
	AURORA("Северное сияние", 0x65F59A),
	AMBIENT("Частицы мира", 0xB8FF99),
	IMPACT("Частицы попадания", 0xB8FF99),
	DEATH("Эффект смерти", 0xB8FF99),
	JUMP("Круг прыжка", 0xB8FF99),
	TRAIL("След за игроком", 0xB8FF99),
	SLIPSTREAM("След элитр", 0xB8FF99),
	SWORDS("Мечи", 0xFFFFFF),
	WEAPONS("Другое оружие", 0xFFFFFF),
	CROWN("Корона", 0xFFFFFF),
	BACKPACK("Рюкзак", 0xFFFFFF),
	WINGS("Крылья", 0xFFFFFF),
	PET("3D-спутник", 0xFFFFFF);

	final String label;
	final int defaultRgb;

	VisualColor(String label, int defaultRgb) {
		this.label = label;
		this.defaultRgb = defaultRgb;
	}

	/**
	 * Yields -1 when no colour is stored for this slot.
	 */
	public int override() {
		return Client.SETTINGS.colors.getOrDefault(name(), -1);
	}

	public int rgb() {
		return Client.SETTINGS.colors.getOrDefault(name(), defaultRgb);
	}

	public int argb() {
		return withAlpha(0xFF);
	}

	/**
	 * Puts alpha in the top byte over rgb(), e.g. withAlpha(120) on 0x48D8FF gives 0x7848D8FF.
	 * alpha is expected in 0..255.
	 */
	public int withAlpha(int alpha) {
		return (alpha << 24) | rgb();
	}

	/**
	 * Keeps the stack's floats, flags and strings (or those of EMPTY) and replaces the colours
	 * with the single tint. The result is returned, not set on the stack.
	 */
	public static CustomModelData itemTint(ItemStack stack, int tint) {
		CustomModelData data = stack.getOrDefault(DataComponents.CUSTOM_MODEL_DATA, CustomModelData.EMPTY);
		return new CustomModelData(data.floats(), data.flags(), data.strings(), List.of(tint));
	}
}
