package com.gartavia.knight;

import com.gartavia.common.BossBrain;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Identifiers and payload building for the knight effects sent through the boss brain.
 */
public final class KnightFx {

    /**
     * The receiving side tells effects apart by these ids. Each id pairs with the tag keys its
     * method writes below, so renumbering one or changing its keys must be mirrored where the
     * payload is read.
     */
    public static final int REVEAL = 500;
    public static final int SLASH = 501;
    public static final int GATHER = 502;
    public static final int AXE = 503;
    public static final int HOOK = 504;
    public static final int TETHER = 505;
    public static final int IMPACT = 506;
    public static final int NOOSE = 507;
    public static final int NOOSE_BREAK = 508;
    public static final int NOOSE_SNAP = 509;
    public static final int PHALANX = 510;
    public static final int OATH = 511;
    public static final int OATH_POS = 512;
    public static final int OATH_LOCK = 513;
    public static final int OATH_FALL = 514;

    private KnightFx() {}

    // ------------------------------------------------------------------
    // Standalone identifiers
    // ------------------------------------------------------------------

    /** Reveals the knight. */
    public static void reveal(BossBrain<?> brain, Entity knight) {
        CompoundTag t = new CompoundTag();
        // Entities are named by their integer entity id from getId(), so the id only resolves
        // against entities of the same running level.
        t.putInt("id", knight.getId());
        brain.send(REVEAL, t);
    }

    /** A sweeping slash sector, optionally followed by an echo. */
    public static void slash(BossBrain<?> brain, Entity knight, Vec3 center, float angle, float sweep, float radius,
                             int windup, boolean echo, int direction) {
        CompoundTag t = new CompoundTag();
        t.putInt("id", knight.getId());
        BossBrain.putVec(t, "c", center);
        t.putFloat("a", angle);
        t.putFloat("sweep", sweep);
        t.putFloat("r", radius);
        t.putInt("windup", windup);
        t.putBoolean("echo", echo);
        t.putInt("dir", direction);
        brain.send(SLASH, t);
    }

    /** A charge-up gathering at the knight for the given duration and color. */
    public static void gather(BossBrain<?> brain, Entity knight, int duration, int color) {
        CompoundTag t = new CompoundTag();
        t.putInt("id", knight.getId());
        t.putInt("d", duration);
        t.putInt("color", color);
        brain.send(GATHER, t);
    }

    /** A thrown axe path: out from the hand, to the far point, and back. */
    public static void axe(BossBrain<?> brain, Entity knight, Vec3 from, Vec3 out, Vec3 far, Vec3 back,
                           int windup, int outTicks, int backTicks, boolean twin) {
        CompoundTag t = new CompoundTag();
        t.putInt("id", knight.getId());
        BossBrain.putVec(t, "a", from);
        BossBrain.putVec(t, "b", out);
        BossBrain.putVec(t, "c", far);
        // The return point goes under "e". Key letters are per effect and must match exactly what
        // the reader looks up for AXE.
        BossBrain.putVec(t, "e", back);
        t.putInt("windup", windup);
        t.putInt("out", outTicks);
        t.putInt("back", backTicks);
        t.putBoolean("twin", twin);
        brain.send(AXE, t);
    }

    /** A flying chain hook. */
    public static void hook(BossBrain<?> brain, Entity knight, Vec3 from, Vec3 dir, double speed, double range) {
        CompoundTag t = new CompoundTag();
        t.putInt("id", knight.getId());
        BossBrain.putVec(t, "o", from);
        BossBrain.putVec(t, "v", dir);
        // Doubles are narrowed to floats here and in the other methods, so the reader gets float
        // precision only.
        t.putFloat("speed", (float) speed);
        t.putFloat("range", (float) range);
        brain.send(HOOK, t);
    }

    /** A chain from the knight to the caught victim (or to the anchor point when {@code victim == -1}). */
    public static void tether(BossBrain<?> brain, Entity knight, int victim, Vec3 anchor, int duration) {
        CompoundTag t = new CompoundTag();
        t.putInt("id", knight.getId());
        // A victim of -1 marks a chain to the anchor point only. The anchor is written either way.
        t.putInt("victim", victim);
        BossBrain.putVec(t, "p", anchor);
        t.putInt("d", duration);
        brain.send(TETHER, t);
    }

