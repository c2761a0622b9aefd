package com.gartavia.hydra.skill;

import com.gartavia.config.HydraConfig;
import com.gartavia.hydra.HydraBrain;
import com.gartavia.hydra.HydraColors;
import com.gartavia.hydra.HydraFx;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import twilightforest.init.TFSounds;

/**
 * The finale: every living head breathes at once, each aimed at its own point on a ring around the
 * arena. The headings are evenly spaced and rotate together, so the player has to find a gap
 * between the beams and move with the spin.
 */
public final class InfernoCrown extends HydraSkill {
    private static final int WINDUP = 30;
    private static final int DURATION = 80;
    private static final double LENGTH = 20.0;
    private static final double BEAM_RADIUS = 1.2;
    private static final double RING = 9.5;
    private static final double RING_SWING = 2.5; // the necks breathe the ring in and out
    private static final float SPIN = 2.2F; // degrees per tick
    private static final int PULSE = 5;

    /** Each head's fixed offset around the ring, captured so the crown keeps its shape as it turns. */
    private final float[] angles = new float[HydraBrain.HEADS];

    private float spin = SPIN;
    private Vec3 center = Vec3.ZERO;
    private boolean finished;

    public InfernoCrown(HydraBrain brain) {
        super(brain);
    }

    @Override
    public String name() {
        return "InfernoCrown";
    }

    @Override
    public void start() {
        this.heads.addAll(this.brain.aliveHeads(0, 1, 2, 3, 4, 5, 6));
        this.center = center();
        int n = this.heads.size();
        // With no live heads, tick() ends the skill on its first call.
        if (n == 0) {
            return;
        }
        // Order the heads by their bearing around the centre, then space them evenly from the first.
        float origin = yaw(this.center, this.brain.headPos(this.heads.get(0)));
        // Heads are sorted by bearing relative to the first head, wrapped into ±180. Slots then
        // follow the heads' real order around the centre, so the beams don't cross.
        this.heads.sort((a, b) -> Float.compare(
                Mth.wrapDegrees(yaw(this.center, this.brain.headPos(a)) - origin),
                Mth.wrapDegrees(yaw(this.center, this.brain.headPos(b)) - origin)));
        float first = yaw(this.center, this.brain.headPos(this.heads.get(0)));
        for (int i = 0; i < n; i++) {
            // With 4 heads, the slots sit 0, 90, 180 and 270 degrees past the first. Slots are
            // never redistributed, so a dead head leaves a wider gap.
            this.angles[this.heads.get(i)] = first + 360.0F * i / n;
        }
        // The spin direction is random.
        if (this.hydra.getRandom().nextBoolean()) {
            this.spin = -SPIN;
        }
        aimAll(0.0F);
        command("FLAME_BEGINNING", WINDUP);
        HydraFx.warn(this.brain, this.center, 13.0, WINDUP, HydraColors.DANGER);
        // Each head draws its own beam.
        for (int h : this.heads) {
            HydraFx.breath(this.brain, this.hydra, h, WINDUP, DURATION, LENGTH);
        }
        HydraFx.roar(this.brain, this.hydra, WINDUP);
        HydraFx.crown(this.brain, this.hydra, WINDUP, DURATION);
        sound(TFSounds.HYDRA_ROAR.get(), this.hydra.position(), 3.0F, 1.0F);
    }

    private void aimAll(float elapsed) {
        // The ring radius oscillates while the crown turns.
        double ring = RING + RING_SWING * Math.sin(elapsed * 0.08);
        for (int h : this.heads) {
            // Over the full 80 ticks the crown turns 2.2 × 80 = 176 degrees.
            float yaw = this.angles[h] + this.spin * elapsed;
            Vec3 point = this.center.add(flat(yaw).scale(ring));
            point = this.brain.ground(new Vec3(point.x, this.center.y, point.z));
            Vec3 from = this.brain.headPos(h);
            this.brain.aim(h, yaw(from, point), pitch(from, point));
        }
    }

    @Override
    protected boolean tick() {
        this.heads.removeIf(h -> !this.brain.headAlive(h));
        if (this.heads.isEmpty()) {
            return false;
        }
        // elapsed stays 0 during windup, so the crown holds still until it ignites.
        float elapsed = Math.max(0, this.age - WINDUP);
        aimAll(elapsed);

        if (this.age == WINDUP) {
            command("FLAMING", DURATION + 4);
        }
        // The windup tick itself never burns. Pulses fall at offsets 5 through 80, 16 in all.
        if (this.age > WINDUP && (this.age - WINDUP) % PULSE == 0) {
            for (int h : this.heads) {
                burn(h, LENGTH, BEAM_RADIUS, HydraConfig.INFERNO_CROWN.multiplier.get(), 4);
            }
        }

        if (this.age >= WINDUP + DURATION) {
            this.finished = true;
            release("FLAME_ENDING", 15);
            return false;
        }
        return true;
    }

    @Override
    public void end() {
        if (!this.finished) {
            release("FLAME_ENDING", 15);
        }
    }
}
