/*
 * Stand-in for Minecraft's EditBox: a text box that keeps its value to a max length and tells its
 * responder, shows a hint while empty and the rest of a suggestion after the value. Typing goes to the end.
 */
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private Consumer<String> responder = value -> { };
    private @Nullable Component hint;
    private @Nullable String suggestion;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    /**
     * Only the limit changes here, and a longer current value stays as it is; Minecraft's EditBox
     * cuts the value to the new length and tells its responder.
     */
    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public void setValue(String text) {
        value = text.length() > maxLength ? text.substring(0, maxLength) : text;
        responder.accept(value);
    }

    public String getValue() {
        return value;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public void setSuggestion(@Nullable String suggestion) {
        this.suggestion = suggestion;
    }

    /**
     * Does nothing, because this stub keeps no cursor; Minecraft's EditBox moves its cursor to the
     * end and keeps a selection only when selecting is true.
     */
    public void moveCursorToEnd(boolean selecting) {
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(getX(), getY(), getX() + getWidth(), getY() + getHeight(), isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        graphics.fill(getX() + 1, getY() + 1, getX() + getWidth() - 1, getY() + getHeight() - 1, 0xFF000000);
        int textY = getY() + (getHeight() - 8) / 2;
        if (value.isEmpty() && hint != null && !isFocused()) {
            graphics.text(font, hint.getString(), getX() + 4, textY, 0xFF707070);
            return;
        }
        graphics.text(font, value, getX() + 4, textY, 0xFFE0E0E0);
        if (suggestion != null && !suggestion.isEmpty()) {
            graphics.text(font, suggestion, getX() + 4 + font.width(value), textY, 0xFF808080);
        }
    }
}
