/* Stand-in for Minecraft's ChunkPos: a chunk's coordinates, packed into a long and back. */
package net.minecraft.world.level;

public record ChunkPos(int x, int z) {

    /** x in the low 32 bits, z in the high 32. */
    public static long pack(int x, int z) {
        return x & 0xFFFFFFFFL | (z & 0xFFFFFFFFL) << 32;
    }

    public static int getX(long packed) {
        return (int) packed;
    }

    public static int getZ(long packed) {
        return (int) (packed >>> 32);
    }
}
