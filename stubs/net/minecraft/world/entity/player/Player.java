/* Stand-in for Minecraft's Player: who a player is, the level they are in and the chunk they stand in. */
package net.minecraft.world.entity.player;

import java.util.UUID;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

public abstract class Player {
    private final UUID uuid;
    private final Level level;
    /**
     * Fixed at construction here, unlike Minecraft, where it follows the player as they move.
     */
    private final ChunkPos chunkPosition;

    protected Player(UUID uuid, Level level, ChunkPos chunkPosition) {
        this.uuid = uuid;
        this.level = level;
        this.chunkPosition = chunkPosition;
    }

    public UUID getUUID() {
        return uuid;
    }

    public Level level() {
        return level;
    }

    public ChunkPos chunkPosition() {
        return chunkPosition;
    }
}
