/*
 * A centred panel screen for creating, joining or leaving a voice group with a name and password.
 * Buttons send the chosen action through SocialClient, which returns an error text or an empty
 * string; the panel shows that error or the current group status, and Back returns to the screen
 * it was opened from.
 */
package ru.zalnoto.visuals;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;

import ru.zalnoto.visuals.relay.Wire;

final class VoiceGroupScreen extends Screen {
    private final Screen parent;
    private EditBox groupName;
    private EditBox password;
    private String error = "";

    VoiceGroupScreen(Screen parent) {
        super(Component.literal("Голосовые группы"));
        this.parent = parent;
    }

    /**
     * At most 340 wide, keeping 8 pixels of margin on each side on narrow windows.
     */
    private int panelWidth() {
        return Math.min(width - 16, 340);
    }

    private int panelX() {
        return (width - panelWidth()) / 2;
    }

    /**
     * Centres the 162-pixel-tall panel vertically; widget offsets in init and text positions in
     * extractRenderState are relative to it.
     */
    private int panelY() {
        return (height - 162) / 2;
    }

    @Override
    protected void init() {
        int x = panelX() + 12;
        int y = panelY();
        int fieldWidth = panelWidth() - 24;
        // init runs again on resize, so the typed group name is carried over to the new field; the
        // password is not.
        String previousName = groupName == null ? "" : groupName.getValue();
        groupName = field("Название группы", x, y + 34, fieldWidth, 32);
        groupName.setValue(previousName);
        // Names allow 32 characters, passwords 64.
        password = field("Пароль группы", x, y + 60, fieldWidth, 64);
        // Mask the password with bullets.
        password.addFormatter((value, cursor) -> value.isEmpty() ? null
                : FormattedCharSequence.forward("•".repeat(value.length()), Style.EMPTY));
        setInitialFocus(groupName);
        // Two buttons per row split the field width with a 6-pixel gap.
        int buttonWidth = (fieldWidth - 6) / 2;
        addRenderableWidget(new StarkButton("Создать", x, y + 88, buttonWidth, false,
                button -> request(Wire.GroupAction.CREATE)));
        addRenderableWidget(new StarkButton("Вступить", x + buttonWidth + 6, y + 88, buttonWidth, false,
                button -> request(Wire.GroupAction.JOIN)));
        addRenderableWidget(new StarkButton("Выйти из группы", x, y + 112, buttonWidth, false,
                button -> request(Wire.GroupAction.LEAVE)));
        addRenderableWidget(new StarkButton("Назад", x + buttonWidth + 6, y + 112, buttonWidth, false,
                button -> onClose()));
    }

    private EditBox field(String hint, int x, int y, int width, int maxLength) {
        MutableComponent label = Component.literal(hint);
        EditBox field = new EditBox(font, x, y, width, 20, label);
        field.setHint(label);
        field.setMaxLength(maxLength);
        return addRenderableWidget(field);
    }

    private void request(Wire.GroupAction action) {
        // Leaving ignores both fields and sends empty strings.
        error = SocialClient.requestGroup(action,
                action == Wire.GroupAction.LEAVE ? "" : groupName.getValue(),
                action == Wire.GroupAction.LEAVE ? "" : password.getValue());
        // An empty result means the request was accepted, so the password is cleared.
        if (error.isEmpty()) password.setValue("");
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // The default background is drawn only outside a world, so in-world the game stays visible
        // behind the panel.
        if (minecraft.level == null) super.extractBackground(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        int x = panelX();
        int y = panelY();
        Theme.starkPanel(graphics, x, y, panelWidth(), 162);
        Theme.text(graphics, getTitle().getString(), x + 12, y + 12, VisualColor.MENU_TEXT.argb());
        // An error replaces the group status until a later request returns empty; the text is cut
        // to the panel's inner width.
        String status = error.isEmpty() ? SocialClient.groupStatus() : error;
        Theme.text(graphics, font.plainSubstrByWidth(status, panelWidth() - 24), x + 12, y + 140,
                VisualColor.MENU_TEXT.argb());
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public void onClose() {
        minecraft.gui.setScreen(parent);
    }

    @Override
    public boolean isPauseScreen() {
        // Keeps the game running while the screen is open.
        return false;
    }
}
