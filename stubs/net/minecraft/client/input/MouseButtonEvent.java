/* Stand-in for Minecraft's MouseButtonEvent: a click at a point of the window. */
package net.minecraft.client.input;

/**
 * No mouse button here; Minecraft's event also says which button was pressed.
 */
public record MouseButtonEvent(double x, double y) {
}
