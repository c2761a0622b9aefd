package com.gartavia.knight.skill;

import com.gartavia.common.BossSkill;
import com.gartavia.knight.KnightBrain;
import com.gartavia.knight.KnightFx;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import twilightforest.entity.boss.KnightPhantom;

/**
 * Base for Knight Phantom skills.
 * <p>
 * Participating blades are {@linkplain #enlist recruited} into the skill and released
 * when it ends.
 */
public abstract class KnightSkill extends BossSkill<KnightPhantom, KnightBrain> {
  /** Blades doing the work this skill. */
  protected final List<KnightPhantom> crew = new ArrayList<>();
  protected LivingEntity victim;

  protected KnightSkill(KnightBrain brain, LivingEntity victim) {
    super(brain);
    this.victim = victim;
  }

  @Override
  public void start() {
  }

  protected void enlist(KnightPhantom knight) {
    // Duplicates are ignored, so claim and reveal run once per blade.
    if (crew.contains(knight)) return;
    crew.add(knight);
    KnightBrain.of(knight).claim(this);
    KnightFx.reveal(brain, knight);
  }

  protected void dismiss(KnightPhantom knight) {
    crew.remove(knight);
    KnightBrain other = KnightBrain.of(knight);
    // Release only if this skill still holds the blade; another skill may have claimed it since.
    if (other.controller() == this) other.release();
  }

  /**
   * Prune blades that died or are no longer controlled by this skill, stamp the rest,
   * and pick up the brain's target if the victim is gone.
   */
  public void keep() {
    // Blades claimed by another skill drop out here, so active() stops driving them.
    crew.removeIf(knight -> !knight.isAlive()
        || knight.isRemoved()
        || KnightBrain.of(knight).controller() != this);
    for (KnightPhantom knight : crew) KnightBrain.of(knight).stamp();
    LivingEntity current = brain.target();
    // The victim is swapped only when it is missing or dead and the brain has a target.
    if (current != null && (victim == null || !victim.isAlive())) victim = current;
  }

  @Override
  public void end() {
    // Iterates a copy because dismiss() removes from crew.
    for (KnightPhantom knight : new ArrayList<>(crew)) dismiss(knight);
    crew.clear();
  }

  protected boolean valid() {
    return victim != null && victim.isAlive() && !victim.isRemoved();
  }

  protected boolean active(KnightPhantom knight) {
    return knight.isAlive() && crew.contains(knight);
  }

  // --- movement ------------------------------------------------------------------

  /**
   * Drive a blade toward a point, capped at the given speed per tick, and point its
   * move control at the same spot.
   */
  protected static void steer(KnightPhantom knight, Vec3 where, double speed) {
    Vec3 offset = where.subtract(knight.position());
    double distance = offset.length();
    // Within one step the blade lands exactly on the point; speed 0 yields no motion.
    Vec3 motion = distance > speed ? offset.scale(speed / distance) : offset;
    knight.setDeltaMovement(motion);
    knight.getMoveControl().setWantedPosition(where.x, where.y, where.z, 0.0D);
    knight.noPhysics = true;
  }

  protected static void look(KnightPhantom knight, Vec3 at) {
    double dx = at.x - knight.getX();
    double dz = at.z - knight.getZ();
    // Skips when the target is under 0.01 blocks away horizontally, where the heading is
    // meaningless.
    if (dx * dx + dz * dz < 1.0E-4D) return;
    // atan2 measures from +x; Minecraft yaw 0 faces +z, hence -90. Target due +z: 90 - 90 = 0.
    float yaw = (float) (Math.toDegrees(Math.atan2(dz, dx)) - 90.0D);
    knight.setYRot(yaw);
    knight.yBodyRot = yaw;
    knight.yHeadRot = yaw;
  }

  protected void sound(Holder<SoundEvent> sound, Vec3 at, float volume, float pitch) {
    sound(sound.value(), at, volume, pitch);
  }

  protected void sound(SoundEvent sound, Vec3 at, float volume, float pitch) {
    brain.level().playSound(null, at.x, at.y, at.z, sound, mob.getSoundSource(), volume, pitch);
  }

  protected Vec3 floor(Vec3 around) {
    return brain.ground(around);
  }

  protected static float angle(Vec3 from, Vec3 to) {
    return (float) Math.atan2(to.z - from.z, to.x - from.x);
  }

  protected static Vec3 horizontal(Vec3 from, Vec3 to) {
    Vec3 offset = new Vec3(to.x - from.x, 0.0D, to.z - from.z);
    // Coincident points fall back to +x rather than normalizing a zero vector.
    return offset.lengthSqr() < 1.0E-6D ? new Vec3(1.0D, 0.0D, 0.0D) : offset.normalize();
  }

  /** Whether an entity lies within a swept sector (radians; 10 degrees of slack are added). */
  protected static boolean inSector(LivingEntity entity, Vec3 center, float angle, float sweep) {
    // A full circle, within float rounding, contains everything.
    if (sweep >= (float) (Math.PI * 2) - 0.01F) return true;
    float bearing = (float) Math.atan2(entity.getZ() - center.z, entity.getX() - center.x);
    // Wrapping into -180..180 keeps bearings on either side of the ±pi seam close.
    float delta = Mth.wrapDegrees((float) Math.toDegrees(bearing - angle));
    return Math.abs(delta) <= Math.toDegrees(sweep * 0.5F) + 10.0D;
  }
}
