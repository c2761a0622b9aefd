/*
 * Defines the event ids 800 to 812 that name each Snow Queen effect, and the pose kinds 0 to 3.
 * Each builder packs its arguments into a tag and hands it to the brain's send, together with the
 * event id. Effects tied to the boss carry its entity id under "id", positions go through
 * BossBrain.putVec, and doubles are narrowed to floats. Whatever reads these tags depends on the
 * same short keys and types, so a change to a key or a type here must be matched on the reading
 * side.
 */
package com.gartavia.queen;

import com.gartavia.common.BossBrain;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Names every Snow Queen visual event and builds its payload.
 */
public final class QueenFx {

    /**
     * Holds only constants and static builders, so it is never instantiated.
     */
    private QueenFx() {
    }

    // The Queen's animation pose.
    public static final int POSE = 800;

    // Frost Waltz: spinning blades.
    public static final int WALTZ = 801;

    // Mirror Shell around the Queen, and its burst.
    public static final int SHELL = 802;
    public static final int SHELL_BURST = 803;

    // Rime Trace and its nodes.
    public static final int TRACE = 804;
    public static final int TRACE_NODE = 805;

    // Glacial Coffin: the walls, then the shatter.
    public static final int COFFIN = 806;
    public static final int COFFIN_SHATTER = 807;

    // Crystal Court and its rifts.
    public static final int COURT = 808;
    public static final int COURT_RIFT = 809;
    /**
     * Pulse is listed with the court but carries only a centre and radius, so it can be sent on
     * its own.
     */
    public static final int PULSE = 810;

    // Aurora Mirrors: the panels, and the beam between two points.
    public static final int MIRRORS = 811;
    public static final int MIRROR_BEAM = 812;

    /**
     * These are values for pose's kind argument, not event ids; they travel inside the POSE tag.
     */
    public static final int POSE_WALTZ = 0;
    public static final int POSE_GUARD = 1;
    public static final int POSE_BREATH = 2;
    public static final int POSE_RAISE = 3;

    /**
     * Starts a pose. {@code kind} is a POSE_ constant.
     */
    public static void pose(BossBrain<?> brain, Entity boss, int kind, int windUp, int duration) {
        CompoundTag tag = new CompoundTag();
        // The entity id is what ties the pose to this particular boss once received.
        tag.putInt("id", boss.getId());
        tag.putInt("kind", kind);
        tag.putInt("windup", windUp);
        tag.putInt("d", duration);
        brain.send(POSE, tag);
    }

    /**
     * A spinning burst of blades.
     *
     * @param spin            spin direction
     * @param angle           the blades' base angle
     * @param speed           per tick
     * @param length          blade length
     */
    public static void waltz(BossBrain<?> brain, Entity boss, Vec3 centre, int spin,
                             double from, double to, int blades, double angle, double speed, double length) {
        CompoundTag tag = new CompoundTag();
        tag.putInt("id", boss.getId());
        BossBrain.putVec(tag, "c", centre);
        tag.putInt("spin", spin);
        // Angles, speeds and lengths are sent as floats, so they keep float precision only.
        tag.putFloat("from", (float) from);
        tag.putFloat("to", (float) to);
        tag.putInt("n", blades);
        tag.putFloat("a", (float) angle);
        tag.putFloat("speed", (float) speed);
        tag.putFloat("len", (float) length);
        brain.send(WALTZ, tag);
    }

    /**
     * Pairs with SHELL_BURST: this one carries only the boss id and a duration, and the burst
     * carries the position and radius.
     */
    public static void shell(BossBrain<?> brain, Entity boss, int duration) {
        CompoundTag tag = new CompoundTag();
        tag.putInt("id", boss.getId());
        tag.putInt("d", duration);
        brain.send(SHELL, tag);
    }

    public static void shellBurst(BossBrain<?> brain, Entity boss, Vec3 centre, double radius) {
        CompoundTag tag = new CompoundTag();
        tag.putInt("id", boss.getId());
        BossBrain.putVec(tag, "c", centre);
        tag.putFloat("r", (float) radius);
        brain.send(SHELL_BURST, tag);
    }

    public static void trace(BossBrain<?> brain, Entity boss, int duration) {
        CompoundTag tag = new CompoundTag();
        tag.putInt("id", boss.getId());
        tag.putInt("d", duration);
        brain.send(TRACE, tag);
    }

    public static void traceNode(BossBrain<?> brain, Entity boss, Vec3 at, int delay, double radius) {
        CompoundTag tag = new CompoundTag();
        tag.putInt("id", boss.getId());
        BossBrain.putVec(tag, "p", at);
        tag.putInt("delay", delay);
        tag.putFloat("r", (float) radius);
        brain.send(TRACE_NODE, tag);
    }

    /**
     * Coffin events carry no entity id, only a centre, radius and angle, so they are placed in the
     * world rather than on the boss.
     */
    public static void coffin(BossBrain<?> brain, Vec3 centre, double radius, int close, double angle) {
        CompoundTag tag = new CompoundTag();
        BossBrain.putVec(tag, "c", centre);
        tag.putFloat("r", (float) radius);
        tag.putInt("close", close);
        tag.putFloat("a", (float) angle);
        brain.send(COFFIN, tag);
    }

    public static void coffinShatter(BossBrain<?> brain, Vec3 centre, double radius, double angle) {
        CompoundTag tag = new CompoundTag();
        BossBrain.putVec(tag, "c", centre);
        tag.putFloat("r", (float) radius);
        tag.putFloat("a", (float) angle);
        brain.send(COFFIN_SHATTER, tag);
    }

    public static void court(BossBrain<?> brain, Entity boss, int duration) {
        CompoundTag tag = new CompoundTag();
        tag.putInt("id", boss.getId());
        tag.putInt("d", duration);
        brain.send(COURT, tag);
    }

    public static void courtRift(BossBrain<?> brain, Vec3 at) {
        CompoundTag tag = new CompoundTag();
        BossBrain.putVec(tag, "p", at);
        brain.send(COURT_RIFT, tag);
    }

    public static void pulse(BossBrain<?> brain, Vec3 centre, double radius) {
        CompoundTag tag = new CompoundTag();
        BossBrain.putVec(tag, "c", centre);
        tag.putFloat("r", (float) radius);
        brain.send(PULSE, tag);
    }

    public static void mirrors(BossBrain<?> brain, Vec3 centre, double radius, double angle,
                               double height, int life) {
        CompoundTag tag = new CompoundTag();
        BossBrain.putVec(tag, "c", centre);
        tag.putFloat("r", (float) radius);
        tag.putFloat("a", (float) angle);
        tag.putFloat("h", (float) height);
        tag.putInt("life", life);
        brain.send(MIRRORS, tag);
    }

    /**
     * warn and fire are separate tick values in one event. tint is an int in the 0xRRGGBB form
     * used by QueenColors.
     */
    public static void mirrorBeam(BossBrain<?> brain, Vec3 a, Vec3 b, int warn, int fire, int tint) {
        CompoundTag tag = new CompoundTag();
        BossBrain.putVec(tag, "a", a);
        BossBrain.putVec(tag, "b", b);
        tag.putInt("warn", warn);
        tag.putInt("fire", fire);
        tag.putInt("tint", tint);
        brain.send(MIRROR_BEAM, tag);
    }
}
