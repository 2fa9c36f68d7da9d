/* Stand-in for Minecraft's LocalPlayer: the client's own player. */
package net.minecraft.client.player;

import java.util.UUID;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

public class LocalPlayer extends Player {
    public LocalPlayer(UUID uuid, Level level, ChunkPos chunkPosition) {
        super(uuid, level, chunkPosition);
    }
}
