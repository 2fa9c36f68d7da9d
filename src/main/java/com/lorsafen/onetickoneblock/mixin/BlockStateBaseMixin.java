/*
 * Cancels both scheduled ticks and random ticks of any block state at the start of the method
 * whenever FrozenZone.covers accepts the server level and position. The block's own tick logic
 * then never runs there, while positions outside the zone tick as usual.
 */
package com.lorsafen.onetickoneblock.mixin;

import com.lorsafen.onetickoneblock.FrozenZone;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockBehaviour;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(BlockBehaviour.BlockStateBase.class)
public abstract class BlockStateBaseMixin {

    /**
     * Nothing here reschedules the cancelled tick, so a scheduled tick that lands in the zone is
     * simply dropped.
     */
    @Inject(
            method = "tick",
            at = @At("HEAD"),
            cancellable = true)
    private void onetickoneblock$freezeScheduledTick(ServerLevel level, BlockPos pos, RandomSource random,
            CallbackInfo callback) {
        if (FrozenZone.covers(level, pos)) {
            callback.cancel();
        }
    }

    /**
     * The random source is not used, so covered positions skip random ticks regardless of the
     * roll.
     */
    @Inject(
            method = "randomTick",
            at = @At("HEAD"),
            cancellable = true)
    private void onetickoneblock$freezeRandomTick(ServerLevel level, BlockPos pos, RandomSource random,
            CallbackInfo callback) {
        if (FrozenZone.covers(level, pos)) {
            callback.cancel();
        }
    }
}
