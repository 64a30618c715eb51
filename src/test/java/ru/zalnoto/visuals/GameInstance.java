/*
 * Runs one scripted game client as its own process so that tests can drive several clients at
 * once. It builds a level holding the local player and a second player placed 3 blocks along x,
 * and points the connection at the given server. It then loops about every 50 ms. Each pass runs
 * the stdin commands queued by a daemon reader thread, ticks the game and renders a frame. It then
 * prints a "key: value" line for any of status, group, sees, screen, voice or hud whose text
 * differs from the last one printed. When stdin ends, the reader thread calls System.exit, which
 * stops the process.
 */
package ru.zalnoto.visuals;

import static java.nio.charset.StandardCharsets.UTF_8;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.stream.Collectors;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.Connection;
import net.minecraftforge.fml.Launcher;

/**
 * A game in a JVM of its own (see GameProcess). Args: NAME OTHER_NAME SERVER_IP (port 25565); UUIDs from the names.
 * Stdin: key CODE [ACTION] | click LABEL_PREFIX | type TEXT | move X Y Z | leave.
 * Stdout: "key: value" when a value changes (hud: the texts of the frame drawn each tick).
 */
public final class GameInstance {
    public static void main(String[] args) throws Exception {
        Minecraft mc = Launcher.start(ZalnoToVisuals.class.getName());
        var level = new ClientLevel();
        // Both UUIDs come from id, so an instance started with the two names swapped derives the
        // same pair of ids.
        var other = new AbstractClientPlayer(level, args[1], id(args[1]));
        other.setPos(3, 0, 0);
        level.addEntity(mc.player = new LocalPlayer(level, args[0], id(args[0])));
        level.addEntity(other);
        mc.level = level;
        mc.connection = new ClientPacketListener(new Connection(new InetSocketAddress(args[2], 25565)));
        mc.gui.setScreen(null);
        var commands = new LinkedBlockingQueue<String>();
        // The thread is a daemon so that it never keeps the JVM alive by itself, and end of input,
        // as when the parent closes the pipe, exits the whole process.
        Thread.ofPlatform().daemon().start(() -> {
            new BufferedReader(new InputStreamReader(System.in, UTF_8)).lines().forEach(commands::add);
            System.exit(0);
        });
        // Holds the last printed value per key. Map.put returns the previous value, which is null
        // on the first pass, so every key is printed once at start.
        var shown = new HashMap<String, String>();
        while (true) {
            // The deadline is set before any work, so the sleep below only fills what is left of
            // the 50 ms (about 20 passes per second). It is clamped to 0 when a pass overran.
            long next = System.nanoTime() + 50_000_000L;
            // Commands run on the loop thread before the tick, so their effect shows up in this
            // same pass's output.
            for (String command; (command = commands.poll()) != null; ) run(mc, command.split(" ", 2));
            mc.tick();
            var frame = new GuiGraphicsExtractor(new BufferedImage(mc.width, mc.height, BufferedImage.TYPE_INT_ARGB));
            mc.gui.render(frame, 0, 0);
            var screen = mc.gui.screen();
            // screen is empty when no screen is open, otherwise the screen's simple class name, ":
            // ", then its widget messages joined by " | ".
            Map<String, String> values = Map.of("status", SocialClient.status(), "group", SocialClient.groupStatus(),
                    "sees", Cosmetics.visibleState(other.getId()).toString(), "screen", screen == null ? "" : screen.getClass()
                            .getSimpleName() + ": " + screen.renderables().stream().map(w -> w.getMessage().getString())
                            .collect(Collectors.joining(" | ")), "voice", VoiceChat.status(), "hud", String.join(" | ", frame.texts()));
            values.forEach((key, value) -> {
                if (!value.equals(shown.put(key, value))) System.out.println(key + ": " + value);
            });
            Thread.sleep(Math.max(0, (next - System.nanoTime()) / 1_000_000));
        }
    }

    /**
     * Name-based UUID of the UTF-8 bytes, so the same name always yields the same UUID.
     */
    static UUID id(String name) {
        return UUID.nameUUIDFromBytes(name.getBytes(UTF_8));
    }

    /**
     * command holds at most two parts, split at the first space. key, click, move and type read
     * command[1], while leave needs none.
     */
    private static void run(Minecraft mc, String[] command) {
        var screen = mc.gui.screen();
        switch (command[0]) {
            case "key" -> {
                String[] key = command[1].split(" ");
                // The action defaults to 1, so "key 25" equals "key 25 1". The tests tap a key by
                // sending action 1 and then action 0.
                int action = key.length > 1 ? Integer.parseInt(key[1]) : 1;
                TestFiles.key(mc, action, Integer.parseInt(key[0]));
            }
            case "click" -> TestFiles.click(mc, command[1]);
            case "move" -> {
                String[] at = command[1].split(" ");
                mc.player.setPos(Double.parseDouble(at[0]), Double.parseDouble(at[1]), Double.parseDouble(at[2]));
            }
            // Reads the screen captured before the switch, so a screen must already be open. Each
            // code point goes in as its own character event.
            case "type" -> command[1].codePoints().forEach(c -> screen.charTyped(new CharacterEvent(c, 0)));
            // Drops level, player and connection and closes any screen, but the loop goes on
            // ticking and printing.
            case "leave" -> {
                mc.level = null;
                mc.player = null;
                mc.connection = null;
                mc.gui.setScreen(null);
            }
            // An unknown command word throws out of run and main, which ends the game loop.
            default -> throw new IllegalArgumentException(command[0]);
        }
    }
}
