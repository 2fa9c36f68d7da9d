/*
 * Mod entry point: the constructor adds payload registration to the mod event bus, and the nested
 * ServerEvents listeners handle the rest on the game bus. Each server level tick advances
 * TickEngine, joining players receive the current status, and the run is stopped when the server
 * stops or when its owner logs out.
 */
package com.lorsafen.onetickoneblock;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;

@Mod(OneTickOneBlock.MOD_ID)
public final class OneTickOneBlock {
    public static final String MOD_ID = "onetickoneblock";

    public OneTickOneBlock(final IEventBus modBus) {
        // RegisterPayloadHandlersEvent fires on the mod bus, so the listener is added here rather
        // than on the game bus.
        modBus.addListener(OneTickNetwork::register);
    }

    /** Game-bus listeners for the server side. */
    @EventBusSubscriber(modid = MOD_ID)
    public static final class ServerEvents {
        private ServerEvents() {}

        @SubscribeEvent
        public static void levelTick(final LevelTickEvent.Post event) {
            // Post fires after each level ticks, once per dimension, and the type check skips
            // client levels.
            if (event.getLevel() instanceof ServerLevel level) TickEngine.onLevelTick(level);
        }

        @SubscribeEvent
        public static void playerJoined(final PlayerEvent.PlayerLoggedInEvent event) {
            if (event.getEntity() instanceof ServerPlayer player) OneTickNetwork.sendStatus(player);
        }

        @SubscribeEvent
        public static void serverStopping(final ServerStoppingEvent event) {
            TickEngine.stop();
            FrozenZone.clear(false); // the server is gone; drop its frozen area with it
        }

        @SubscribeEvent
        public static void playerLeft(final PlayerEvent.PlayerLoggedOutEvent event) {
            // Stop the run if the leaving player started it.
            TickEngine.stopIfOwner(event.getEntity().getUUID());
        }
    }
}
