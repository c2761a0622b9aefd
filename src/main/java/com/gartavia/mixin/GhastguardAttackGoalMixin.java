/*
 * Stops Twilight Forest's ghastguard attack goal from starting when its owner is an Ur-Ghast and
 * the config flag is on; otherwise the goal's own checks run unchanged.
 */
package com.gartavia.mixin;

import com.gartavia.config.UrGhastConfig;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import twilightforest.entity.ai.goal.GhastguardAttackGoal;
import twilightforest.entity.boss.UrGhast;
import twilightforest.entity.monster.CarminiteGhastguard;

@Mixin(GhastguardAttackGoal.class)
public abstract class GhastguardAttackGoalMixin {

    /**
     * With remap false, the field name is matched as written rather than through Minecraft's
     * mappings.
     */
    @Shadow(remap = false)
    @Final
    private CarminiteGhastguard ghast;

    // Keeps the stock ghastguard attack goal from running on the Ur-Ghast while the custom behaviour is enabled.
    @Inject(method = "canUse", at = @At("HEAD"), cancellable = true)
    private void tbp$blockUrGhast(CallbackInfoReturnable<Boolean> cir) {
        // The flag is read on every check, so a change applies the next time the goal is polled.
        if (this.ghast instanceof UrGhast && UrGhastConfig.ENABLED.get()) {
            // Because the injection is cancellable, setting a return value skips the original
            // canUse body.
            cir.setReturnValue(false);
        }
    }
}
