/*
 * Runs a skill that charges for CHARGE ticks, then fires one HomingTear every GAP ticks until
 * count tears are out. Throughout, the boss hovers and faces the victim's body center. Each tear
 * leaves the mouth from a point on a ring around the aim direction, spaced evenly by index, and
 * starts angled outward before steering in toward the victim. Stage two adds two tears.
 */
package com.gartavia.urghast.skill;

import com.gartavia.config.UrGhastConfig;
import com.gartavia.urghast.UrGhastBrain;
import com.gartavia.urghast.UrGhastFx;
import com.gartavia.urghast.hazard.HomingTear;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import twilightforest.init.TFSounds;

/** The multi-shot: a visible charge, then a spread of {@link HomingTear}s that converge on the victim. */
public final class TearVolley extends UrGhastSkill {
    private static final int CHARGE = 24;
    private static final int GAP = 4;
    private static final double SPEED = 0.55;
    private static final double TURN = 0.06;
    private static final int LIFE = 90;

    private final int count;
    private int fired;

    public TearVolley(UrGhastBrain brain, LivingEntity target) {
        super(brain, target);
        int tears = UrGhastConfig.VOLLEY_TEARS.get();
        if (brain.stageTwo()) tears += 2;
        this.count = tears;
    }

    @Override
    public String name() {
        return "tear_volley";
    }

    @Override
    public void start() {
        mob.setCharging(true);
        // The orbit effect lasts the charge plus one gap per tear: with 6 tears, 24 + 24 = 48
        // ticks.
        UrGhastFx.orbit(brain, mob, count, CHARGE + count * GAP, GAP);
        sound(TFSounds.UR_GHAST_WARN.get(), brain.center(), 6.0F, 0.7F);
    }

    @Override
    protected boolean tick() {
        if (!valid()) return false;
        hover();
        Vec3 aim = aim(victim);
        stare(aim);

        if (age < CHARGE) return true;
        // Tears fire at ages 24, 28, 32 and so on, one per gap, until count is reached.
        if ((age - CHARGE) % GAP == 0 && fired < count) {
            fire(aim);
        }
        return fired < count;
    }

    private void fire(Vec3 aim) {
        RandomSource random = mob.getRandom();
        // Tear k sits at angle 2πk / count on the ring; with 6 tears they are 60° apart.
        double angle = Math.PI * 2.0 * fired / count;

        Vec3 forward = aim.subtract(brain.center()).normalize();
        // right and upward form a frame perpendicular to forward. Aiming straight up or down makes
        // the cross product zero, so the x axis is used instead.
        Vec3 right = forward.cross(new Vec3(0, 1, 0));
        if (right.lengthSqr() < 1.0E-6) {
            right = new Vec3(1, 0, 0);
        }
        right = right.normalize();
        Vec3 upward = right.cross(forward).normalize();

        Vec3 offset = right.scale(Math.cos(angle)).add(upward.scale(Math.sin(angle)));
        Vec3 from = brain.mouth().add(offset.scale(mob.getBbWidth() * 0.3));
        // Adds 0.55 to 0.75 of the ring offset to forward, so each tear leaves splayed outward.
        Vec3 dir = forward.add(offset.scale(0.55 + random.nextDouble() * 0.2)).normalize();

        // The same id goes to the hazard and to the visual effect, linking the two.
        int id = brain.nextTearId();
        brain.addHazard(new HomingTear(id, from, dir, SPEED, TURN, LIFE, victim,
                UrGhastConfig.TEAR_VOLLEY.multiplier.get()));
        UrGhastFx.tear(brain, id, from, dir, victim.getId(), SPEED, TURN, LIFE);
        sound(TFSounds.UR_GHAST_SHOOT.get(), from, 3.0F, 1.2F + random.nextFloat() * 0.3F);
        fired++;
    }
}
