/*
 * Holds a selection as a 4-bit flag set plus a head index. The constructor rejects other bits and
 * heads outside 0..2.
 */
package ru.zalnoto.visuals;

/** Cosmetic selection: a set of flag bits and the chosen companion head. */
public record CosmeticState(int flags, int head) {
    public static final int CROWN = 0x01;
    public static final int BACKPACK = 0x02;
    public static final int WINGS = 0x04;
    public static final int PET = 0x08;
    public static final CosmeticState NONE = new CosmeticState(0, 0);

    public CosmeticState {
        if ((flags & ~0x0F) != 0 || head < 0 || head > 2) {
            throw new IllegalArgumentException("Invalid cosmetic selection");
        }
    }

    /**
     * Maps render slots to flags: slots 2 and 3 share WINGS, and unknown slots give 0 and
     * therefore false.
     */
    public boolean active(int slot) {
        int flag = switch (slot) {
            case 0 -> CROWN;
            case 1 -> BACKPACK;
            case 2, 3 -> WINGS;
            case 4 -> PET;
            default -> 0;
        };
        return (flags & flag) != 0;
    }
}
