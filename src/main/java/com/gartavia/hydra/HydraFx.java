/*
 * Packs effect parameters into a CompoundTag and sends it through `brain.send` under a numeric
 * effect id. Each method writes a fixed set of short keys, so the receiving side must read the
 * same keys and types under each id. Positions go through `BossBrain.putVec`, while entity-bound
 * effects send the entity's network id instead. Radii and lengths are narrowed from double to
 * float before sending.
 */
package com.gartavia.hydra;

import com.gartavia.common.BossBrain;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public final class HydraFx {
    /**
     * Each constant is the id passed to `brain.send` and so selects how the payload keys are read.
     */
    public static final int WARN = 400;
    public static final int SHELL = 401;
    public static final int BURST = 402;
    public static final int POOL = 403;
    public static final int BREATH = 404;
    public static final int FAN = 405;
    public static final int BITE = 406;
    public static final int STOMP = 408;
    public static final int WAVE = 409;
    public static final int ROAR = 410;
    public static final int AURA = 411;
    public static final int REGROW = 412;
    public static final int CROWN = 413;

    private HydraFx() {}

    /**
     * Shared helper for the center-plus-radius payload, with the center under "c" and the radius
     * as a float under "r".
     */
    private static CompoundTag at(final Vec3 center, final double radius) {
        final CompoundTag data = new CompoundTag();
        BossBrain.putVec(data, "c", center);
        data.putFloat("r", (float)radius);
        return data;
    }

    /**
     * Adds a duration "d" and an int color, such as one from HydraColors, to the center/radius
     * payload.
     */
    public static void warn(final BossBrain<?> brain, final Vec3 center, final double radius, final int duration, final int color) {
        final CompoundTag data = at(center, radius);
        data.putInt("d", duration);
        data.putInt("color", color);
        brain.send(WARN, data);
    }

    /**
     * Sends the origin, velocity, gravity, flight time in ticks and landing point. Unlike the
     * other float fields, gravity is written as a double.
     */
    public static void shell(final BossBrain<?> brain, final Vec3 origin, final Vec3 velocity, final double gravity, final int flight, final Vec3 landing, final double radius) {
        final CompoundTag data = new CompoundTag();
        BossBrain.putVec(data, "o", origin);
        BossBrain.putVec(data, "v", velocity);
        BossBrain.putVec(data, "l", landing);
        data.putDouble("g", gravity);
        data.putInt("t", flight);
        data.putFloat("r", (float)radius);
        brain.send(SHELL, data);
    }

    public static void burst(final BossBrain<?> brain, final Vec3 center, final double radius) {
        brain.send(BURST, at(center, radius));
    }

    public static void pool(final BossBrain<?> brain, final Vec3 center, final double radius, final int duration) {
        final CompoundTag data = at(center, radius);
        data.putInt("d", duration);
        brain.send(POOL, data);
    }

    /**
     * Names the effect by the entity's id and a head index rather than a position, and also
     * carries the windup and duration in ticks and the length as a float.
     */
    public static void breath(final BossBrain<?> brain, final Entity hydra, final int head, final int windup, final int duration, final double length) {
        final CompoundTag data = new CompoundTag();
        data.putInt("id", hydra.getId());
        data.putInt("head", head);
        data.putInt("windup", windup);
        data.putInt("d", duration);
        data.putFloat("len", (float)length);
        brain.send(BREATH, data);
    }

    /**
     * Describes an arc between the inner and outer radii, starting at startYaw and spanning sweep,
     * shown for d ticks.
     */
    public static void fan(final BossBrain<?> brain, final Vec3 center, final double inner, final double outer, final float startYaw, final float sweep, final int duration) {
        final CompoundTag data = new CompoundTag();
        BossBrain.putVec(data, "c", center);
        data.putFloat("in", (float)inner);
        data.putFloat("out", (float)outer);
        data.putFloat("yaw", startYaw);
        data.putFloat("sweep", sweep);
        data.putInt("d", duration);
        brain.send(FAN, data);
    }

    public static void bite(final BossBrain<?> brain, final Vec3 center, final double radius, final int duration) {
        final CompoundTag data = at(center, radius);
        data.putInt("d", duration);
        brain.send(BITE, data);
    }

    public static void stomp(final BossBrain<?> brain, final Vec3 center, final double radius) {
        brain.send(STOMP, at(center, radius));
    }

    /**
     * Describes a ring spreading from the center at the given speed up to max, with thickness
     * "th", after a delay in ticks.
     */
    public static void wave(final BossBrain<?> brain, final Vec3 center, final double speed, final double max, final double thickness, final int delay) {
        final CompoundTag data = new CompoundTag();
        BossBrain.putVec(data, "c", center);
        data.putFloat("speed", (float)speed);
        data.putFloat("max", (float)max);
        data.putFloat("th", (float)thickness);
        data.putInt("delay", delay);
        brain.send(WAVE, data);
    }

    public static void roar(final BossBrain<?> brain, final Entity hydra, final int duration) {
        final CompoundTag data = new CompoundTag();
        data.putInt("id", hydra.getId());
        data.putInt("d", duration);
        brain.send(ROAR, data);
    }

    /**
     * HydraBrain sends this every 100 ticks in phase three with a duration of 120.
     */
    public static void aura(final BossBrain<?> brain, final Entity hydra, final int duration) {
        final CompoundTag data = new CompoundTag();
        data.putInt("id", hydra.getId());
        data.putInt("d", duration);
        brain.send(AURA, data);
    }

    public static void crown(final BossBrain<?> brain, final Entity hydra, final int windup, final int duration) {
        final CompoundTag data = new CompoundTag();
        data.putInt("id", hydra.getId());
        data.putInt("windup", windup);
        data.putInt("d", duration);
        brain.send(CROWN, data);
    }

    /**
     * Carries only the entity id and the head index, with no duration.
     */
    public static void regrow(final BossBrain<?> brain, final Entity hydra, final int head) {
        final CompoundTag data = new CompoundTag();
        data.putInt("id", hydra.getId());
        data.putInt("head", head);
        brain.send(REGROW, data);
    }
}
