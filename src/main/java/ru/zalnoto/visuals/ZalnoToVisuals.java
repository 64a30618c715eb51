/*
 * Forge mod entry point; its constructor just runs Client.init().
 */
package ru.zalnoto.visuals;

import net.minecraftforge.fml.common.Mod;

@Mod("fixellevisuals")
public final class ZalnoToVisuals {
    public ZalnoToVisuals() {
        Client.init();
    }
}
