// Stand-in for Minecraft's client: a screen with its widgets; clicks go to the widget under the pointer, keys and
// typing to the focused one.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraftforge.client.event.ScreenEvent;

public abstract class Screen {
    protected final Component title;
    public Minecraft minecraft;
    public Font font;
    public int width, height;
    private final List<AbstractWidget> children = new ArrayList<>();
    private final List<AbstractWidget> renderables = new ArrayList<>();
    private AbstractWidget focused;
    private boolean dragging;

    protected Screen(Component title) {
        this.title = title;
    }

    public Component getTitle() {
        return title;
    }

    /** Opening or resizing: builds the widgets, then Forge's Init.Post lets mods add theirs. */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        rebuildWidgets();
        // Only Init.Post is posted; Forge also posts Init.Pre before the widgets are built.
        ScreenEvent.Init.Post.BUS.post(new ScreenEvent.Init.Post(this, this::addRenderableWidget));
    }

    public void resize(int width, int height) {
        init(minecraft, width, height);
    }

    protected void init() {
    }

    protected void rebuildWidgets() {
        children.clear();
        renderables.clear();
        focused = null;
        init();
    }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        children.add(widget);
        renderables.add(widget);
        return widget;
    }

    protected <T extends AbstractWidget> T addRenderableOnly(T widget) {
        renderables.add(widget);
        return widget;
    }

    /** The widgets that take input, in the order they were added. */
    public List<AbstractWidget> children() {
        return List.copyOf(children);
    }

    public List<AbstractWidget> renderables() {
        return List.copyOf(renderables);
    }

    public AbstractWidget getFocused() {
        return focused;
    }

    public void setFocused(AbstractWidget widget) {
        if (focused != null) focused.setFocused(false);
        focused = widget;
        if (widget != null) widget.setFocused(true);
    }

    protected void setInitialFocus(AbstractWidget widget) {
        setFocused(widget);
    }

    public void onClose() {
        minecraft.gui.setScreen(null);
    }

    public void removed() {
    }

    public void tick() {
    }

    public boolean isPauseScreen() {
        return true;
    }

    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float a) {
        // A fixed dark gradient; the game blurs the world behind the screen or draws the panorama
        // instead.
        graphics.fillGradient(0, 0, width, height, 0xFF20242A, 0xFF0C0E11);
    }

    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float a) {
        for (AbstractWidget widget : List.copyOf(renderables)) widget.extractRenderState(graphics, mouseX, mouseY, a);
    }

    /** Escape (41) closes the screen. */
    public boolean keyPressed(KeyEvent event) {
        // Escape closes even where the game's screen would check shouldCloseOnEsc first, and Tab
        // or the arrow keys don't move focus here as they do in the game.
        if (event.key() == 41) {
            onClose();
            return true;
        }
        return focused != null && focused.keyPressed(event);
    }

    public boolean charTyped(CharacterEvent event) {
        return focused != null && focused.charTyped(event);
    }

    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        for (AbstractWidget widget : List.copyOf(children)) {
            if (widget.mouseClicked(event, doubleClick)) {
                setFocused(widget);
                dragging = event.button() == 0;
                return true;
            }
        }
        return false;
    }

    public boolean mouseDragged(MouseButtonEvent event, double dragX, double dragY) {
        return focused != null && dragging && focused.mouseDragged(event, dragX, dragY);
    }

    public boolean mouseReleased(MouseButtonEvent event) {
        dragging = false;
        return focused != null && focused.mouseReleased(event);
    }
}
