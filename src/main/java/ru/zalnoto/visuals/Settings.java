package ru.zalnoto.visuals;

import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

/**
 * Every option of the mod, stored as JSON in DIR. Booleans are public because VisualsScreen looks
 * them up by name. Key codes are USB HID usages.
 */
public final class Settings {
	/** The game runs in its own folder, so this is the game's config folder. */
	public static final Path DIR = Path.of("config", "fixellevisuals");
	private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
	private static final String[] KEY_NAMES = {"Enter", "Escape", "Backspace", "Tab", "Space"};
	private static final String[] MODIFIER_NAMES = {"Left Ctrl", "Left Shift", "Left Alt", "Left Win", "Right Ctrl", "Right Shift", "Right Alt", "Right Win"};

	public int appearanceRevision;
	public int profile;

	public boolean inventoryHighlight = true;
	public boolean hud = true;
	public boolean armor = true;
	public boolean effects = true;
	public float hudScale = 1.0F;
	public int corner;

	public int sky;
	public int auroraQuality = 1;
	public float auroraBrightness = 1.0F;
	public float auroraSpeed = 1.0F;
	public boolean itemPhysics;

	public int particles;
	public int hitStyle;
	public int killStyle;
	public boolean hitParticles = true;
	public boolean killEffect = true;
	public boolean jumpCircle = true;
	public boolean trails;
	public boolean slipstream = true;
	public boolean customSwords = true;
	public boolean customWeapons = true;
	public int particleQuality = 1;
	public float particleStrength = 1.0F;
	public float particleScale = 1.0F;
	public int jumpStyle;
	public int trailStyle;
	public boolean crosshair;
	public int crosshairStyle;
	public int crosshairSize = 4;
	public int crosshairGap = 2;
	public String crosshairPixels = "";

	public boolean team;
	public int selectedHead;
	public boolean crown;
	public boolean wings;
	public boolean backpack;
	public boolean pet;
	CompanionStyle companionStyle = CompanionStyle.NORMAL;

	public boolean proximityVoice;
	public float voiceVolume = 1.0F;
	public boolean noiseSuppression = true;
	public boolean voiceActivation = true;
	/** V by default. */
	public int voiceKey = 25;
	public int voiceThreshold = 300;

	public boolean rainbowDeath;
	/** Colour overrides as 0xRRGGBB, by VisualColor name. */
	public Map<String, Integer> colors = new HashMap<>();

	/** A missing or unreadable file gives the defaults. */
	public static Settings load() {
		Settings loaded = read(DIR.resolve("settings.json"));
		return loaded == null ? new Settings() : loaded;
	}

	public void save() {
		write(DIR.resolve("settings.json"), this);
	}

	/** Stores the current settings under the chosen profile, 0 to 2. */
	public void saveProfile() {
		write(profilePath(profile), this);
	}

	/**
	 * Copies the chosen profile into these settings, keeping the profile choice. Answers false for a
	 * profile never saved.
	 */
	public boolean loadProfile() {
		Settings stored = read(profilePath(profile));
		if (stored == null) return false;
		int chosen = profile;
		for (Field field : Settings.class.getDeclaredFields()) {
			if (Modifier.isStatic(field.getModifiers())) continue;
			try {
				field.set(this, field.get(stored));
			} catch (IllegalAccessException e) {
				throw new IllegalStateException(e);
			}
		}
		profile = chosen;
		return true;
	}

	/** Push-to-talk applies while voice is on and voice activation is off. */
	public boolean usesPushToTalk() {
		return proximityVoice && !voiceActivation;
	}

	public String voiceKeyName() {
		return keyName(voiceKey);
	}

	/** Any key with a name except Escape, which closes screens. */
	public static boolean validVoiceKey(int key) {
		return key != 41 && !keyName(key).startsWith("#");
	}

	private static String keyName(int key) {
		if (key >= 4 && key <= 29) return String.valueOf((char) ('A' + key - 4));
		if (key >= 30 && key <= 39) return String.valueOf((key - 29) % 10);
		if (key >= 40 && key <= 44) return KEY_NAMES[key - 40];
		if (key >= 58 && key <= 69) return "F" + (key - 57);
		if (key >= 224 && key <= 231) return MODIFIER_NAMES[key - 224];
		return "#" + key;
	}

	private static Path profilePath(int index) {
		return DIR.resolve("profile" + index + ".json");
	}

	private static Settings read(Path path) {
		if (!Files.isRegularFile(path)) return null;
		try (Reader reader = Files.newBufferedReader(path)) {
			return GSON.fromJson(reader, Settings.class);
		} catch (IOException | JsonParseException e) {
			System.err.println("ZalnoTo: unreadable settings " + path);
			return null;
		}
	}

	private static void write(Path path, Settings settings) {
		try {
			Files.createDirectories(path.getParent());
			Files.writeString(path, GSON.toJson(settings));
		} catch (IOException e) {
			System.err.println("ZalnoTo: could not save " + path);
		}
	}
}
