/* Stand-in for Minecraft's ServerPlayer: a player as the server sees them. */
package net.minecraft.server.level;

import java.util.UUID;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;

public class ServerPlayer extends Player {
    public ServerPlayer(UUID uuid, ServerLevel level, ChunkPos chunkPosition) {
        super(uuid, level, chunkPosition);
    }

    @Override
    public ServerLevel level() {
        return (ServerLevel) super.level();
    }
}
