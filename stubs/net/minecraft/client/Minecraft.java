/* Stand-in for Minecraft's client: its player, font, frame rate, open screen, options and integrated server. */
package net.minecraft.client;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.server.MinecraftServer;

import org.jspecify.annotations.Nullable;

public class Minecraft {
    private static Minecraft instance;

    public final Font font = new Font();
    public final Options options = new Options();
    public @Nullable LocalPlayer player;
    public @Nullable Screen screen;
    public int fps;
    private final int width;
    private final int height;
    private final MinecraftServer server;

    /** A client of {@code server} whose window is {@code width} by {@code height} GUI pixels. */
    public Minecraft(MinecraftServer server, int width, int height) {
        this.server = server;
        this.width = width;
        this.height = height;
        instance = this;
    }

    public static Minecraft getInstance() {
        return instance;
    }

    public int getFps() {
        return fps;
    }

    public MinecraftServer getSingleplayerServer() {
        return server;
    }

    /** Shows {@code screen}, initialised at the window's size, or none. */
    public void setScreen(@Nullable Screen screen) {
        // Null just clears it here; Minecraft opens its title screen when no world is loaded.
        this.screen = screen;
        if (screen != null) {
            screen.init(this, width, height);
        }
    }
}
