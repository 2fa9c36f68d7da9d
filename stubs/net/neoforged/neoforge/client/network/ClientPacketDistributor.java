/* Stand-in for NeoForge's ClientPacketDistributor: sends a payload to the client's integrated server. */
package net.neoforged.neoforge.client.network;

import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class ClientPacketDistributor {
    private ClientPacketDistributor() {
    }

    /** Delivered as sent by the server's player with the local player's UUID. */
    public static void sendToServer(CustomPacketPayload payload) {
        // Handled at once on this thread, unlike NeoForge, which sends it over the connection to
        // be handled later.
        Minecraft minecraft = Minecraft.getInstance();
        ServerPlayer sender = minecraft.getSingleplayerServer().getPlayerList().getPlayer(minecraft.player.getUUID());
        PayloadRegistrar.deliver(payload, true, sender);
    }
}
