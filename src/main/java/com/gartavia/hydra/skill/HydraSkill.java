package com.gartavia.hydra.skill;

import com.gartavia.common.BossSkill;
import com.gartavia.hydra.HydraBrain;
import com.gartavia.hydra.HydraHeads;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import twilightforest.entity.boss.Hydra;

/**
 * Shared plumbing for the Hydra's attacks: commanding head states, aiming heads, playing sounds and
 * firing breath damage along a head's aim.
 */
public abstract class HydraSkill extends BossSkill<Hydra, HydraBrain> {
    /** The Hydra itself, for height, world, and sound source. */
    protected final Hydra hydra;
    /** The heads this skill is currently driving. Subclasses add to it in {@link #start()}. */
    protected final List<Integer> heads = new ArrayList<>();

    protected HydraSkill(HydraBrain brain) {
        super(brain);
        this.hydra = brain.hydra();
    }

    @Override
    public void start() {
        // Concrete skills claim their heads and announce a state here.
    }

    /** Drops dead heads, then sets every remaining skill head to {@code state} for {@code ticks}. */
    protected void command(String state, int ticks) {
        // Dead heads are pruned first, so later loops, including release, only touch live heads.
        this.heads.removeIf(h -> !this.brain.headAlive(h));
        for (int h : this.heads) {
            HydraHeads.command(this.brain.head(h), state, ticks);
        }
    }

    /** Commands the given state, then releases every claimed head. */
    protected void release(String idleState, int pauseTicks) {
        // The idle state is commanded before each head is let go. The list itself is not cleared.
        command(idleState, pauseTicks);
        for (int h : this.heads) {
            this.brain.release(h);
        }
    }

    /** Aims a head's mouth at a world point. */
    protected void aimAt(int head, Vec3 point) {
        Vec3 from = this.brain.headPos(head);
        this.brain.aim(head, yaw(from, point), pitch(from, point));
    }

    /** Plays a sound through the Hydra's own source, from a point. */
    protected void sound(Holder<SoundEvent> sound, Vec3 at, float volume, float pitch) {
        sound(sound.value(), at, volume, pitch);
    }

    protected void sound(SoundEvent sound, Vec3 at, float volume, float pitch) {
        this.brain.level().playSound(null, at.x, at.y, at.z, sound, this.hydra.getSoundSource(), volume, pitch);
    }

    // ── Geometry ──

    /** The ground point beneath the Hydra — the reference point area attacks use. */
    protected Vec3 center() {
        return this.brain.ground(this.hydra.position());
    }

    /** Fires one head's breath along its aim, clipped at the first block it hits. */
    protected Vec3 burn(int head, double length, double radius, double damage, int fire) {
        Vec3 from = this.brain.mouth(head);
        // Minecraft takes the pitch first, then the yaw.
        Vec3 dir = Vec3.directionFromRotation(this.brain.aimPitch(head), this.brain.aimYaw(head));
        Vec3 to = from.add(dir.scale(length));
        var hit = this.brain.level().clip(new ClipContext(from, to, ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, this.hydra));
        // The beam is cut at the first solid block, so walls stop the breath.
        if (hit.getType() != HitResult.Type.MISS) {
            to = hit.getLocation();
        }
        for (LivingEntity victim : this.brain.victimsOnSegment(from, to, radius)) {
            if (this.brain.damage(victim, damage)) {
                // The fire duration is given in seconds: 4 becomes 80 ticks.
                victim.setRemainingFireTicks(fire * 20);
                // Victims are shoved along the beam's horizontal direction.
                this.brain.knock(victim, dir.x, dir.z, 0.25, 0.1);
            }
        }
        return to;
    }

    protected static float yaw(Vec3 from, Vec3 to) {
        // This converts to Minecraft yaw, where 0 faces +Z. A point due +Z gives 90 − 90 = 0; due
        // +X gives −90.
        return (float) (Math.toDegrees(Math.atan2(to.z - from.z, to.x - from.x)) - 90.0);
    }

    protected static float pitch(Vec3 from, Vec3 to) {
        double dx = to.x - from.x;
        double dz = to.z - from.z;
        // Pitch is positive when the point lies below, as Minecraft's downward look is positive.
        // Three blocks down over three blocks across gives 45.
        return (float) Math.toDegrees(Math.atan2(from.y - to.y, Math.sqrt(dx * dx + dz * dz)));
    }

    protected static Vec3 flat(float yaw) {
        // With a pitch of zero, this is a horizontal unit vector for the given yaw.
        return Vec3.directionFromRotation(0.0F, yaw);
    }

    /** The target's position projected the given number of ticks ahead along its horizontal motion. */
    protected Vec3 lead(LivingEntity target, double ticksAhead) {
        Vec3 v = target.getDeltaMovement();
        // Vertical motion is ignored. A target moving 0.2 blocks per tick on X, led 20 ticks, is
        // aimed 4 blocks ahead.
        return target.position().add(v.x * ticksAhead, 0.0, v.z * ticksAhead);
    }
}
