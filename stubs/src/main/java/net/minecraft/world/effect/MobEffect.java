// Stand-in for Minecraft's status effect: only its name.
package net.minecraft.world.effect;

import net.minecraft.network.chat.Component;

public class MobEffect {
    private final Component displayName;

    public MobEffect(String name) {
        displayName = Component.literal(name);
    }

    public Component getDisplayName() {
        return displayName;
    }
}
