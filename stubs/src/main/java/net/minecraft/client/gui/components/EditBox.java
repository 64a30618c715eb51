// Stand-in for Minecraft's client: a one-line text field that takes typed characters while focused.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class EditBox extends AbstractWidget {
    private final Font font;
    private final List<TextFormatter> formatters = new ArrayList<>();
    private String value = "";
    private int maxLength = 32;
    private int textColor = 0xFFE0E0E0;
    private Consumer<String> responder;
    private Component hint;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        if (responder != null) responder.accept(value);
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) setValue(value);
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public void addFormatter(TextFormatter formatter) {
        formatters.add(formatter);
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    /** What the field shows: the first formatter's answer, else the value itself. */
    public String displayedText() {
        for (TextFormatter formatter : formatters) {
            FormattedCharSequence shown = formatter.format(value, value.length());
            if (shown != null) return shown.text();
        }
        return value;
    }

    @Override
    public void onClick(MouseButtonEvent event, boolean doubleClick) {
        setFocused(true);
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        if (!isFocused() || value.length() >= maxLength || Character.isISOControl(event.codepoint())) return false;
        // Typed characters always go on the end; this field has no cursor or selection, unlike the
        // game's, which inserts at the cursor.
        setValue(value + Character.toString(event.codepoint()));
        return true;
    }

    /** Backspace (42) deletes the last character. */
    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!isFocused() || event.key() != 42) return false;
        // Backspace is the only editing key here; the game's field also handles Delete, arrow keys
        // and selection shortcuts.
        if (!value.isEmpty()) setValue(value.substring(0, value.length() - 1));
        return true;
    }

    @Override
    public void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float a) {
        graphics.fill(getX(), getY(), getRight(), getBottom(), isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        graphics.fill(getX() + 1, getY() + 1, getRight() - 1, getBottom() - 1, 0xFF000000);
        boolean showHint = value.isEmpty() && hint != null && !isFocused();
        String text = font.plainSubstrByWidth(showHint ? hint.getString() : displayedText(), width - 8);
        graphics.text(font, text, getX() + 4, getY() + (height - 8) / 2, showHint ? 0xFF707070 : textColor, true);
    }

    public interface TextFormatter {
        FormattedCharSequence format(String value, int cursor);
    }
}
