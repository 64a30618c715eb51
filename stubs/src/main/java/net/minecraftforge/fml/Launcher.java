// Stand-in for Forge's loader and the game's main loop: constructs the @Mod class, posts the start-up events, opens
// the title screen, runs the client loop and saves the last frame.
package net.minecraftforge.fml;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.item.ItemModelResolver;
import net.minecraftforge.client.event.AddGuiOverlayLayersEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;

public final class Launcher {
    private Launcher() {
    }

    /** Usage: Launcher MOD_CLASS TICKS OUTPUT.png */
    public static void main(String[] args) throws Exception {
        Minecraft minecraft = start(args[0]);
        BufferedImage frame = run(minecraft, Integer.parseInt(args[1]));
        save(frame, new File(args[2]));
    }

    public static Minecraft start(String modClass) throws ReflectiveOperationException {
        Minecraft minecraft = new Minecraft(640, 360);
        Class.forName(modClass).getConstructor().newInstance();
        AddGuiOverlayLayersEvent.BUS.post(new AddGuiOverlayLayersEvent(minecraft.gui.layers));
        minecraft.playerRenderers = EntityRenderersEvent.AddLayers.BUS.post(
                new EntityRenderersEvent.AddLayers(new EntityRendererProvider.Context(new ItemModelResolver())));
        minecraft.gui.setScreen(new TitleScreen());
        return minecraft;
    }

    /** 20 ticks a second, a frame after each; answers the last frame. */
    public static BufferedImage run(Minecraft minecraft, int ticks) throws InterruptedException {
        BufferedImage frame = minecraft.renderFrame();
        for (int tick = 0; tick < ticks; tick++) {
            long next = System.nanoTime() + 50_000_000L;
            minecraft.tick();
            frame = minecraft.renderFrame();
            Thread.sleep(Math.max(0, (next - System.nanoTime()) / 1_000_000));
        }
        return frame;
    }

    public static void save(BufferedImage frame, File file) throws IOException {
        if (file.getParentFile() != null) file.getParentFile().mkdirs();
        ImageIO.write(frame, "png", file);
    }
}
