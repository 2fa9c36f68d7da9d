package com.lorsafen.onetickoneblock.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;

@EventBusSubscriber(modid = "onetickoneblock", value = Dist.CLIENT)
public final class ClientEvents {

    private static final int WARNING_COLOR = 0xFFFFD24A;
    private static final int MESSAGE_COLOR = 0xFFFF5555;

    private ClientEvents() {
    }

    /** Once per client tick: poll the key presses and keep the status in step. */
    @SubscribeEvent
    public static void clientTick(ClientTickEvent.Post event) {
        // The watchdog and frozen zone update before the key presses are handled, so a stop
        // requested by H this tick is not counted by the watchdog until the next tick.
        ClientState.clientTick();
        Minecraft mc = Minecraft.getInstance();

        // Drained with while so every press queued since the last tick is used up now; none is
        // left to fire on a later tick.
        while (OneTickKeys.OPEN_SETTINGS.consumeClick()) {
            // Never stack screens on top of an open inventory or menu.
            if (ScreenAccess.current(mc) == null) {
                ScreenAccess.open(mc, new ConfigScreen());
            }
        }

        while (OneTickKeys.STOP_FUNCTION.consumeClick()) {
            stopRunningFunction();
        }
    }

    /** Cancels whatever per-tick function is running and tells the player. */
    static void stopRunningFunction() {
        // Pressing H while idle sends no stop request and shows no message.
        if (ClientState.isRunning()) {
            ClientState.stop();
            ClientState.showMessage(Component.translatable("onetickoneblock.message.stopped"));
        }
    }

    /** Leaving the server — local or remote — resets the client state. */
    @SubscribeEvent
    public static void loggingOut(ClientPlayerNetworkEvent.LoggingOut event) {
        ClientState.disconnected();
    }

    /**
     * Draws the two text panels at the top of the screen: the lag warning for a
     * risky setup, and any transient status message.
     */
    private static void renderOverlay(GuiGraphicsExtractor graphics) {
        Minecraft mc = Minecraft.getInstance();
        // The overlay steps aside whenever any screen is open or the HUD is hidden; ConfigScreen
        // draws its own warning instead.
        if (ScreenAccess.current(mc) != null || ScreenAccess.hudHidden(mc)) {
            return;
        }
        int center = graphics.guiWidth() / 2;
        int y = 4;
        if (ClientState.runningIsRisky()) {
            // The message is placed at the y returned here, so it always sits below the warning.
            y = drawWrapped(graphics, Component.translatable("onetickoneblock.warning.heavy_load"),
                    center, y, WARNING_COLOR);
        }
        Component message = ClientState.activeMessage();
        if (message != null) {
            drawWrapped(graphics, message, center, y, MESSAGE_COLOR);
        }
    }

    /** Draws {@code text} word-wrapped and centred, returning the next free y. */
    private static int drawWrapped(GuiGraphicsExtractor graphics, Component text, int center, int y, int color) {
        Minecraft mc = Minecraft.getInstance();
        // A 10 px margin on each side, capped at 380: a 320-wide GUI gives 300.
        int maxWidth = Math.min(graphics.guiWidth() - 20, 380);
        for (FormattedCharSequence line : mc.font.split(text, maxWidth)) {
            graphics.centeredText(mc.font, line, center, y, color);
            y += mc.font.lineHeight + 1;
        }
        // Each line advances lineHeight + 1, and the panel ends with a further 2 px gap.
        return y + 2;
    }

    /**
     * These handlers take registration events that fire while the game loads, not per-tick game
     * events.
     */
    @EventBusSubscriber(modid = "onetickoneblock", value = Dist.CLIENT)
    public static final class ModBus {

        private ModBus() {
        }

        @SubscribeEvent
        public static void keyMappings(RegisterKeyMappingsEvent event) {
            OneTickKeys.register(event);
        }

        @SubscribeEvent
        public static void guiLayers(RegisterGuiLayersEvent event) {
            // Drawn above every other HUD layer. The id must not clash with any other registered
            // layer.
            event.registerAboveAll(Identifier.fromNamespaceAndPath("onetickoneblock", "status"),
                    (graphics, deltaTracker) -> renderOverlay(graphics));
        }
    }
}
