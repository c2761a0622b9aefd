package com.gartavia.lich;

import com.gartavia.common.BossBrain;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Effect ids and senders for the Lich's client-side effects.
 */
public final class LichFx {
    /**
     * Each id is sent with its tag through brain.send, and each sender below fills a fixed set of
     * keys. An id or key name change alters what the receiving side reads.
     */
    public static final int SIGIL = 200;
    public static final int STAR = 201;
    public static final int BEAM = 202;
    public static final int CHAIN = 203;
    public static final int ORB = 204;
    public static final int MARK = 205;
    public static final int BLAST = 206;
    public static final int FLAME = 207;
    public static final int PRISON = 208;
    public static final int VORTEX = 209;
    public static final int SLASH = 210;
    public static final int BLINK = 211;
    /** Expanding rune ring. */
    public static final int RUNE_WAVE = 212;

    // Sigil kinds.
    public static final int SIGIL_HEXAGRAM = 0;
    public static final int SIGIL_PENTAGRAM = 1;
    public static final int SIGIL_SKULL = 2;
    public static final int SIGIL_RIFT = 3;

    // Orb styles.
    public static final int ORB_STAR = 0;
    public static final int ORB_SOUL = 1;
    public static final int ORB_SHIELD = 2;
    public static final int ORB_VOID = 3;

    private LichFx() {}

    /** A ground sigil shown for {@code duration} ticks. */
    public static void sigil(BossBrain<?> brain, Vec3 center, double radius, int duration, int color,
                             int kind) {
        CompoundTag tag = new CompoundTag();
        BossBrain.putVec(tag, "c", center);
        // Sizes are narrowed to float in the tag, so they lose precision past float range.
        tag.putFloat("r", (float) radius);
        tag.putInt("d", duration);
        tag.putInt("color", color);
        tag.putInt("kind", kind);
        brain.send(SIGIL, tag);
    }

    /** A constellation star that goes off after {@code fuse} ticks. */
    public static void star(BossBrain<?> brain, Vec3 center, double radius, double height, int fuse) {
        CompoundTag tag = new CompoundTag();
        BossBrain.putVec(tag, "c", center);
        tag.putFloat("r", (float) radius);
        tag.putFloat("h", (float) height);
        // The fuse goes under "d", the same key the other effects use for duration.
        tag.putInt("d", fuse);
        brain.send(STAR, tag);
    }

    /** A beam between two points with a wind-up. */
    public static void beam(BossBrain<?> brain, Vec3 from, Vec3 to, double width, int windup, int duration,
                            int color) {
        CompoundTag tag = new CompoundTag();
        BossBrain.putVec(tag, "a", from);
        BossBrain.putVec(tag, "b", to);
        tag.putFloat("w", (float) width);
        tag.putInt("windup", windup);
        tag.putInt("d", duration);
        tag.putInt("color", color);
        brain.send(BEAM, tag);
    }

    /** A chain between two entities. */
    public static void chain(BossBrain<?> brain, Entity from, Entity to, int duration, int color) {
        CompoundTag tag = new CompoundTag();
        // Entities are sent by id, not by position.
        tag.putInt("from", from.getId());
        tag.putInt("to", to.getId());
        tag.putInt("d", duration);
        tag.putInt("color", color);
        brain.send(CHAIN, tag);
    }

    /** An orb attached to an entity. */
    public static void orb(BossBrain<?> brain, Entity entity, double height, double size,
                           int duration, int color, int style) {
        CompoundTag tag = new CompoundTag();
        // The orb is tied to the entity by id; height and size are floats.
        tag.putInt("id", entity.getId());
        tag.putFloat("h", (float) height);
        tag.putFloat("s", (float) size);
        tag.putInt("d", duration);
        tag.putInt("color", color);
        tag.putInt("style", style);
        brain.send(ORB, tag);
    }

    /** A mark over an entity. */
    public static void mark(BossBrain<?> brain, Entity entity, double radius, int duration) {
        CompoundTag tag = new CompoundTag();
        tag.putInt("id", entity.getId());
        tag.putFloat("r", (float) radius);
        tag.putInt("d", duration);
        brain.send(MARK, tag);
    }

    /** Burst at a world point. */
    public static void blast(BossBrain<?> brain, Vec3 center, double radius, int color) {
        CompoundTag tag = new CompoundTag();
        BossBrain.putVec(tag, "c", center);
        tag.putFloat("r", (float) radius);
        tag.putInt("color", color);
        brain.send(BLAST, tag);
    }

    /** A column of flame rising from {@code base}. */
    public static void flame(BossBrain<?> brain, Vec3 base, double radius, double height,
                             int duration, int color) {
        CompoundTag tag = new CompoundTag();
        BossBrain.putVec(tag, "c", base);
        tag.putFloat("r", (float) radius);
        tag.putFloat("h", (float) height);
        tag.putInt("d", duration);
        tag.putInt("color", color);
        brain.send(FLAME, tag);
    }

    /** The Soul Prison cage. */
    public static void prison(BossBrain<?> brain, Vec3 center, double radius, double height,
                              int duration) {
        CompoundTag tag = new CompoundTag();
        BossBrain.putVec(tag, "c", center);
        tag.putFloat("r", (float) radius);
        tag.putFloat("h", (float) height);
        tag.putInt("d", duration);
        brain.send(PRISON, tag);
    }

    /** A swirling vortex. */
    public static void vortex(BossBrain<?> brain, Vec3 center, double radius, int duration) {
        CompoundTag tag = new CompoundTag();
        BossBrain.putVec(tag, "c", center);
        tag.putFloat("r", (float) radius);
        tag.putInt("d", duration);
        brain.send(VORTEX, tag);
    }

    /**
     * A slash crescent from an entity.
     *
     * @param reach  forward reach of the slash
     * @param half   half of the slash arc
     * @param windup ticks before the slash
     */
    public static void slash(BossBrain<?> brain, Entity wielder, double reach, double half,
                             int windup) {
        // A slash carries no color or duration, only reach, arc and wind-up.
        CompoundTag tag = new CompoundTag();
        tag.putInt("id", wielder.getId());
        tag.putFloat("reach", (float) reach);
        tag.putFloat("half", (float) half);
        tag.putInt("windup", windup);
        brain.send(SLASH, tag);
    }

    /** A teleport effect from {@code from} to {@code to}. */
    public static void blink(BossBrain<?> brain, Vec3 from, Vec3 to) {
        CompoundTag tag = new CompoundTag();
        // A blink carries only its two end points.
        BossBrain.putVec(tag, "a", from);
        BossBrain.putVec(tag, "b", to);
        brain.send(BLINK, tag);
    }

    /** A rune ring that starts after {@code delay} and grows at {@code speed} up to {@code max}. */
    public static void runeWave(BossBrain<?> brain, Vec3 center, double speed, double max,
                                double thickness, int delay, int color) {
        // Speed, max and thickness are stored as floats; the delay and color are ints.
        CompoundTag tag = new CompoundTag();
        BossBrain.putVec(tag, "c", center);
        tag.putFloat("speed", (float) speed);
        tag.putFloat("max", (float) max);
        tag.putFloat("th", (float) thickness);
        tag.putInt("delay", delay);
        tag.putInt("color", color);
        brain.send(RUNE_WAVE, tag);
    }
}
