package com.gartavia.knight.skill;

import com.gartavia.config.KnightConfig;
import com.gartavia.knight.KnightBrain;
import com.gartavia.knight.KnightFx;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import twilightforest.entity.boss.KnightPhantom;
import twilightforest.init.TFSounds;

/**
 * All free knights line up side by side and charge across the victim with their lances.
 * One slot in the line is left open at random; standing in that gap avoids the charge.
 * Enraged, the line reforms at a new angle and charges a second time.
 */
public final class LancePhalanx extends KnightSkill {
  private static final int GATHER = 32, CHARGE = 26, REFORM = 26;

  /**
   * Lancers start BACK behind the victim and run LENGTH, finishing 15 blocks past them.
   */
  private static final double BACK = 15.0D, LENGTH = 30.0D, SPACING = 2.4D, LANCE = 2.8D;

  private final List<KnightPhantom> line = new ArrayList<>();
  private final Set<Integer> hit = new HashSet<>();

  private Vec3 center = Vec3.ZERO, dir = Vec3.ZERO, side = Vec3.ZERO;
  private float[] offsets = new float[0];
  private int passes, pass, stage, timer;
  /** Facing of the whole line. */
  private float angle;

  public LancePhalanx(KnightBrain brain, LivingEntity victim) {
    super(brain, victim);
  }

  @Override public String name() { return "LancePhalanx"; }

  @Override
  public void start() {
    List<KnightPhantom> fit = brain.alive();
    // Knights already busy with another skill are left out; sorting by number fixes each lancer's
    // lane.
    fit.removeIf(knight -> KnightBrain.of(knight).busy());
    fit.sort(Comparator.comparingInt(KnightPhantom::getNumber));
    line.addAll(fit);
    for (KnightPhantom knight : line) enlist(knight);
    passes = 1;
    // Enraged, the line charges twice.
    if (brain.enraged()) passes = 2;
    angle = mob.getRandom().nextFloat() * (float) (Math.PI * 2);
    sound(TFSounds.KNIGHT_PHANTOM_AMBIENT.get(), victim.position(), 2.5F, 0.5F);
    setup();
  }

  /** Pick a fresh front: re-roll the gap and lay out the lane offsets. */
  private void setup() {
    center = floor(victim.position());
    dir = new Vec3(Math.cos(angle), 0.0D, Math.sin(angle));
    side = new Vec3(-dir.z, 0.0D, dir.x);

    // one slot is left open; the squad packs to either side of it
    int slots = line.size() + 1;
    int gap = mob.getRandom().nextInt(slots);
    offsets = new float[line.size()];
    float hole = 0.0F;
    int filled = 0;
    for (int slot = 0; slot < slots; slot++) {
      float offset = (float) ((slot - (slots - 1) * 0.5D) * SPACING);
      if (slot == gap) hole = offset;
      else offsets[filled++] = offset;
    }
    // Each entity can be hit once per charge by the whole line, not once per knight.
    hit.clear();
    stage = 0;
    timer = 0;
    KnightFx.phalanx(brain, center, angle, line, offsets, hole, (float) BACK, (float) LENGTH, GATHER, CHARGE);
    sound(SoundEvents.ARMOR_EQUIP_IRON, center, 2.0F, 0.5F);
  }

  /** Where lancer {@code i} should stand at {@code along} units down the charge lane. */
  private Vec3 lane(int i, double along) {
    return center.add(side.scale(offsets[i])).add(dir.scale(along - BACK)).add(0.0D, 0.1D, 0.0D);
  }

  @Override
  protected boolean tick() {
    if (crew.isEmpty()) return false;
    timer++;

    if (stage == 0) { // GATHER: glide to the start of the lane
      for (int i = 0; i < line.size(); i++) {
        KnightPhantom knight = line.get(i);
        // Fallen knights keep their index so offsets[i] still matches line[i].
        if (!active(knight)) continue;
        steer(knight, lane(i, 0.0D), 1.4D);
        look(knight, lane(i, 0.0D).add(dir.scale(5.0D)));
      }
      if (timer >= GATHER) {
        stage = 1;
        timer = 0;
        sound(SoundEvents.HORSE_GALLOP, center, 3.0F, 0.6F);
        sound(TFSounds.KNIGHT_PHANTOM_THROW_AXE.get(), center, 2.0F, 0.4F);
      }
      return true;
    }

    if (stage == 1) { // CHARGE: the whole line runs down the lane
      // Linear run: 30 blocks over 26 ticks, about 1.154 per tick.
      double travelled = LENGTH * timer / CHARGE;
      for (int i = 0; i < line.size(); i++) {
        KnightPhantom knight = line.get(i);
        if (!active(knight)) continue;
        // Speed cap is the per-tick run (30/26) plus 0.4 so lancers can catch up.
        steer(knight, lane(i, travelled), 1.5538461538461537D);
        look(knight, knight.position().add(dir.scale(5.0D)));
        KnightBrain owner = KnightBrain.of(knight);
        // the lance projects ahead of the blade
        Vec3 base = knight.position().add(0.0D, 1.0D, 0.0D);
        Vec3 tip = base.add(dir.scale(LANCE));
        // The hit segment runs from 0.8 behind the body to the lance tip, 0.9 wide.
        for (LivingEntity live : brain.victimsOnSegment(base.subtract(dir.scale(0.8D)), tip, 0.9D)) {
          if (!hit.add(live.getId())) continue;
          if (owner.damage(live, KnightConfig.LANCE_PHALANX.multiplier.get())) {
            owner.knock(live, dir.x, dir.z, 0.55D, 0.25D);
          }
        }
      }
      if (timer % 5 == 0) {
        // The gallop follows the line's current front position.
        sound(SoundEvents.HORSE_GALLOP, center.add(dir.scale(travelled - BACK)), 2.0F, 0.7F);
      }
      if (timer >= CHARGE) {
        pass++;
        if (pass >= passes) return false;
        stage = 2;
        timer = 0;
      }
      return true;
    }

    // REFORM between the charges — harmless at a stop
    for (KnightPhantom knight : line) if (active(knight)) steer(knight, knight.position(), 0.0D);
    if (timer >= REFORM) {
      // A missing victim ends the skill instead of starting another pass.
      if (!valid()) return false;
      // The next charge crosses at right angles: +90 or +270 degrees.
      angle += (float) (Math.PI * 0.5D);
      if (mob.getRandom().nextBoolean()) angle += (float) Math.PI;
      setup();
    }
    return true;
  }
}