    /** A slam impact, optionally heavy. */
    public static void impact(BossBrain<?> brain, Vec3 center, double radius, boolean heavy) {
        CompoundTag t = new CompoundTag();
        BossBrain.putVec(t, "c", center);
        t.putFloat("r", (float) radius);
        t.putBoolean("heavy", heavy);
        brain.send(IMPACT, t);
    }

    /** The ring of knights chained around the noose center, tightening from one radius to another. */
    public static void noose(BossBrain<?> brain, Vec3 center, List<? extends Entity> knights, int gather, int duration,
                             double from, double to) {
        CompoundTag t = new CompoundTag();
        BossBrain.putVec(t, "c", center);
        // Ids keep the list order, so the ring order seen by the reader matches the slot order
        // used on the server.
        t.putIntArray("ids", ids(knights));
        t.putInt("gather", gather);
        t.putInt("d", duration);
        t.putFloat("from", (float) from);
        t.putFloat("to", (float) to);
        brain.send(NOOSE, t);
    }

    /** One knight's link breaks. */
    public static void nooseBreak(BossBrain<?> brain, Entity knight) {
        CompoundTag t = new CompoundTag();
        t.putInt("id", knight.getId());
        brain.send(NOOSE_BREAK, t);
    }

    /** The noose snaps at its center. */
    public static void nooseSnap(BossBrain<?> brain, Vec3 center, double radius) {
        CompoundTag t = new CompoundTag();
        BossBrain.putVec(t, "c", center);
        t.putFloat("r", (float) radius);
        brain.send(NOOSE_SNAP, t);
    }

    /** A line of knights placed at the given offsets, gathering and then charging. */
    public static void phalanx(BossBrain<?> brain, Vec3 center, float angle, List<? extends Entity> knights,
                               float[] offsets, float gap, float back, float length, int gather, int charge) {
        CompoundTag t = new CompoundTag();
        BossBrain.putVec(t, "c", center);
        t.putFloat("a", angle);
        t.putIntArray("ids", ids(knights));
        // The offsets array is flattened to keys "o0" up to "o(n-1)", and the count goes under
        // "n". Three offsets give o0, o1, o2 and n = 3. Nothing here ties this count to the number
        // of ids.
        for (int i = 0; i < offsets.length; i++) {
            t.putFloat("o" + i, offsets[i]);
        }
        t.putInt("n", offsets.length);
        t.putFloat("gap", gap);
        t.putFloat("back", back);
        t.putFloat("len", length);
        t.putInt("gather", gather);
        t.putInt("charge", charge);
        brain.send(PHALANX, t);
    }

    // ------------------------------------------------------------------
    // Oath identifiers
    // ------------------------------------------------------------------

    /** Starts the oath on the named knights with the sword position. */
    public static void oath(BossBrain<?> brain, List<? extends Entity> knights, Vec3 sword, int gather, int form) {
        CompoundTag t = new CompoundTag();
        t.putIntArray("ids", ids(knights));
        BossBrain.putVec(t, "s", sword);
        t.putInt("gather", gather);
        t.putInt("form", form);
        brain.send(OATH, t);
    }

    /** Follow-up position for the sword after the initial OATH identifier. */
    public static void oathPos(BossBrain<?> brain, Vec3 sword) {
        CompoundTag t = new CompoundTag();
        BossBrain.putVec(t, "s", sword);
        brain.send(OATH_POS, t);
    }

    /** Where the sword lands and when it locks. */
    public static void oathLock(BossBrain<?> brain, Vec3 landing, double radius, int lock,
                                int blades, float angle, double range) {
        CompoundTag t = new CompoundTag();
        BossBrain.putVec(t, "l", landing);
        t.putFloat("r", (float) radius);
        t.putInt("lock", lock);
        t.putInt("blades", blades);
        t.putFloat("a", angle);
        t.putFloat("range", (float) range);
        brain.send(OATH_LOCK, t);
    }

    /** The sword's fall toward the landing point. */
    public static void oathFall(BossBrain<?> brain, Vec3 landing, int fall, double speed) {
        CompoundTag t = new CompoundTag();
        BossBrain.putVec(t, "l", landing);
        t.putInt("fall", fall);
        t.putFloat("speed", (float) speed);
        brain.send(OATH_FALL, t);
    }

    /**
     * Reads each entity's id at call time, in list order. An empty list gives an empty array.
     */
    private static int[] ids(List<? extends Entity> row) {
        int[] out = new int[row.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = row.get(i).getId();
        }
        return out;
    }

}
