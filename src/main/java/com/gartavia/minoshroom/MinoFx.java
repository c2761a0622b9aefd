package com.gartavia.minoshroom;

import com.gartavia.common.BossBrain;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Minoshroom effect messages, each sent through the brain with its own id. The client reads the
 * same short keys with the same types; radii and widths are narrowed to float, durations are ticks.
 */
public final class MinoFx {
    /**
     * Message ids, 300 and up. Each must match the id the client handles.
     */
    public static final int WARN = 300;
    public static final int TRACK = 301;
    public static final int CRACK = 302;
    public static final int SLAM = 303;
    public static final int DUST = 304;
    public static final int RUBBLE = 305;
    public static final int CLOUD = 306;
    public static final int SPORE_CAP = 307;
    public static final int WHIRL = 308;
    public static final int SNARE = 309;
    public static final int ROOT = 310;
    public static final int SPROUT = 311;
    public static final int STUN = 312;
    public static final int AXE_CHARGE = 313;
    public static final int STOMP_WAVE = 314;
    public static final int AURA = 315;
    public static final int CLEAVE = 316;

    private MinoFx() {
    }

    private static CompoundTag at(Vec3 center, double radius) {
        CompoundTag tag = new CompoundTag();
        BossBrain.putVec(tag, "c", center);
        tag.putFloat("r", (float) radius);
        return tag;
    }

    private static CompoundTag on(Entity entity, int duration) {
        CompoundTag tag = new CompoundTag();
        tag.putInt("id", entity.getId());
        tag.putInt("d", duration);
        return tag;
    }

    public static void warn(BossBrain<?> brain, Vec3 center, double radius, int duration, int color) {
        CompoundTag tag = at(center, radius);
        tag.putInt("d", duration);
        tag.putInt("color", color);
        brain.send(WARN, tag);
    }

    /**
     * A line from a to b filling in over the duration: style 1 a charge path, for which the client
     * poses the Minoshroom (by its id) pawing the ground; style 0 a crack spreading along the line.
     */
    public static void track(BossBrain<?> brain, Entity mino, Vec3 from, Vec3 to, double width, int duration, int style) {
        CompoundTag tag = new CompoundTag();
        tag.putInt("id", mino.getId());
        BossBrain.putVec(tag, "a", from);
        BossBrain.putVec(tag, "b", to);
        tag.putFloat("w", (float) width);
        tag.putInt("d", duration);
        tag.putInt("style", style);
        brain.send(TRACK, tag);
    }

    public static void crack(BossBrain<?> brain, Vec3 center, double radius) {
        brain.send(CRACK, at(center, radius));
    }

    public static void slam(BossBrain<?> brain, Vec3 center, double radius) {
        brain.send(SLAM, at(center, radius));
    }

    public static void dust(BossBrain<?> brain, Vec3 center, double radius) {
        brain.send(DUST, at(center, radius));
    }

    /**
     * The rock lands when the fuse runs out; the client shows it falling over the last ticks.
     */
    public static void rubble(BossBrain<?> brain, Vec3 center, double radius, int fuse) {
        CompoundTag tag = at(center, radius);
        tag.putInt("d", fuse);
        brain.send(RUBBLE, tag);
    }

    public static void cloud(BossBrain<?> brain, Vec3 center, double radius, int duration) {
        CompoundTag tag = at(center, radius);
        tag.putInt("d", duration);
        brain.send(CLOUD, tag);
    }

    public static void sporeCap(BossBrain<?> brain, Entity mino, double height, double size, int duration) {
        CompoundTag tag = on(mino, duration);
        tag.putFloat("h", (float) height);
        tag.putFloat("s", (float) size);
        brain.send(SPORE_CAP, tag);
    }

    public static void whirl(BossBrain<?> brain, Entity mino, double radius, int windup, int duration, int pulse) {
        CompoundTag tag = on(mino, duration);
        tag.putFloat("r", (float) radius);
        tag.putInt("windup", windup);
        tag.putInt("pulse", pulse);
        brain.send(WHIRL, tag);
    }

    public static void snare(BossBrain<?> brain, Vec3 center, double radius, int duration) {
        CompoundTag tag = at(center, radius);
        tag.putInt("d", duration);
        brain.send(SNARE, tag);
    }

    public static void root(BossBrain<?> brain, Entity victim, int duration) {
        brain.send(ROOT, on(victim, duration));
    }

    public static void sprout(BossBrain<?> brain, Vec3 center, double radius) {
        brain.send(SPROUT, at(center, radius));
    }

    public static void stun(BossBrain<?> brain, Entity mino, double height, int duration) {
        CompoundTag tag = on(mino, duration);
        tag.putFloat("h", (float) height);
        brain.send(STUN, tag);
    }

    /** Also poses the Minoshroom raising the axe for a chop that lands when the duration ends. */
    public static void axeCharge(BossBrain<?> brain, Entity mino, double height, int duration) {
        CompoundTag tag = on(mino, duration);
        tag.putFloat("h", (float) height);
        brain.send(AXE_CHARGE, tag);
    }

    /**
     * The ring grows at speed up to max, with the given thickness, after delay ticks.
     */
    public static void stompWave(BossBrain<?> brain, Vec3 center, double speed, double max, double thickness,
                                 int delay, int color) {
        CompoundTag tag = new CompoundTag();
        BossBrain.putVec(tag, "c", center);
        tag.putFloat("speed", (float) speed);
        tag.putFloat("max", (float) max);
        tag.putFloat("th", (float) thickness);
        tag.putInt("delay", delay);
        tag.putInt("color", color);
        brain.send(STOMP_WAVE, tag);
    }

    /** The client renews an aura already shown for this id instead of adding a second one. */
    public static void aura(BossBrain<?> brain, Entity mino, int duration) {
        brain.send(AURA, on(mino, duration));
    }

    /**
     * A sector of the given reach spanning half degrees to each side of the Minoshroom's facing,
     * struck when the windup ends: style 0 a horizontal sweep, style 1 an overhead chop. The client
     * poses the swing to match.
     */
    public static void cleave(BossBrain<?> brain, Entity mino, double reach, double half, int windup, int style) {
        CompoundTag tag = new CompoundTag();
        tag.putInt("id", mino.getId());
        tag.putFloat("reach", (float) reach);
        tag.putFloat("half", (float) half);
        tag.putInt("windup", windup);
        tag.putInt("style", style);
        brain.send(CLEAVE, tag);
    }
}
