/*
 * Runs in three phases keyed on age: the queen rises for RISE ticks toward a point 6 blocks above
 * her start, then at local tick 0 rifts are placed in a ring around the target, and at local tick
 * CHANNEL an ice crystal is spawned at each stored rift and a frost pulse hits around the queen.
 * The rifts list carries positions from the second phase to the third. The skill ends
 * CHANNEL+RECOVER ticks after the rise.
 */
package com.gartavia.queen.skill;

import com.gartavia.GartaVia;
import com.gartavia.config.SnowQueenConfig;
import com.gartavia.queen.QueenBrain;
import com.gartavia.queen.QueenFx;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.Vec3;

import twilightforest.entity.monster.IceCrystal;
import twilightforest.init.TFSounds;

/**
 * Court of shards: rifts open in a ring around the target, then ice crystals are summoned there
 * and a frost pulse bursts around the queen.
 */
public final class CrystalCourt extends QueenSkill {
    private static final int RISE = 14;
    private static final int CHANNEL = 24;
    private static final int RECOVER = 12;
    private static final double PULSE = 6.0D;

    private final List<Vec3> rifts = new ArrayList<>();
    private Vec3 spot = Vec3.ZERO;

    public CrystalCourt(QueenBrain brain) {
        super(brain);
    }

    @Override
    public String name() {
        return "crystal_court";
    }

    @Override
    public void start() {
        super.start();
        spot = above(mob.position(), 6.0D);
        QueenFx.pose(brain, mob, QueenFx.POSE_RAISE, RISE, 38);
        sound(TFSounds.SNOW_QUEEN_AMBIENT.get(), mob.position(), 2.5F, 0.5F);
    }

    @Override
    protected boolean tick() {
        if (age < RISE) {
            brain.fly(spot, 0.45D, 0.3D);
            faceTarget(15.0F);
            return true;
        }
        brain.brake();
        faceTarget(8.0F);
        int local = age - RISE;
        if (local == 0) {
            QueenFx.court(brain, mob, CHANNEL);
            LivingEntity target = target();
            Vec3 around = target != null ? target.position() : mob.position();
            int count = SnowQueenConfig.COURT_CRYSTALS.get();
            // Random ring rotation; the rifts are spaced evenly from it, 5 blocks from the target.
            double offset = mob.getRandom().nextDouble() * (float) (Math.PI * 2D);
            for (int i = 0; i < count; i++) {
                // Math.max guards the division; with four crystals the rifts sit 90 degrees apart.
                double angle = offset + (float) (Math.PI * 2D) * i / Math.max(1, count);
                Vec3 p = new Vec3(around.x + Math.cos(angle) * 5.0D, 0,
                        around.z + Math.sin(angle) * 5.0D);
                double floor = brain.groundY(p.x, p.z, around.y + 3.0D);
                // Uses the higher of the ground found and the target's height, so a rift never
                // sits below the target's level.
                Vec3 rift = new Vec3(p.x, Math.max(floor, around.y) + 2.5D, p.z);
                rifts.add(rift);
                QueenFx.courtRift(brain, rift);
            }
            sound(SoundEvents.AMETHYST_BLOCK_RESONATE, mob.position(), 2.5F, 0.6F);
        }
        if (local == CHANNEL) {
            LivingEntity target = target();
            for (Vec3 rift : rifts) {
                IceCrystal crystal = new IceCrystal(brain.level());
                crystal.snapTo(rift.x, rift.y - 0.5D, rift.z, mob.getRandom().nextFloat() * 360F,
                        0.0F);
                // A crystal that would spawn inside blocks is moved to the queen's position
                // instead.
                if (!brain.level().noCollision(crystal)) crystal.snapTo(mob.getX(), mob.getY(),
                        mob.getZ(), 0.0F, 0.0F);
                if (target != null) crystal.setTarget(target);
                // Crystals are timed to expire so they do not outlast the fight.
                crystal.setToDieIn30Seconds();
                brain.level().addFreshEntity(crystal);
                mob.gameEvent(GameEvent.ENTITY_PLACE, crystal);
                sound(SoundEvents.AMETHYST_CLUSTER_PLACE, rift, 1.5F, 0.8F);
            }
            GartaVia.debug("Snow Queen {} summoned {} ice crystals", mob.getId(), rifts.size());
            Vec3 ground = brain.ground(mob.position());
            // The pulse is centered on the ground under the queen with radius PULSE, not on the
            // rifts.
            for (LivingEntity victim : brain.victimsAround(ground, PULSE, 4.0D)) {
                brain.frost(victim, SnowQueenConfig.CRYSTAL_COURT.multiplier.get(), ground, 0.7D,
                        0.3D);
            }
            QueenFx.pulse(brain, ground, PULSE);
            brain.shake(ground, 0.4F, 18.0F, 8);
            sound(SoundEvents.GLASS_BREAK, ground, 2.0F, 1.2F);
        }
        // The skill ends at local 36, i.e. age 50.
        return local < CHANNEL + RECOVER;
    }
}
