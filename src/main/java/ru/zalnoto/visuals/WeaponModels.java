/*
 * Maps an item name to a weapon model name when the matching option is enabled, or returns null.
 */
package ru.zalnoto.visuals;

import java.util.Set;

public final class WeaponModels {
    private static final Set<String> MATERIALS = Set.of(
            "wooden", "stone", "copper", "iron", "golden", "diamond", "netherite");

    private WeaponModels() {
    }

    public static String resolve(String name, boolean swords, boolean instruments) {
        // Splits at the last underscore: iron_sword gives material iron and type sword; with no
        // underscore the material is empty and the type is the whole name.
        String material = name.substring(0, Math.max(0, name.lastIndexOf('_')));
        String type = name.substring(name.lastIndexOf('_') + 1);
        if (MATERIALS.contains(material)) {
            if (swords && type.equals("sword")
                    || instruments && (type.equals("axe") || type.equals("spear"))) return name;
        }
        // For example bow, with instruments on, gives emerald_bow.
        if (instruments && Set.of("bow", "crossbow", "mace", "trident").contains(name)) {
            return "emerald_" + name;
        }
        return null;
    }
}
