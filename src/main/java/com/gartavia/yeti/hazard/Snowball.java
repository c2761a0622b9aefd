/*
 * Rolls a growing ball over the ground, one fixed-speed step per tick, for the owning brain's
 * hazard loop. Its radius grows linearly from from to to over life ticks. Each tick it strikes
 * every not-yet-hit victim near its centre, with damage and knockback scaled by growth. It bursts,
 * damaging and freezing those nearby, when the ground ahead rises too high or when age reaches
 * life, and tick then returns false.
 */
package com.gartavia.yeti.hazard;

import com.gartavia.common.BossBrain;
import com.gartavia.common.BossHazard;
import com.gartavia.yeti.YetiBrain;
import com.gartavia.yeti.YetiFx;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * A snowball the yeti rolls across the arena. It grows as it rolls and bursts
 * into frost when its life runs out or it meets a wall.
 */
public final class Snowball implements BossHazard {
    private final int id;
    private final Vec3 dir;
    private final double speed;
    private final double from;
    private final double to;
    private final int life;
    private final double multiplier;
    /**
     * Ids of entities already struck while rolling, so each victim is rolled over at most once per
     * ball; the burst does not consult this set.
     */
    private final Set<Integer> hit = new HashSet<>();
    private Vec3 pos;
    private int age;

    public Snowball(int id, Vec3 start, Vec3 dir, double speed, double from, double to, int life,
            double multiplier) {
        this.id = id;
        this.pos = start;
        // Dropping the vertical part keeps the ball level, so speed is horizontal distance per
        // tick.
        this.dir = new Vec3(dir.x, 0.0D, dir.z).normalize();
        this.speed = speed;
        this.from = from;
        this.to = to;
        this.life = life;
        this.multiplier = multiplier;
    }

    private double radius() {
        // With from 0.6, to 3.8, life 72 and age 36, this gives 0.6 + 0.5 × 3.2 = 2.2; ages past
        // life stay at to.
        return Mth.lerp(Math.min(1.0D, this.age / (double) this.life), this.from, this.to);
    }

    private double growth() {
        // Maps the radius back onto 0 to 1; the 0.01 floor avoids dividing by zero when from
        // equals to, and growth is then 0.
        return Mth.clamp((this.radius() - this.from) / Math.max(0.01D, this.to - this.from), 0.0D, 1.0D);
    }

    @Override
    public boolean tick(BossBrain<?> brain) {
        this.age++;
        Vec3 next = this.pos.add(this.dir.scale(this.speed));

        double ground = brain.groundY(next.x, next.z, this.pos.y + this.radius() * 0.5D);
        // The wall limit rises by 0.3 of the radius, so a bigger ball climbs higher steps before
        // bursting.
        if (ground > this.pos.y + 1.1D + this.radius() * 0.3D) {
            burst(brain);
            return false;
        }
        this.pos = new Vec3(next.x, ground, next.z);

        double r = this.radius();
        Vec3 centre = this.pos.add(0.0D, r, 0.0D);
        for (LivingEntity victim : brain.victimsAround(centre, r + 0.4D, r + 1.0D)) {
            if (!this.hit.add(victim.getId())) {
                continue;
            }
            double grow = growth();
            // At growth 0 a hit deals 0.4 of the multiplier, and at full growth 1.0; knockback and
            // freeze follow only when the damage lands.
            if (brain.damage(victim, this.multiplier * (0.4D + 0.6D * grow))) {
                brain.knock(victim, this.dir.x, this.dir.z, 0.4D + 0.5D * grow, 0.2D + 0.25D * grow);
                if (brain instanceof YetiBrain yetiBrain) {
                    yetiBrain.freeze(victim);
                }
            }
        }

        if (this.age % 6 == 0) {
            brain.level().playSound(null, centre.x, centre.y, centre.z, SoundEvents.SNOW_STEP,
                    SoundSource.HOSTILE, (float) (1.0F + r * 0.4D), (float) (0.9D - growth() * 0.5D));
        }
        if (this.age >= this.life) {
            burst(brain);
            return false;
        }
        return true;
    }

    private void burst(BossBrain<?> brain) {
        double r = radius();
        Vec3 centre = this.pos.add(0.0D, r, 0.0D);

        // Bigger snowball, harder hit.
        for (LivingEntity victim : brain.victimsAround(centre, r + 1.2D, r + 1.5D)) {
            if (brain.damage(victim, this.multiplier * (0.2D + 0.4D * growth()))) {
                brain.knockFrom(victim, centre, 0.3D, 0.2D);
                if (brain instanceof YetiBrain yetiBrain) {
                    yetiBrain.freeze(victim);
                }
            }
        }
        YetiFx.snowballBreak(brain, this.id, centre, r);
        brain.level().playSound(null, centre.x, centre.y, centre.z, SoundEvents.SNOW_BREAK,
                SoundSource.HOSTILE, 2.5F, 0.5F);
        brain.level().playSound(null, centre.x, centre.y, centre.z,
                SoundEvents.POWDER_SNOW_BREAK, SoundSource.HOSTILE, 2.0F, 0.6F);
    }
}
