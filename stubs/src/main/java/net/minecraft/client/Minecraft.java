// Stand-in for Minecraft's client: the game object, its tick and a frame drawn into an image.
package net.minecraft.client;

import java.awt.image.BufferedImage;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.particle.ParticleEngine;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.AtlasManager;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.event.TickEvent;

public class Minecraft {
    private static Minecraft instance;
    public LocalPlayer player;
    public ClientLevel level;
    public ClientPacketListener connection;
    public IntegratedServer singleplayerServer;
    public HitResult hitResult;
    public boolean paused;
    public boolean windowActive = true;
    /** The GUI-scaled window size and the pointer in the same units. */
    public final int width, height;
    public double mouseX, mouseY;
    public final Options options = new Options();
    public final Font font = new Font();
    public final Gui gui;
    public final ParticleEngine particleEngine = new ParticleEngine();
    /** The player renderers, with the layers that mods added at start-up. */
    public EntityRenderersEvent.AddLayers playerRenderers;
    public final KeyboardHandler keyboardHandler = new KeyboardHandler(this);
    private final AtlasManager atlasManager = new AtlasManager();

    public Minecraft(int width, int height) {
        instance = this;
        this.width = width;
        this.height = height;
        this.gui = new Gui(this);
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public ClientPacketListener getConnection() {
        return connection;
    }

    public IntegratedServer getSingleplayerServer() {
        return singleplayerServer;
    }

    public AtlasManager getAtlasManager() {
        return atlasManager;
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isWindowActive() {
        return windowActive;
    }

    /** The loop draws one frame a tick. */
    public int getFps() {
        // A fixed value, unlike the game, whose getFps reports the frame rate it measured.
        return 20;
    }

    public void tick() {
        Screen screen = gui.screen();
        if (screen != null) screen.tick();
        if (!paused) {
            if (level != null) level.tickEntities();
            particleEngine.tick();
        }
        // Only the Post tick event is posted here; Forge also posts a Pre event at the start of
        // the game's tick.
        TickEvent.ClientTickEvent.Post.BUS.post(new TickEvent.ClientTickEvent.Post());
    }

    public BufferedImage renderFrame() {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(image);
        // A world shows as a plain sky behind the GUI.
        graphics.fill(0, 0, width, height, level == null ? 0xFF000000 : 0xFF78A7FF);
        gui.render(graphics, (int) mouseX, (int) mouseY);
        return image;
    }
}
