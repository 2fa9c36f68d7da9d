/* Stand-in for Minecraft's BuiltInRegistries: the block registry, which holds the stand-in's blocks. */
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class BuiltInRegistries {
    public static final Registry<Block> BLOCK = new Registry<>();

    /** Registers the blocks on first use of the registry, as the game's bootstrap does. */
    private static final Block BOOTSTRAP = Blocks.AIR;

    private BuiltInRegistries() {
    }
}
