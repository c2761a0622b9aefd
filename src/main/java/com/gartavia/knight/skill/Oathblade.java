/*
 * Runs a timed sword drop driven by the skill's age: start enlists every free knight in number
 * order and hangs the sword HEIGHT above the victim's ground. Until GATHER + FORM the sword drifts
 * after the victim, at that tick the landing spot is fixed, LOCK ticks later the fall effect
 * plays, and FALL ticks after that impact deals area damage and launches flying-blade hazards. All
 * through, the enlisted knights orbit the sword, and the skill ends after RECOVER more ticks.
 */
package com.gartavia.knight.skill;

import com.gartavia.config.KnightConfig;
import com.gartavia.knight.KnightBrain;
import com.gartavia.knight.KnightFx;
import com.gartavia.knight.hazard.FlyingBlade;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import twilightforest.entity.boss.KnightPhantom;
import twilightforest.init.TFSounds;

/**
 * The free knights circle a giant sword that hangs over the victim and follows them.
 * The sword then locks onto a landing spot, falls, damages everything around the impact
 * and bursts into a ring of flying blades that stop at walls.
 */
public final class Oathblade extends KnightSkill {
  private static final int GATHER = 30, FORM = 40, LOCK = 14, FALL = 6, RECOVER = 16;
  private static final double HEIGHT = 10.0D, RING = 5.5D, RING_HEIGHT = 7.0D;
  private static final double IMPACT = 3.5D, BLADE_SPEED = 0.75D, BLADE_RANGE = 14.0D;

  private final List<KnightPhantom> circle = new ArrayList<>();

  private Vec3 sword = Vec3.ZERO, landing = Vec3.ZERO;
  private float bladeAngle;
  private double turn;

  public Oathblade(KnightBrain brain, LivingEntity victim) {
    super(brain, victim);
  }

  @Override public String name() { return "Oathblade"; }

  @Override
  public void start() {
    List<KnightPhantom> fit = brain.alive();
    fit.removeIf(knight -> KnightBrain.of(knight).busy());
    fit.sort(Comparator.comparingInt(KnightPhantom::getNumber));
    circle.addAll(fit);
    for (KnightPhantom knight : circle) enlist(knight);

    Vec3 ground = floor(victim.position());
    sword = ground.add(0.0D, HEIGHT, 0.0D);
    turn = mob.getRandom().nextDouble() * (float) (Math.PI * 2);
    KnightFx.oath(brain, circle, sword, GATHER, FORM);
    sound(TFSounds.KNIGHT_PHANTOM_AMBIENT.get(), ground, 3.0F, 0.4F);
    sound(SoundEvents.BEACON_ACTIVATE, ground, 2.0F, 0.6F);
  }

  @Override
  protected boolean tick() {
    // With no knights left, the skill stops only before the fall starts; from GATHER + FORM + LOCK
    // on, the fall and impact play out anyway.
    if (crew.isEmpty() && age < GATHER + FORM + LOCK) return false;
    int forged = GATHER + FORM;

    if (age < forged) {
      if (valid()) { // the sword hangs over the player and follows slowly
        Vec3 ground = floor(victim.position());
        // Each tick closes 10% of the horizontal gap, so a victim 10 blocks away pulls the sword 1
        // block, while the height snaps to the victim's ground plus HEIGHT.
        sword = new Vec3(Mth.lerp(0.1D, sword.x, ground.x), ground.y + HEIGHT,
            Mth.lerp(0.1D, sword.z, ground.z));
      }
      if (age % 2 == 0) KnightFx.oathPos(brain, sword);
      if (age == GATHER) sound(SoundEvents.BEACON_POWER_SELECT, sword, 2.5F, 0.5F);
    }

    if (age == forged) { // LOCK: the landing spot is fixed and telegraphed
      // The sword is no longer updated after this tick, so the landing stays where the sword last
      // hung.
      landing = floor(sword.subtract(0.0D, HEIGHT, 0.0D));
      bladeAngle = mob.getRandom().nextFloat() * (float) (Math.PI * 2);
      KnightFx.oathLock(brain, landing, IMPACT, LOCK, KnightConfig.OATH_BLADES.get(),
          bladeAngle, BLADE_RANGE);
      sound(SoundEvents.ANVIL_PLACE, sword, 2.0F, 0.5F);
    }
    if (age == forged + LOCK) {
      KnightFx.oathFall(brain, landing, FALL, BLADE_SPEED);
      sound(SoundEvents.TRIDENT_THUNDER, landing, 2.0F, 1.2F);
    }
    if (age == forged + LOCK + FALL) impact();

    // the squad circles the sword
    turn += 0.03D;
    // After the lock the ring centres on the landing spot raised by HEIGHT, so the orbit stays on
    // the fixed spot.
    Vec3 hub = age < forged ? sword : landing.add(0.0D, HEIGHT, 0.0D);
    int n = circle.size();
    for (int i = 0; i < n; i++) {
      KnightPhantom knight = circle.get(i);
      if (!active(knight)) continue;
      // Knights are spaced evenly and the ring turns 0.03 radians per tick; with four knights they
      // sit 90 degrees apart, and an empty circle skips the loop, so n is never zero here.
      double a = turn + i * (float) (Math.PI * 2) / n;
      // This puts the ring RING_HEIGHT above the ground under the hub, which is 3 blocks below the
      // sword.
      Vec3 slot = new Vec3(hub.x + Math.cos(a) * RING, hub.y - HEIGHT + RING_HEIGHT, hub.z + Math.sin(a) * RING);
      steer(knight, slot, 0.9D);
      look(knight, hub);
    }

    // The skill ends once age reaches GATHER + FORM + LOCK + FALL + RECOVER, that is 106.
    return age < forged + LOCK + FALL + RECOVER;
  }

  private void impact() {
    // This local victim shadows the skill's victim field.
    for (LivingEntity victim : brain.victimsAround(landing, IMPACT, IMPACT)) {
      if (brain.damage(victim, KnightConfig.OATHBLADE.multiplier.get())) {
        brain.knockFrom(victim, landing, 0.6D, 0.4D);
      }
    }
    brain.shake(landing, 0.8F, 24.0F, 20);
    sound(SoundEvents.GENERIC_EXPLODE, landing, 2.0F, 0.6F);
    sound(SoundEvents.ANVIL_LAND, landing, 2.0F, 0.4F);

    int blades = KnightConfig.OATH_BLADES.get();
    for (int i = 0; i < blades; i++) {
      // The same bladeAngle and blade count were passed to oathLock, so the flying blades leave
      // along the directions that were telegraphed.
      double a = bladeAngle + i * (float) (Math.PI * 2) / blades;
      Vec3 dir = new Vec3(Math.cos(a), 0.0D, Math.sin(a));
      Vec3 origin = landing.add(0.0D, 0.8D, 0.0D).add(dir.scale(1.2D));
      double range = BLADE_RANGE;
      // When a collider block lies within BLADE_RANGE, the blade's range is cut to the distance to
      // that block, so the blade stops at the wall.
      HitResult block = brain.level().clip(new ClipContext(origin, origin.add(dir.scale(BLADE_RANGE)),
          ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, mob));
      if (block.getType() != HitResult.Type.MISS) {
        range = block.getLocation().distanceTo(origin);
      }
      brain.addHazard(new FlyingBlade(origin, dir, BLADE_SPEED, range, KnightConfig.OATH_BLADE_MULTIPLIER.get()));
    }
  }
}
