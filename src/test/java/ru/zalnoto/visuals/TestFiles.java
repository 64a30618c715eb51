package ru.zalnoto.visuals;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.stream.Stream;
import javax.imageio.ImageIO;

import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraftforge.fml.Launcher;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

import ru.zalnoto.visuals.mixin.KeyboardMixin;

/** Test helper: each test JVM runs in target/run; this empties its settings folder. */
final class TestFiles {
    private TestFiles() {
    }

    static void freshSettings() {
        delete(Settings.DIR);
    }

    /** The game as the launcher starts it, with fresh settings. */
    static Minecraft start() throws ReflectiveOperationException {
        freshSettings();
        return Launcher.start(ZalnoToVisuals.class.getName());
    }

    /** A new level with the local player in it, and no screen open. */
    static LocalPlayer enterWorld(Minecraft minecraft) {
        minecraft.level = new ClientLevel();
        minecraft.player = new LocalPlayer(minecraft.level, "Steve", UUID.randomUUID());
        minecraft.level.addEntity(minecraft.player);
        minecraft.gui.setScreen(null);
        return minecraft.player;
    }

    /** A key as the game handles it: KeyboardMixin's handler first, at the head of KeyboardHandler.keyPress. */
    static void key(Minecraft minecraft, int action, int key) {
        try {
            KeyboardMixin mixin = new KeyboardMixin() {};
            var shadow = KeyboardMixin.class.getDeclaredField("minecraft");
            shadow.setAccessible(true);
            shadow.set(mixin, minecraft);
            var handler = KeyboardMixin.class.getDeclaredMethod("zalnoto$voiceKey", long.class, int.class, KeyEvent.class, CallbackInfo.class);
            handler.setAccessible(true);
            CallbackInfo callback = new CallbackInfo("keyPress", true);
            handler.invoke(mixin, 1L, action, new KeyEvent(key, 0, 0), callback);
            if (!callback.isCancelled()) minecraft.keyboardHandler.keyPress(1L, action, new KeyEvent(key, 0, 0));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Clicks the open screen's first widget whose label starts with the given text. */
    static void click(Minecraft minecraft, String label) {
        var screen = minecraft.gui.screen();
        AbstractWidget widget = screen.children().stream().filter(w -> w.getMessage().getString().startsWith(label))
                .findFirst().orElseThrow(() -> new AssertionError(label));
        screen.mouseClicked(new MouseButtonEvent(widget.getX() + 1, widget.getY() + 1, 0), false);
    }

    /** A plain red 8x8 face in the settings heads folder, as a player puts one there. */
    static void redFace(String name) throws IOException {
        var face = new BufferedImage(8, 8, BufferedImage.TYPE_INT_ARGB);
        for (int i = 0; i < 64; i++) face.setRGB(i % 8, i / 8, 0xFFFF0000);
        Files.createDirectories(Settings.DIR.resolve("heads"));
        ImageIO.write(face, "png", Settings.DIR.resolve("heads/" + name + ".png").toFile());
    }

    static void delete(Path dir) {
        if (!Files.exists(dir)) return;
        try (Stream<Path> files = Files.walk(dir)) {
            files.sorted(Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
