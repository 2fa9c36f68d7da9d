/* Stand-in for Minecraft's BlockPos: a block position, packed into a long and back. */
package net.minecraft.core;

public class BlockPos {
    private static final int XZ_BITS = 26;
    private static final int Y_BITS = 12;

    protected int x;
    protected int y;
    protected int z;

    public BlockPos(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int getX() {
        return x;
    }

    public int getZ() {
        return z;
    }

    public long asLong() {
        return asLong(x, y, z);
    }

    /** x in the top 26 bits, z in the next 26, y in the low 12. */
    public static long asLong(int x, int y, int z) {
        return (long) x << (64 - XZ_BITS) | ((long) z & (1L << XZ_BITS) - 1) << Y_BITS | y & (1L << Y_BITS) - 1;
    }

    public static int getX(long packed) {
        return (int) (packed >> (64 - XZ_BITS));
    }

    public static int getZ(long packed) {
        return (int) (packed << XZ_BITS >> (64 - XZ_BITS));
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof BlockPos pos && pos.x == x && pos.y == y && pos.z == z;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(asLong());
    }

    /** A position that is moved in place. */
    public static class MutableBlockPos extends BlockPos {
        public MutableBlockPos() {
            super(0, 0, 0);
        }

        public MutableBlockPos set(int x, int y, int z) {
            this.x = x;
            this.y = y;
            this.z = z;
            return this;
        }

        public BlockPos immutable() {
            return new BlockPos(x, y, z);
        }
    }
}
