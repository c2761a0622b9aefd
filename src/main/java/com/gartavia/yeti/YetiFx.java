/*
 * Packs Alpha Yeti visual events into NBT tags and passes each tag with its numeric id to the
 * brain's send. Messages tied to the yeti carry its entity id under "id". Area messages store
 * positions with BossBrain.putVec. The snowball and snowballBreak messages share a "bid" so the
 * two can be matched. Every double argument is narrowed to float when written.
 */
package com.gartavia.yeti;

import com.gartavia.common.BossBrain;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** Alpha Yeti effect messages, each sent through the brain with its own id. */
public final class YetiFx {
    /**
     * Ids 700 to 710 are distinct, one for each message kind. Each is passed as the first argument
     * to send.
     */
    public static final int POSE = 700;
    public static final int CLAP = 701;
    public static final int MARK = 702;
    public static final int LANDING = 703;
    public static final int SNOWBALL = 704;
    public static final int SNOWBALL_BREAK = 705;
    public static final int TILES = 706;
    public static final int SPIKES = 707;
    public static final int ROAR = 708;
    public static final int SHARDS = 709;
    public static final int LEAP = 710;

    /**
     * Values for the "kind" field of a pose message.
     */
    public static final int POSE_CLAP = 0;
    public static final int POSE_CROUCH = 1;
    public static final int POSE_SCOOP = 2;
    public static final int POSE_SLAM = 3;
    public static final int POSE_ROAR = 4;

    private YetiFx() {
    }

    /**
     * The pose value goes under "kind", and the duration goes under the short key "d".
     */
    public static void pose(BossBrain<?> brain, Entity yeti, int pose, int windup, int duration) {
        var tag = new CompoundTag();
        tag.putInt("id", yeti.getId());
        tag.putInt("kind", pose);
        tag.putInt("windup", windup);
        tag.putInt("d", duration);
        brain.send(POSE, tag);
    }

    /**
     * Reach and half are written as floats, so their precision is reduced before sending.
     */
    public static void clap(BossBrain<?> brain, Entity yeti, double reach, double half, int windup) {
        var tag = new CompoundTag();
        tag.putInt("id", yeti.getId());
        tag.putFloat("reach", (float) reach);
        tag.putFloat("half", (float) half);
        tag.putInt("windup", windup);
        brain.send(CLAP, tag);
    }

    /**
     * The center goes under "c", the radius under "r", and the delay is sent as given.
     */
    public static void mark(BossBrain<?> brain, Vec3 center, double radius, int delay) {
        var tag = new CompoundTag();
        BossBrain.putVec(tag, "c", center);
        tag.putFloat("r", (float) radius);
        tag.putInt("delay", delay);
        brain.send(MARK, tag);
    }

    /**
     * The flight duration goes under "d", the same key used for the pose and roar durations.
     */
    public static void leap(BossBrain<?> brain, Entity yeti, int flight) {
        var tag = new CompoundTag();
        tag.putInt("id", yeti.getId());
        tag.putInt("d", flight);
        brain.send(LEAP, tag);
    }

    public static void landing(BossBrain<?> brain, Vec3 center, double radius) {
        var tag = new CompoundTag();
        BossBrain.putVec(tag, "c", center);
        tag.putFloat("r", (float) radius);
        brain.send(LANDING, tag);
    }

    /**
     * The id here, such as one from YetiBrain.nextBallId, goes under "bid". Start and unit go
     * under "p" and "v", and speed, from, to and life are written alongside them.
     */
    public static void snowball(BossBrain<?> brain, int id, Vec3 start, Vec3 unit, double speed,
                                double from, double to, int life) {
        var tag = new CompoundTag();
        tag.putInt("bid", id);
        BossBrain.putVec(tag, "p", start);
        BossBrain.putVec(tag, "v", unit);
        tag.putFloat("speed", (float) speed);
        tag.putFloat("from", (float) from);
        tag.putFloat("to", (float) to);
        tag.putInt("life", life);
        brain.send(SNOWBALL, tag);
    }

    /**
     * Uses the same "bid" and "p" keys as snowball, with the break radius under "r".
     */
    public static void snowballBreak(BossBrain<?> brain, int id, Vec3 at, double radius) {
        var tag = new CompoundTag();
        tag.putInt("bid", id);
        BossBrain.putVec(tag, "p", at);
        tag.putFloat("r", (float) radius);
        brain.send(SNOWBALL_BREAK, tag);
    }

    /**
     * Shares the c, size, half and parity keys with spikes and adds a "warn" value.
     */
    public static void tiles(BossBrain<?> brain, Vec3 origin, double size, int half, int parity, int warn) {
        var tag = new CompoundTag();
        BossBrain.putVec(tag, "c", origin);
        tag.putFloat("size", (float) size);
        tag.putInt("half", half);
        tag.putInt("parity", parity);
        tag.putInt("warn", warn);
        brain.send(TILES, tag);
    }

    /**
     * Same layout as tiles without the warn field.
     */
    public static void spikes(BossBrain<?> brain, Vec3 origin, double size, int half, int parity) {
        var tag = new CompoundTag();
        BossBrain.putVec(tag, "c", origin);
        tag.putFloat("size", (float) size);
        tag.putInt("half", half);
        tag.putInt("parity", parity);
        brain.send(SPIKES, tag);
    }

    /**
     * Carries only the yeti's entity id and the duration under "d".
     */
    public static void roar(BossBrain<?> brain, Entity yeti, int duration) {
        var tag = new CompoundTag();
        tag.putInt("id", yeti.getId());
        tag.putInt("d", duration);
        brain.send(ROAR, tag);
    }

    /**
     * The count goes under "n" and the offset under "a", with speed and range as floats.
     */
    public static void shards(BossBrain<?> brain, Vec3 center, int count, double offset, double speed, double range) {
        var tag = new CompoundTag();
        BossBrain.putVec(tag, "c", center);
        tag.putInt("n", count);
        tag.putFloat("a", (float) offset);
        tag.putFloat("speed", (float) speed);
        tag.putFloat("range", (float) range);
        brain.send(SHARDS, tag);
    }
}
