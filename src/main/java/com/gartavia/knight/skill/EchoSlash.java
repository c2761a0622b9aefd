package com.gartavia.knight.skill;

import com.gartavia.common.BossBrain;
import com.gartavia.config.KnightConfig;
import com.gartavia.knight.KnightBrain;
import com.gartavia.knight.KnightFx;
import com.gartavia.knight.hazard.SlashEcho;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import twilightforest.entity.boss.KnightPhantom;
import twilightforest.init.TFSounds;

/**
 * Three slashes in a row: the knight closes in, winds up and strikes, and every slash
 * leaves an echo behind that strikes again after a delay. The last slash is a full circle.
 */
public final class EchoSlash extends KnightSkill {
  /**
   * APPROACH caps the run-in; the windup may start earlier once the knight is within a block of
   * its spot, but only after more than RECOVER ticks.
   */
  private static final int APPROACH = 18, WINDUP = 9, RECOVER = 5, SLASHES = 3;
  private static final int ECHO_DELAY = 22; // ticks before the echo strikes
  private static final float RADIUS = 4.0F, SPIN_RADIUS = 4.6F;
  /**
   * 150 degrees; inSector adds 10 degrees of slack per side, so a slash hits within 85 degrees of
   * slashAngle.
   */
  private static final float SWEEP = (float) Math.toRadians(150);

  private final KnightPhantom blade;

  private int stage, timer, slash;
  private Vec3 center = Vec3.ZERO;
  private float slashAngle, slashSweep, slashRadius;

  public EchoSlash(KnightBrain brain, KnightPhantom blade, LivingEntity victim) {
    super(brain, victim);
    this.blade = blade;
  }

  @Override public String name() { return "EchoSlash"; }

  @Override
  public void start() {
    enlist(blade);
    sound(TFSounds.KNIGHT_PHANTOM_AMBIENT.get(), blade.position(), 1.5F, 0.7F);
  }

  /** Living victims inside the sector around {@code center}. */
  public static List<LivingEntity> sector(BossBrain<?> brain, Vec3 center, float facing, float sweep, float radius) {
    List<LivingEntity> inside = new ArrayList<>();
    // Candidates are gathered half a block past the radius; the angle test then filters them.
    for (LivingEntity entity : brain.victimsAround(center, radius + 0.5, 3.0)) {
      if (inSector(entity, center, facing, sweep)) inside.add(entity);
    }
    return inside;
  }

  @Override
  protected boolean tick() {
    // Ends the skill as soon as the blade dies, leaves the crew, or the victim is gone.
    if (!active(blade) || !valid()) return false;
    timer++;
    Vec3 target = victim.position();
    Vec3 toBlade = horizontal(target, blade.position());

    if (stage == 0) { // APPROACH: close in beside the victim
      // Two blocks from the victim, on the side the blade already occupies.
      Vec3 point = new Vec3(target.x + toBlade.x * 2.0, target.y, target.z + toBlade.z * 2.0);
      steer(blade, point, 0.85D);
      look(blade, target);
      if (timer >= APPROACH || (timer > RECOVER && blade.position().distanceTo(point) < 1.0D)) {
        beginWindup();
      }
      return true;
    }

    if (stage == 1) { // WINDUP: freeze, trail out the telegraph
      steer(blade, blade.position(), 0.0D);
      look(blade, center.add(Math.cos(slashAngle), 0.0D, Math.sin(slashAngle)));
      if (timer >= WINDUP) {
        strike();
        stage = 2;
        timer = 0;
      }
      return true;
    }

    // RECOVER: drift back beside the victim before the following slash.
    Vec3 point = new Vec3(target.x + toBlade.x * 2.0, target.y, target.z + toBlade.z * 2.0);
    steer(blade, point, 0.35D);
    look(blade, target);
    if (timer >= RECOVER) {
      // slash is counted in strike(), so this ends after the third strike's recovery.
      if (slash >= SLASHES) return false;
      beginWindup();
    }
    return true;
  }

  private void beginWindup() {
    stage = 1;
    timer = 0;
    // Fixed for this slash: the strike and its echo reuse this center and angle.
    center = floor(blade.position()); // plant the slash under the knight
    slashAngle = angle(center, victim.position());
    slashSweep = SWEEP;
    slashRadius = RADIUS;
    // slash is zero-based until strike() increments it, so 2 is the third slash.
    if (slash == SLASHES - 1) { // the closer becomes a full sweeping arc
      slashSweep = (float) (Math.PI * 2);
      slashRadius = SPIN_RADIUS;
    }
    // Direction alternates per slash; strike() picks the same sign after incrementing slash.
    KnightFx.slash(brain, blade, center, slashAngle, slashSweep, slashRadius, WINDUP, false, slash % 2 == 0 ? 1 : -1);
  }

  private void strike() {
    slash++;
    // Pitch rises per slash: 0.92, 1.04, 1.16.
    sound(SoundEvents.PLAYER_ATTACK_SWEEP, center, 1.4F, 0.8F + slash * 0.12F);
    KnightBrain owner = KnightBrain.of(blade);
    for (LivingEntity hit : sector(brain, center, slashAngle, slashSweep, slashRadius)) {
      if (owner.damage(hit, KnightConfig.ECHO_SLASH.multiplier.get())) {
        owner.knockFrom(hit, center, 0.35D, 0.15D);
      }
    }
    owner.addHazard(new SlashEcho(center, slashAngle, slashSweep, slashRadius, ECHO_DELAY,
        KnightConfig.ECHO_MULTIPLIER.get()));
    KnightFx.slash(brain, blade, center, slashAngle, slashSweep, slashRadius, ECHO_DELAY, true,
        slash % 2 == 0 ? -1 : 1);
  }
}
