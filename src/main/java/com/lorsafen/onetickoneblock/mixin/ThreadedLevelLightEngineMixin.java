/*
 * Drops single-block light checks in ThreadedLevelLightEngine at the start of the method whenever
 * FrozenZone.coversEitherSide accepts the position, so the threaded engine never processes them.
 */
package com.lorsafen.onetickoneblock.mixin;

import com.lorsafen.onetickoneblock.FrozenZone;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ThreadedLevelLightEngine;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ThreadedLevelLightEngine.class)
public abstract class ThreadedLevelLightEngineMixin {

    /**
     * Drop threaded light checks for blocks the frozen zone covers on either side.
     */
    @Inject(
            method = "checkBlock",
            at = @At("HEAD"),
            cancellable = true)
    private void onetickoneblock$freezeLight(BlockPos pos, CallbackInfo callback) {
        // Only the BlockPos is tested, because checkBlock receives no level argument.
        if (FrozenZone.coversEitherSide(pos)) {
            callback.cancel();
        }
    }
}
