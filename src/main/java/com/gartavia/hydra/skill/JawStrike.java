package com.gartavia.hydra.skill;

import com.gartavia.config.HydraConfig;
import com.gartavia.hydra.HydraBrain;
import com.gartavia.hydra.HydraFx;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.BlocksAttacks;
import net.minecraft.world.phys.Vec3;

import twilightforest.init.TFSounds;

/**
 * Jaw Strike: one front head rears up and snaps a single bite down at a point ahead of the player,
 * telegraphed on the ground during the raise.
 *
 * <p>A player blocking with a shield takes no damage but has the shield disabled and is knocked
 * back harder; anyone else in the zone is damaged and knocked away from the Hydra.</p>
 */
public final class JawStrike extends HydraSkill {
    public static final double MIN_RANGE = 3.0;

    public static final double MAX_RANGE = 11.0;

    private static final int RAISE = 14;
    private static final int READY = 8;
    private static final int HIT = 24;
    private static final double RADIUS = 2.4;

    private int head = -1;

    /** The bite zone's centre, locked at windup so a backpedal dodges it. */
    private Vec3 point = Vec3.ZERO;

    private boolean finished;

    public JawStrike(HydraBrain brain) {
        super(brain);
    }

    @Override
    public String name() {
        return "JawStrike";
    }

    @Override
    public void start() {
        LivingEntity target = target();
        List<Integer> front = brain.aliveHeads(0, 1, 2);
        // With no target or no front head, the head stays -1. tick() stops at once and end()
        // releases nothing.
        if (target == null || front.isEmpty()) {
            return;
        }
        // Of the front three, the head nearest the target is the one that rears up.
        double bestDist = Double.MAX_VALUE;
        for (int candidate : front) {
            double d = brain.headPos(candidate).distanceToSqr(target.position());
            if (d < bestDist) {
                bestDist = d;
                head = candidate;
            }
        }
        heads.add(head);
        // The point is locked here, aimed where the target will be in 6 ticks, and never follows
        // the target afterwards.
        point = brain.ground(lead(target, 6.0));
        aimAt(head, point);
        command("BITE_BEGINNING", RAISE);
        HydraFx.bite(brain, point, RADIUS, HIT);
        sound(TFSounds.HYDRA_GROWL.get(), brain.headPos(head), 2.0F, 1.2F);
    }

    @Override
    protected boolean tick() {
        if (head < 0 || !brain.headAlive(head)) {
            return false;
        }
        // Hold the head on the locked bite point.
        aimAt(head, point.add(0.0, 1.0, 0.0));
        if (age == RAISE) {
            command("BITE_READY", 28);
            sound(TFSounds.HYDRA_WARN.get(), brain.headPos(head), 1.6F, 1.3F);
        }
        // Biting starts at age 22, two ticks before the hit at age 24.
        if (age == RAISE + READY) {
            command("BITING", 7);
        }
        if (age == HIT) {
            strike();
        }
        // The skill finishes four ticks after the hit.
        if (age >= HIT + 4) {
            finished = true;
            release("BITE_ENDING", 20);
            return false;
        }
        return true;
    }

    private void strike() {
        Vec3 origin = hydra.position();
        for (LivingEntity victim : brain.victimsAround(point, RADIUS, 2.5)) {
            // Knockback points away from the Hydra's body, not from the bite point.
            double dx = victim.getX() - origin.x;
            double dz = victim.getZ() - origin.z;
            // A blocking player takes no damage, but the shield is disabled and the player is
            // knocked back harder.
            if (victim.isBlocking() && victim instanceof Player player) {
                ItemStack blockingStack = player.getUseItem();
                BlocksAttacks blocking = blockingStack.get(DataComponents.BLOCKS_ATTACKS);
                // A used item without the blocking component still gets the stronger knockback,
                // just no disable.
                if (blocking != null) {
                    blocking.disable(brain.level(), player, 5.0F, blockingStack);
                }
                brain.knock(victim, dx, dz, 0.8, 0.3);
                sound(SoundEvents.SHIELD_BREAK, victim.position(), 1.2F, 0.8F);
            } else if (brain.damage(victim, HydraConfig.JAW_STRIKE.multiplier.get())) {
                brain.knock(victim, dx, dz, 0.6, 0.3);
            }
        }
        brain.shake(point, 0.6F, 12.0F, 8);
        sound(SoundEvents.EVOKER_FANGS_ATTACK, point, 2.0F, 0.6F);
        sound(SoundEvents.PLAYER_ATTACK_CRIT, point, 1.5F, 0.6F);
    }

    @Override
    public void end() {
        if (!finished && head >= 0) {
            release("BITE_ENDING", 20);
        }
    }
}
