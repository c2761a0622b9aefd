/*
 * Plays a WINDUP-tick slam windup, then runs waves over a checkerboard of SIZE-block tiles
 * reaching HALF tiles out from a ground point under the yeti. Each wave shows warning tiles of one
 * parity, erupts them warn ticks later, and after ERUPT more ticks flips the parity and starts
 * again. The move ends after waves waves. The centre and the first parity are fixed on the windup
 * tick and shared by every wave.
 */
package com.gartavia.yeti.skill;

import com.gartavia.config.YetiConfig;
import com.gartavia.yeti.YetiBrain;
import com.gartavia.yeti.YetiFx;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import twilightforest.init.TFSounds;

/**
 * A checkerboard of frost around the yeti. Alternating sets of tiles warn,
 * then erupt, for a configured number of waves.
 */
public final class PermafrostField extends YetiSkill {
    public static final double SIZE = 3.0D;
    public static final int HALF = 4;

    private static final int WINDUP = 16;
    private static final int ERUPT = 6;

    private final int waves;
    private final int warn;
    private Vec3 center = Vec3.ZERO;
    private int parity;
    private int wave;
    private int waveStart = -1;

    public PermafrostField(YetiBrain brain) {
        super(brain);
        this.waves = YetiConfig.FIELD_WAVES.get();
        // Enraged yetis get 14 warning ticks instead of 20.
        this.warn = brain.enraged() ? 14 : 20;
    }

    @Override
    public String name() {
        return "permafrost_field";
    }

    @Override
    public void start() {
        super.start();
        faceTarget(360.0F);
        YetiFx.pose(this.brain, this.mob, YetiFx.POSE_SLAM, WINDUP, WINDUP + 10);
        sound(TFSounds.ALPHA_YETI_ROAR.get(), this.mob.position(), 3.0F, 0.7F);
    }

    @Override
    protected boolean tick() {
        holdStill();
        if (this.age < WINDUP) {
            faceTarget(10.0F);
            return true;
        }
        if (this.age == WINDUP) {
            this.center = this.brain.ground(this.mob.position());
            // Picks 0 or 1 at random as the first lit parity.
            this.parity = this.mob.getRandom().nextInt(2);
            this.waveStart = this.age;
            this.brain.shake(this.center, 0.6F, 18.0F, 8);
            sound(SoundEvents.GLASS_BREAK, this.center, 2.0F, 0.6F);
        }

        int local = this.age - this.waveStart;
        if (local == 0) {
            YetiFx.tiles(this.brain, this.center, SIZE, HALF, this.parity, this.warn);
            sound(SoundEvents.AMETHYST_BLOCK_CHIME, this.center, 2.5F, 0.6F);
        }
        if (local == this.warn) {
            erupt();
        }
        if (local >= this.warn + ERUPT) {
            this.wave++;
            // Even with waves at 1 or below, one full wave runs before this check ends the move.
            if (this.wave >= this.waves) {
                return false;
            }
            this.parity = 1 - this.parity;
            // Setting the start one past the current age makes local read 0 when age next
            // advances, which shows the next wave's warning.
            this.waveStart = this.age + 1;
        }
        return true;
    }

    private void erupt() {
        double reach = (HALF + 0.5D) * (HALF + 0.5D);
        double multiplier = YetiConfig.PERMAFROST_FIELD.multiplier.get();
        for (LivingEntity victim : this.brain.victimsAround(this.center, reach, 4.0D)) {
            // Rounds to the nearest tile index: a victim 4.4 blocks east of centre gives 4.4 / 3 ≈
            // 1.47, which is tile 1.
            int ix = (int) Math.round((victim.getX() - this.center.x) / SIZE);
            int iz = (int) Math.round((victim.getZ() - this.center.z) / SIZE);
            if (Math.abs(ix) > HALF || Math.abs(iz) > HALF) {
                continue;
            }
            // floorMod keeps negative sums at 0 or 1, and the centre tile erupts on every wave
            // whatever its parity.
            boolean lit = Math.floorMod(ix + iz, 2) == this.parity || (ix == 0 && iz == 0);
            if (!lit) {
                continue;
            }
            // Throws the victim mostly upward from the tile's centre.
            Vec3 tile = new Vec3(this.center.x + ix * SIZE, this.center.y, this.center.z + iz * SIZE);
            this.brain.frost(victim, multiplier, tile, 0.1D, 0.6D);
        }
        YetiFx.spikes(this.brain, this.center, SIZE, HALF, this.parity);
        sound(TFSounds.ALPHA_YETI_ICE.get(), this.center, 2.5F, 0.7F);
        sound(SoundEvents.AMETHYST_CLUSTER_BREAK, this.center, 2.5F, 0.5F);
    }
}
