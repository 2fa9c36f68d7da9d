/*
 * Keeps block light from spreading inside the frozen zone by running a FrozenZone check at the
 * start of two BlockLightEngine methods before any vanilla light work. Chunks that
 * FrozenZone.coversChunk accepts skip light-source propagation, and single packed block positions
 * that FrozenZone.coversPackedBlock accepts report zero emission. Positions the checks reject fall
 * through to vanilla behaviour.
 */
package com.lorsafen.onetickoneblock.mixin;

import com.lorsafen.onetickoneblock.FrozenZone;

import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.lighting.BlockLightEngine;
import net.minecraft.world.level.lighting.LightEventListener;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(BlockLightEngine.class)
public abstract class BlockLightEngineMixin {

    /**
     * Stop light propagation from any source in a chunk covered by the frozen
     * zone, while still marking the chunk's light as enabled.
     */
    @Inject(
            method = "propagateLightSources",
            at = @At("HEAD"),
            cancellable = true)
    private void onetickoneblock$noLightSources(ChunkPos chunkPos, CallbackInfo callback) {
        // The test uses only the chunk's x and z coordinates, so every height in an accepted chunk
        // is skipped.
        if (FrozenZone.coversChunk(chunkPos.x(), chunkPos.z())) {
            ((LightEventListener) this).setLightEnabled(chunkPos, true);
            callback.cancel();
        }
    }

    @Inject(
            method = "getEmission",
            at = @At("HEAD"),
            cancellable = true)
    private void onetickoneblock$noEmission(long blockNode, BlockState state, CallbackInfoReturnable<Integer> callback) {
        // The packed long node is passed as it stands, without unpacking it into a BlockPos first.
        if (FrozenZone.coversPackedBlock(blockNode)) {
            // Setting a return value on a cancellable callback also cancels the method, so vanilla
            // emission is never read and the block counts as emitting no light.
            callback.setReturnValue(0);
        }
    }
}
