/*
 * Sets up the client side. init runs stored-settings migrations keyed by appearanceRevision and
 * saves. It then registers Forge listeners for a title-screen button, per-tick updates of the
 * social, effects, cosmetics and voice parts, entity layers, inventory drawing, the HUD overlay
 * and crosshair condition, and key shortcuts. handleVoiceInput decides, for a raw key event,
 * whether it is consumed for key capture or push-to-talk.
 */
package ru.zalnoto.visuals;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraftforge.client.event.AddGuiOverlayLayersEvent;
import net.minecraftforge.client.event.ContainerScreenEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.client.gui.overlay.ForgeLayeredDraw;
import net.minecraftforge.event.TickEvent;

public final class Client {
	/**
	 * Loaded once when the class initializes, and shared as the single settings object throughout.
	 */
	public static final Settings SETTINGS = Settings.load();

	public static void init() {
		// Each step runs once and raises the revision, so a revision-0 file gets both changes in
		// order and later starts skip them.
		if (SETTINGS.appearanceRevision < 1) {
			SETTINGS.sky = 6;
			SETTINGS.appearanceRevision = 1;
		}
		if (SETTINGS.appearanceRevision < 2) {
			SETTINGS.auroraBrightness = Math.max(1.5F, SETTINGS.auroraBrightness);
			SETTINGS.appearanceRevision = 2;
		}
		SETTINGS.save();

		ScreenEvent.Init.Post.BUS.addListener(event -> {
			if (!(event.getScreen() instanceof TitleScreen)) return;

			var menu = event.getScreen();
			// The button sits 138 px in from the right edge but never closer than 8 px to the
			// left.
			int x = Math.max(8, menu.width - 138);
			event.addListener(Button.builder(Component.literal("§aZalnoTo Visuals"),
				button -> Minecraft.getInstance().gui.setScreen(new VisualsScreen())).bounds(x, 8, 130, 20).build());
		});
		TickEvent.ClientTickEvent.Post.BUS.addListener(event -> {
			SocialClient.tick();
			Effects.tick();
			Cosmetics.tick();
			VoiceChat.tick();
		});
		EntityRenderersEvent.AddLayers.BUS.addListener(CosmeticLayer::addLayers);
		ContainerScreenEvent.Render.Foreground.BUS.addListener(InventoryHighlight::draw);
		AddGuiOverlayLayersEvent.BUS.addListener(event -> {
			ForgeLayeredDraw draw = event.getLayeredDraw();
			// The crosshair layer is hidden whenever the crosshair setting is false.
			draw.addConditionTo(ForgeLayeredDraw.PRE_SLEEP_STACK, ForgeLayeredDraw.CROSSHAIR, () -> !SETTINGS.crosshair);
			draw.addWithCondition(Identifier.fromNamespaceAndPath("fixellevisuals", "hud"),
				(graphics, deltaTracker) -> Overlay.draw(graphics),
				() -> Minecraft.getInstance().player != null && !Minecraft.getInstance().gui.hud.isHidden());
		});
		InputEvent.Key.BUS.addListener(event -> {
			// Only react to key presses
			if (event.getAction() != 1) return;

			var minecraft = Minecraft.getInstance();
			if (minecraft.gui.screen() == null && minecraft.player != null) {
				if (event.getKey() == menuKey()) {
					minecraft.gui.setScreen(new VisualsScreen());
				}
				// Head shortcuts work only in-world with no screen open, and each one saves
				// settings.
				if (event.getKey() == 10) selectHead(0);
				if (event.getKey() == 13) selectHead(1);
				if (event.getKey() == 14) selectHead(2);
			}
		});
	}

	static int menuKey() {
		// When push-to-talk uses key 229, the menu moves to 65 so the two never share a key.
		return SETTINGS.usesPushToTalk() && SETTINGS.voiceKey == 229 ? 65 : 229;
	}

	/**
	 * Returns true when the event is consumed.
	 */
	public static boolean handleVoiceInput(Minecraft minecraft, int action, KeyEvent event) {
		var screen = minecraft.gui.screen();
		// Capturing a new key in the settings screen takes priority over push-to-talk.
		if (action == 1 && screen instanceof VisualsScreen settings && settings.captureVoiceKey(event)) {
			return true;
		}
		if (event.key() != SETTINGS.voiceKey) return false;
		// Release always stops push-to-talk
		if (action == 0) {
			VoiceChat.setPtt(false);
			return false;
		}
		// Presses are not consumed while a screen is open, outside a world, in an unfocused
		// window, or with push-to-talk off.
		if (screen != null || minecraft.player == null || !minecraft.isWindowActive() || !SETTINGS.usesPushToTalk()) {
			return false;
		}
		// Repeat actions are still consumed but do not restart push-to-talk.
		if (action == 1) VoiceChat.setPtt(true);
		return true;
	}

	public static void selectHead(int kind) {
		SETTINGS.selectedHead = kind;
		// Choosing a head also turns team mode on.
		SETTINGS.team = true;
		SETTINGS.save();
	}
}
