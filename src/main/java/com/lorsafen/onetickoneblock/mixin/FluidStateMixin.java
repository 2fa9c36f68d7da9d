/*
 * Applies the same freeze to fluid states: flow ticks, random ticks and particle animation are
 * each cancelled at the start of the method when FrozenZone.covers accepts the level and position.
 * Fluids in a covered block therefore neither spread nor change, and they show no animation
 * particles. Outside the zone the three methods run unchanged.
 */
package com.lorsafen.onetickoneblock.mixin;

import com.lorsafen.onetickoneblock.FrozenZone;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(FluidState.class)
public abstract class FluidStateMixin {

    /**
     * The block state argument is not used; only the level and position decide whether the flow is
     * frozen.
     */
    @Inject(
            method = "tick",
            at = @At("HEAD"),
            cancellable = true)
    private void onetickoneblock$freezeFlow(ServerLevel level, BlockPos pos, BlockState blockState,
            CallbackInfo callback) {
        if (FrozenZone.covers(level, pos)) {
            callback.cancel();
        }
    }

    @Inject(
            method = "randomTick",
            at = @At("HEAD"),
            cancellable = true)
    private void onetickoneblock$freezeFluidRandomTick(ServerLevel level, BlockPos pos, RandomSource random,
            CallbackInfo callback) {
        if (FrozenZone.covers(level, pos)) {
            callback.cancel();
        }
    }

    /**
     * animateTick receives a general Level rather than a ServerLevel, so this check calls covers
     * with the wider type.
     */
    @Inject(
            method = "animateTick",
            at = @At("HEAD"),
            cancellable = true)
    private void onetickoneblock$freezeFluidParticles(Level level, BlockPos pos, RandomSource random,
            CallbackInfo callback) {
        if (FrozenZone.covers(level, pos)) {
            callback.cancel();
        }
    }
}
