/* Stand-in for NeoForge's PacketDistributor: sends a payload to a player, whose client is this one or none here. */
package net.neoforged.neoforge.network;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class PacketDistributor {
    private PacketDistributor() {
    }

    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        LocalPlayer local = Minecraft.getInstance().player;
        // A player other than the local one gets nothing here, unlike NeoForge, which sends it to
        // their client.
        if (local != null && local.getUUID().equals(player.getUUID())) {
            PayloadRegistrar.deliver(payload, false, local);
        }
    }
}
