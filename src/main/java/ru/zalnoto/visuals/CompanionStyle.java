/*
 * Companion accessory styles with display labels, cycled in declaration order.
 */
package ru.zalnoto.visuals;

enum CompanionStyle {
	NORMAL("Обычный"),
	ANGEL("Ангел"),
	DEMON("Демон"),
	KING("Король");

	final String label;

	CompanionStyle(String label) {
		this.label = label;
	}

	CompanionStyle next() {
		// Wraps from KING back to NORMAL.
		return values()[(ordinal() + 1) % values().length];
	}
}
