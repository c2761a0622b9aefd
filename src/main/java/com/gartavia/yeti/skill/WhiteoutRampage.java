/*
 * Runs a stage machine driven by age and stageStart. Stage 0 roars for ROAR ticks with one
 * knockback pulse. Stage 1 crouches and then sets up a leap. Stage 2 steps the leap until it
 * lands, then slams and fires a ring of IceShard hazards. Stage 3 recovers and loops back to stage
 * 1. Once the leap count is reached, or if the target is lost, the move sets finished, which end
 * uses to tire the yeti.
 */
package com.gartavia.yeti.skill;

import com.gartavia.config.YetiConfig;
import com.gartavia.yeti.YetiBrain;
import com.gartavia.yeti.YetiFx;
import com.gartavia.yeti.hazard.IceShard;

import javax.annotation.Nullable;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import twilightforest.init.TFSounds;

/** A roar, then stacked leaps that each end in a slam and a ring of ice shards. */
public final class WhiteoutRampage extends YetiSkill {
    private static final int ROAR = 24;
    private static final int CROUCH = 8;
    private static final int FLIGHT = 16;
    private static final int RECOVER = 6;
    private static final double MAX = 20.0D;

    private static final int SHARDS = 10;
    private static final double SHARD_SPEED = 0.55D;
    private static final double SHARD_RANGE = 12.0D;

    private final int leaps;
    private int done;
    private int stage;
    private int stageStart;
    @Nullable
    private Leap leap;
    private boolean finished;

    public WhiteoutRampage(YetiBrain brain) {
        super(brain);
        int count = YetiConfig.RAMPAGE_LEAPS.get();
        if (brain.enraged()) {
            count++;
        }
        // Enraged yetis make one more leap than configured.
        this.leaps = count;
    }

    @Override
    public String name() {
        return "whiteout_rampage";
    }

    @Override
    public void start() {
        super.start();
        faceTarget(360.0F);
        YetiFx.pose(this.brain, this.mob, YetiFx.POSE_ROAR, ROAR, ROAR);
        // The effect length covers the roar, every leap cycle and 10 spare ticks; with 3 leaps
        // that is 24 + 3 × 30 + 10 = 124.
        YetiFx.roar(this.brain, this.mob, ROAR + this.leaps * (CROUCH + FLIGHT + RECOVER) + 10);
        sound(TFSounds.ALPHA_YETI_ROAR.get(), this.mob.position(), 4.0F, 0.6F);
    }

    @Override
    protected boolean tick() {
        int local = this.age - this.stageStart;

        if (this.stage == 0) {
            holdStill();
            // The pulse fires once, 12 ticks into the roar, knocking back everyone found within
            // reach 8 of the yeti's position.
            if (local == 12) {
                Vec3 at = this.mob.position();
                for (LivingEntity victim : this.brain.victimsAround(at, 8.0D, 4.0D)) {
                    this.brain.knockFrom(victim, at, 0.8D, 0.3D);
                }
                this.brain.shake(at, 0.5F, 24.0F, 12);
            }
            if (local >= ROAR) {
                next(1);
            }
            return true;
        }

        if (this.stage == 1) {
            holdStill();
            faceTarget(30.0F);
            if (local == 0) {
                YetiFx.pose(this.brain, this.mob, YetiFx.POSE_CROUCH, CROUCH, CROUCH + FLIGHT);
            }
            if (local >= CROUCH) {
                LivingEntity target = target();
                if (target == null) {
                    // Losing the target also counts as finished, so end still tires the yeti.
                    this.finished = true;
                    return false;
                }
                // The apex grows with distance: a target 10 blocks away gives 3.5 + 1.5 = 5.
                this.leap = new Leap(this.mob, landing(target, MAX), FLIGHT, 3.5D + this.mob.distanceTo(target) * 0.15D);
                face(this.leap.target(), 360.0F);
                YetiFx.mark(this.brain, this.leap.target(), AvalanchePounce.RADIUS, FLIGHT);
                YetiFx.leap(this.brain, this.mob, FLIGHT);
                next(2);
            }
            return true;
        }

        if (this.stage == 2) {
            // A missing leap counts as landed at once, so this stage cannot wait forever.
            if (this.leap == null || this.leap.step()) {
                Vec3 at = this.mob.position();
                this.brain.slam(at, AvalanchePounce.RADIUS, YetiConfig.WHITEOUT_RAMPAGE.multiplier.get());
                // A random offset turns the whole ring on each landing; the ten shards sit 36
                // degrees apart and start 1.5 blocks out.
                double offset = this.mob.getRandom().nextDouble() * Math.PI * 2.0D;
                for (int i = 0; i < SHARDS; i++) {
                    double a = offset + Math.PI * 2.0D * i / SHARDS;
                    Vec3 dir = new Vec3(Math.cos(a), 0.0D, Math.sin(a));
                    this.brain.addHazard(new IceShard(at.add(dir.scale(1.5D)), dir, SHARD_SPEED, SHARD_RANGE,
                            YetiConfig.SHARD_MULTIPLIER.get()));
                }
                YetiFx.shards(this.brain, at, SHARDS, offset, SHARD_SPEED, SHARD_RANGE);
                next(3);
            }
            return true;
        }

        holdStill();
        if (local >= RECOVER) {
            this.done++;
            if (this.done >= this.leaps) {
                this.finished = true;
                return false;
            }
            next(1);
        }
        return true;
    }

    private void next(int stage) {
        this.stage = stage;
        // Setting stageStart one past the current age makes local read 0 when age next advances by
        // one.
        this.stageStart = this.age + 1;
    }

    @Override
    public void end() {
        // An interrupted rampage does not tire the yeti.
        if (this.finished) {
            this.mob.setTired(true);
        }
    }
}
