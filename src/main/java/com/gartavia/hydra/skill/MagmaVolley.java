/*
 * Magma mortar skill. start picks two distinct living heads (three when enraged), works out the
 * finishing tick from the configured shell count, and begins the windup animation. Each tick turns
 * every chosen head toward the target's last known position. From the windup on, each head fires
 * its shells on its own staggered schedule: each shell leads the target, later shells are
 * scattered randomly, and every shell becomes a hazard that ends in a burning pool. The ending
 * animation plays exactly once, either from tick at finish or from end if the skill is cut short.
 */
package com.gartavia.hydra.skill;

import com.gartavia.config.HydraConfig;
import com.gartavia.hydra.HydraBrain;
import com.gartavia.hydra.hazard.MagmaShell;

import java.util.List;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import twilightforest.init.TFSounds;

/**
 * Two random living heads (three when enraged) lob staggered magma shells that lead the target
 * and leave burning pools where they land.
 */
public final class MagmaVolley extends HydraSkill {
    private static final int WINDUP = 20;
    private static final int INTERVAL = 8;
    private static final int FLIGHT = 26;
    private static final double RADIUS = 2.4;
    private static final double SPREAD = 2.8;
    private static final float LOB_PITCH = -30.0F;

    private int shells;
    private int finish;
    /**
     * Holds the last seen target position, so heads keep aiming at a sensible spot on ticks when
     * target() is null.
     */
    private Vec3 lastAim = Vec3.ZERO;

    public MagmaVolley(HydraBrain brain) { super(brain); }

    @Override public String name() { return "MagmaVolley"; }

    @Override
    public void start() {
        List<Integer> available = brain.aliveHeads(0, 1, 2, 3, 4, 5, 6);
        int wanted = 2;
        if (brain.enraged()) wanted++;
        RandomSource random = hydra.getRandom();
        // Drawing without replacement keeps heads distinct; if fewer heads are alive than wanted,
        // every living head is used.
        while (heads.size() < wanted && !available.isEmpty()) {
            heads.add(available.remove(random.nextInt(available.size())));
        }
        shells = HydraConfig.VOLLEY_SHELLS.get();
        // Example: with 3 configured shells and two heads, finish is 20 + 24 + 6 = 50. The last
        // term covers the 3-tick offset of each later head.
        finish = WINDUP + shells * INTERVAL + heads.size() * 3;
        LivingEntity target = target();
        if (target != null) lastAim = target.position();
        command("MORTAR_BEGINNING", WINDUP);
        sound(TFSounds.HYDRA_GROWL.get(), hydra.position(), 2.0F, 0.8F);
    }

    @Override
    protected boolean tick() {
        // With no living head chosen, the skill ends at once.
        if (heads.isEmpty()) return false;
        LivingEntity target = target();
        if (target != null) lastAim = target.position();
        for (int head : heads) {
            brain.aim(head, yaw(brain.headPos(head), lastAim), LOB_PITCH);
        }
        // The shooting animation covers every tick up to finish plus 4 spare ticks.
        if (age == WINDUP) command("MORTAR_SHOOTING", finish - WINDUP + 4);

        if (age >= WINDUP && target != null) {
            RandomSource random = hydra.getRandom();
            for (int index = 0; index < heads.size(); index++) {
                // Head at list index i fires when since is a multiple of 8 and fewer than shells
                // shots have gone. Example: with 3 shells, index 1 fires at ages 23, 31 and 39.
                int since = age - WINDUP - index * 3;
                if (since < 0 || since % INTERVAL != 0 || since / INTERVAL >= shells) continue;
                int head = heads.get(index);
                Vec3 aim = lead(target, 15.6);
                // Each head's first shell goes straight at the led position. Later shells land 0.4
                // to 1.0 times SPREAD away, so 1.12 to 2.8 blocks, in a random direction.
                if (since > 0) {
                    double angle = random.nextDouble() * Math.PI * 2.0;
                    double distance = SPREAD * (0.4 + random.nextDouble() * 0.6);
                    aim = aim.add(Math.cos(angle) * distance, 0.0, Math.sin(angle) * distance);
                }
                // The landing point is snapped to the ground under the aim, and every shell flies
                // for FLIGHT ticks.
                MagmaShell shell = new MagmaShell(brain.mouth(head), brain.ground(aim), FLIGHT,
                        RADIUS, HydraConfig.MAGMA_VOLLEY.multiplier.get(),
                        HydraConfig.POOL_MULTIPLIER.get(), HydraConfig.POOL_TICKS.get());
                brain.addHazard(shell);
                shell.announce(brain);
                sound(TFSounds.HYDRA_SHOOT.get(), brain.mouth(head), 2.5F,
                        0.9F + random.nextFloat() * 0.2F);
            }
        }
        if (age >= finish) {
            release("MORTAR_ENDING", 15);
            return false;
        }
        return true;
    }

    @Override
    public void end() {
        // tick already releases when age reaches finish, so this only plays the ending animation
        // when the skill is cut short before then.
        if (age < finish) release("MORTAR_ENDING", 15);
    }
}
