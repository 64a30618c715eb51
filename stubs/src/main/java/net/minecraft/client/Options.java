// Stand-in for Minecraft's client: the options, kept in options.txt in the game folder.
package net.minecraft.client;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.sounds.SoundSource;

public class Options {
    /**
     * Relative to the working directory, where the game puts the file in its game folder.
     */
    private static final Path FILE = Path.of("options.txt");
    private final Map<SoundSource, OptionInstance<Double>> volumes = new EnumMap<>(SoundSource.class);
    private CameraType cameraType = CameraType.FIRST_PERSON;

    public Options() {
        for (SoundSource source : SoundSource.values()) volumes.put(source, new OptionInstance<>(1.0D));
        try {
            if (Files.isRegularFile(FILE)) for (String line : Files.readAllLines(FILE)) {
                String[] pair = line.split(":", 2);
                for (SoundSource source : SoundSource.values())
                    if (pair[0].equals("soundCategory_" + source.getName())) volumes.get(source).set(Double.parseDouble(pair[1]));
            }
        } catch (IOException | RuntimeException e) {
            System.err.println("Failed to load options: " + e);
        }
    }

    public CameraType getCameraType() {
        return cameraType;
    }

    public void setCameraType(CameraType cameraType) {
        this.cameraType = cameraType;
    }

    public float getSoundSourceVolume(SoundSource source) {
        return volumes.get(source).get().floatValue();
    }

    public OptionInstance<Double> getSoundSourceOptionInstance(SoundSource source) {
        return volumes.get(source);
    }

    public void save() {
        List<String> lines = new ArrayList<>();
        // Only the volume lines are written, so the other settings the game keeps in this file are
        // dropped when it is rewritten.
        volumes.forEach((source, option) -> lines.add("soundCategory_" + source.getName() + ":" + option.get()));
        try {
            Files.write(FILE, lines);
        } catch (IOException e) {
            System.err.println("Failed to save options: " + e);
        }
    }
}
