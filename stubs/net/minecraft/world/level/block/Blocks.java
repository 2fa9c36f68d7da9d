/* Stand-in for Minecraft's Blocks: the dozen plain blocks of the stand-in, registered in this order. */
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;

/**
 * Each block here is a bare Block with one state, unlike Minecraft, which builds every block from
 * its own properties.
 */
public final class Blocks {
    public static final Block AIR = register("air");
    public static final Block STONE = register("stone");
    public static final Block DIRT = register("dirt");
    public static final Block GRASS_BLOCK = register("grass_block");
    public static final Block BEDROCK = register("bedrock");
    public static final Block SAND = register("sand");
    public static final Block WATER = register("water");
    public static final Block COAL_ORE = register("coal_ore");
    public static final Block GOLD_BLOCK = register("gold_block");
    public static final Block OAK_LOG = register("oak_log");
    public static final Block GLASS = register("glass");
    public static final Block BEACON = register("beacon");
    public static final Block COPPER_GOLEM_STATUE = register("copper_golem_statue");

    private Blocks() {
    }

    private static Block register(String name) {
        return BuiltInRegistries.BLOCK.register(Identifier.fromNamespaceAndPath("minecraft", name), new Block());
    }
}
