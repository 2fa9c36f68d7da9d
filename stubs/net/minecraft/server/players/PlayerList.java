/* Stand-in for Minecraft's PlayerList: the players on the server, by UUID. */
package net.minecraft.server.players;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

import org.jspecify.annotations.Nullable;

public class PlayerList {
    private final Map<UUID, ServerPlayer> players = new HashMap<>();

    public @Nullable ServerPlayer getPlayer(UUID uuid) {
        return players.get(uuid);
    }

    /** A player joins, or comes back in another level. */
    public void add(ServerPlayer player) {
        players.put(player.getUUID(), player);
    }

    public void remove(ServerPlayer player) {
        players.remove(player.getUUID());
    }
}
