/*
 * Stand-in for Minecraft's Screen: its widgets, which one has focus, clicks on them, and drawing them.
 */
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

public abstract class Screen {
    protected final Component title;
    public int width;
    public int height;
    protected Font font;
    protected Minecraft minecraft;
    private final List<AbstractWidget> children = new ArrayList<>();
    private @Nullable AbstractWidget focused;

    protected Screen(Component title) {
        this.title = title;
    }

    /** Called when the screen is shown. */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        rebuildWidgets();
    }

    protected void init() {
    }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        children.add(widget);
        return widget;
    }

    protected void rebuildWidgets() {
        children.clear();
        setFocused(null);
        init();
    }

    public List<AbstractWidget> children() {
        return List.copyOf(children);
    }

    public @Nullable AbstractWidget getFocused() {
        return focused;
    }

    private void setFocused(@Nullable AbstractWidget widget) {
        if (focused != null) {
            focused.setFocused(false);
        }
        focused = widget;
        if (widget != null) {
            widget.setFocused(true);
        }
    }

    /** Focuses the active widget under the point, or none, and presses it if it is a button. */
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Here only the first active widget under the point is taken, and buttons are pressed
        // directly; Minecraft's Screen instead offers the click to each child's own mouseClicked
        // and focuses the first one that accepts it.
        AbstractWidget hit = children.stream()
                .filter(widget -> widget.active && widget.isMouseOver(event.x(), event.y()))
                .findFirst().orElse(null);
        setFocused(hit);
        if (hit instanceof Button button) {
            button.onPress();
        }
        return hit != null;
    }

    public boolean keyPressed(KeyEvent event) {
        // Always false in this stub; Minecraft's Screen closes itself on Escape and moves focus
        // with Tab and the arrow keys.
        return false;
    }

    public void onClose() {
        minecraft.setScreen(null);
    }

    public boolean isPauseScreen() {
        return true;
    }

    public void tick() {
    }

    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        for (AbstractWidget widget : children) {
            widget.extractRenderState(graphics, mouseX, mouseY, partialTick);
        }
    }
}
