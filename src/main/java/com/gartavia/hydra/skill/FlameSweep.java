package com.gartavia.hydra.skill;

import com.gartavia.config.HydraConfig;
import com.gartavia.hydra.HydraBrain;
import com.gartavia.hydra.HydraFx;

import java.util.List;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import twilightforest.init.TFSounds;

/**
 * Flame Sweep: one head opens up and draws a long fan of fire across the arena floor, burning along
 * its beam as it slowly turns. The fan is telegraphed on the floor during windup, so the player can
 * read the arc and get out of its path.
 */
public final class FlameSweep extends HydraSkill {
    private static final int WINDUP = 22;
    private static final int SWEEP = 40;
    private static final double LENGTH = 18.0;
    private static final double BEAM_RADIUS = 1.3;
    private static final float HALF_ARC = 55.0F;
    private static final int PULSE = 4;

    private int head = -1;
    private float startYaw;
    private float endYaw;
    private double reach = 10.0;
    private boolean finished;

    public FlameSweep(HydraBrain brain) {
        super(brain);
    }

    @Override
    public String name() {
        return "FlameSweep";
    }

    @Override
    public void start() {
        LivingEntity target = target();
        List<Integer> front = this.brain.aliveHeads(0, 1, 2);
        // With no target or no front head, the head stays -1. tick() then stops at once and end()
        // releases nothing.
        if (target == null || front.isEmpty()) {
            return;
        }
        // The front head nearest the player performs the sweep.
        double bestDist = Double.MAX_VALUE;
        for (int candidate : front) {
            double d = this.brain.headPos(candidate).distanceToSqr(target.position());
            if (d < bestDist) {
                bestDist = d;
                this.head = candidate;
            }
        }
        this.heads.add(this.head);

        Vec3 mouth = this.brain.mouth(this.head);
        float facing = yaw(mouth, target.position());
        // A random sign picks the sweep direction. The fan always spans 110 degrees centred on the
        // target's bearing.
        float turn = HALF_ARC * (this.hydra.getRandom().nextBoolean() ? -1 : 1);
        this.startYaw = facing - turn;
        this.endYaw = facing + turn;

        // Reach the target's horizontal distance, clamped to 6-15 blocks.
        double dx = target.getX() - mouth.x;
        double dz = target.getZ() - mouth.z;
        // A target 20 blocks out gives a reach of 15; one 3 blocks out gives 6.
        this.reach = Mth.clamp(Math.sqrt(dx * dx + dz * dz), 6.0, 15.0);

        aimSweep(0.0F);
        command("FLAME_BEGINNING", WINDUP);
        // Telegraph the sweep on the floor before it ignites — pure warning, no damage.
        Vec3 ground = this.brain.ground(new Vec3(mouth.x, this.hydra.getY(), mouth.z));
        // The angle span is signed, so the telegraph turns the same way the beam will. It lasts
        // through windup and sweep.
        HydraFx.fan(this.brain, ground, 1.5, this.reach + 3.0, this.startYaw, this.endYaw - this.startYaw,
                WINDUP + SWEEP);
        // Draw the head's breath for the length of the sweep.
        HydraFx.breath(this.brain, this.hydra, this.head, WINDUP, SWEEP, LENGTH);
        sound(TFSounds.HYDRA_WARN.get(), mouth, 2.0F, 1.1F);
    }

    private void aimSweep(float f) {
        float yaw = this.startYaw + (this.endYaw - this.startYaw) * f;
        Vec3 from = this.brain.headPos(this.head);
        Vec3 point = from.add(flat(yaw).scale(this.reach));
        // The aim point drops to the floor at the Hydra's height, so the pitch tilts the beam down
        // onto the ground.
        point = this.brain.ground(new Vec3(point.x, this.hydra.getY(), point.z));
        this.brain.aim(this.head, yaw, pitch(from, point));
    }

    @Override
    protected boolean tick() {
        if (this.head < 0 || !this.brain.headAlive(this.head)) {
            return false;
        }
        if (this.age < WINDUP) {
            aimSweep(0.0F);
            return true;
        }
        if (this.age == WINDUP) {
            // This works out to SWEEP + 4, so 44 ticks of flaming.
            command("FLAMING", WINDUP + SWEEP - WINDUP + 4);
        }

        // f goes from 0 to 1 across the sweep. Halfway through, f is 0.5 and the beam faces the
        // target's original bearing.
        float f = Mth.clamp((this.age - WINDUP) / (float) SWEEP, 0.0F, 1.0F);
        aimSweep(f);
        // Burns fall at offsets 0, 4, … 40, giving 11 pulses; the last lands on the final tick.
        if ((this.age - WINDUP) % PULSE == 0) {
            burn(this.head, LENGTH, BEAM_RADIUS, HydraConfig.FLAME_SWEEP.multiplier.get(), 4);
        }

        if (this.age >= WINDUP + SWEEP) {
            this.finished = true;
            release("FLAME_ENDING", 15);
            return false;
        }
        return true;
    }

    @Override
    public void end() {
        if (!this.finished && this.head >= 0) {
            release("FLAME_ENDING", 15);
        }
    }
}
