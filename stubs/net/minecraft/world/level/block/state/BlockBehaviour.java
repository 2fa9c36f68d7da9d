/* Stand-in for Minecraft's BlockBehaviour: only the base of block states, which a mixin targets. */
package net.minecraft.world.level.block.state;

public abstract class BlockBehaviour {
    public abstract static class BlockStateBase {
    }
}
