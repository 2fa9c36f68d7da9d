/* Stand-in for Minecraft's GuiGraphicsExtractor: draws fills and texts on an image and keeps the texts, in order. */
package net.minecraft.client.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class GuiGraphicsExtractor {
    private final BufferedImage image;
    private final Graphics2D canvas;
    private final List<String> texts = new ArrayList<>();

    public GuiGraphicsExtractor(int width, int height) {
        image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        canvas = image.createGraphics();
        canvas.setFont(new java.awt.Font(java.awt.Font.MONOSPACED, java.awt.Font.PLAIN, 10));
    }

    public BufferedImage image() {
        return image;
    }

    public List<String> texts() {
        return texts;
    }

    public int guiWidth() {
        return image.getWidth();
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        canvas.setColor(new Color(color, true));
        canvas.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    /**
     * The font argument is ignored here, and AWT's monospaced font draws the text instead;
     * Minecraft draws with the Font it is given.
     */
    public void text(Font font, String text, int x, int y, int color) {
        texts.add(text);
        canvas.setColor(new Color(color, true));
        canvas.drawString(text, x, y + 8);
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
        String string = text.getString();
        text(font, string, x - font.width(string) / 2, y, color);
    }

    public void centeredText(Font font, FormattedCharSequence text, int x, int y, int color) {
        text(font, text.text(), x - font.width(text.text()) / 2, y, color);
    }

    /** Later draws go above earlier ones; here they already do. */
    public void nextStratum() {
    }
}
