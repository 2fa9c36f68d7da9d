/* Stand-in for Minecraft's Util: the game's millisecond clock, which a test may move forward. */
package net.minecraft.util;

public final class Util {
    private static long offsetMillis;

    private Util() {
    }

    public static long getMillis() {
        // Unlike Minecraft's clock, this adds the offset that advanceMillis has built up.
        return System.nanoTime() / 1_000_000L + offsetMillis;
    }

    /** Moves the clock forward, as if that much time had passed. */
    public static void advanceMillis(long millis) {
        offsetMillis += millis;
    }
}
