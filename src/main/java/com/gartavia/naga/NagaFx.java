/*
 * Packs each Naga telegraph or effect into a CompoundTag and hands it to BossBrain.send under one
 * of twelve integer ids, 100 through 111. Every encoder is a static method that builds a fresh tag
 * and writes its parameters under short keys, storing vectors through BossBrain.putVec. It then
 * sends the tag at once, so calls share no state and need no order. The skills and hazards call
 * these encoders to show what their server-side logic is about to do or has just done.
 */
package com.gartavia.naga;

import com.gartavia.common.BossBrain;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/** Encoder for Naga telegraphs and effects. Its effect ids live in the 100+ range. */
public final class NagaFx {
	/**
	 * The ids run consecutively from 100, and each one is the first argument to brain.send in
	 * exactly one encoder below. A new effect needs an id that is not already taken here.
	 */
	public static final int WARN = 100;
	public static final int LUNGE = 101;
	public static final int GLOB = 102;
	public static final int POOL = 103;
	public static final int BREATH = 104;
	public static final int QUAKE = 105;
	public static final int LASH = 106;
	public static final int BURROW = 107;
	public static final int ERUPT = 108;
	public static final int HISS = 109;
	public static final int AURA = 110;
	public static final int BITE = 111;

	private NagaFx() {}

	/**
	 * Sends a circular ground warning: the centre under c, the radius narrowed to float under r,
	 * the lifetime under d and a colour int. The skills pass ground-snapped centres and a lifetime
	 * equal to their wait before the hit.
	 */
	public static void warn(BossBrain<?> brain, Vec3 center, double radius, int duration, int color) {
		CompoundTag data = new CompoundTag();
		BossBrain.putVec(data, "c", center);
		data.putFloat("r", (float) radius);
		data.putInt("d", duration);
		data.putInt("color", color);
		brain.send(WARN, data);
	}

	/**
	 * Describes a lane from a to b with width w and lifetime d.
	 */
	public static void lunge(BossBrain<?> brain, Vec3 from, Vec3 to, double width, int duration) {
		CompoundTag data = new CompoundTag();
		BossBrain.putVec(data, "a", from);
		BossBrain.putVec(data, "b", to);
		data.putFloat("w", (float) width);
		data.putInt("d", duration);
		brain.send(LUNGE, data);
	}

	/**
	 * Carries the whole flight in one tag: origin, initial velocity, landing point, flight ticks
	 * and radius. Gravity is the only value written as a double; every other scalar here goes
	 * through a float cast.
	 */
	public static void glob(BossBrain<?> brain, Vec3 origin, Vec3 velocity, double gravity, int flight, Vec3 landing, double radius) {
		CompoundTag data = new CompoundTag();
		BossBrain.putVec(data, "o", origin);
		BossBrain.putVec(data, "v", velocity);
		BossBrain.putVec(data, "l", landing);
		data.putDouble("g", gravity);
		data.putInt("t", flight);
		data.putFloat("r", (float) radius);
		brain.send(GLOB, data);
	}

	/**
	 * VenomPool passes its own centre, radius and lifetime, so the effect covers the same circle
	 * and duration as the damage.
	 */
	public static void pool(BossBrain<?> brain, Vec3 center, double radius, int duration) {
		CompoundTag data = new CompoundTag();
		BossBrain.putVec(data, "c", center);
		data.putFloat("r", (float) radius);
		data.putInt("d", duration);
		brain.send(POOL, data);
	}

	/**
	 * Entity-bound effects like this one send naga.getId() under id instead of a position. The
	 * length and half-width sit beside the windup and active ticks.
	 */
	public static void breath(BossBrain<?> brain, Entity naga, double length, double half, int windup, int duration) {
		CompoundTag data = new CompoundTag();
		data.putInt("id", naga.getId());
		data.putFloat("len", (float) length);
		data.putFloat("half", (float) half);
		data.putInt("windup", windup);
		data.putInt("d", duration);
		brain.send(BREATH, data);
	}

	/**
	 * QuakeSlam passes the same delays array it uses to stagger its RingWave hazards, so the
	 * visual delays and the hazard delays agree.
	 */
	public static void quake(BossBrain<?> brain, Vec3 center, double radius, double speed, double max, int[] delays) {
		CompoundTag data = new CompoundTag();
		BossBrain.putVec(data, "c", center);
		data.putFloat("r", (float) radius);
		data.putFloat("speed", (float) speed);
		data.putFloat("max", (float) max);
		data.putIntArray("delays", delays);
		brain.send(QUAKE, data);
	}

	public static void lash(BossBrain<?> brain, Vec3 pivot, double radius, float yaw) {
		CompoundTag data = new CompoundTag();
		BossBrain.putVec(data, "c", pivot);
		data.putFloat("r", (float) radius);
		data.putFloat("yaw", yaw);
		brain.send(LASH, data);
	}

	/**
	 * The flag on is true when the Naga goes under and false when it surfaces. BurrowAmbush sends
	 * only real transitions, because its hide method returns early on no change.
	 */
	public static void burrow(BossBrain<?> brain, Entity naga, boolean on) {
		CompoundTag data = new CompoundTag();
		data.putInt("id", naga.getId());
		data.putBoolean("on", on);
		brain.send(BURROW, data);
	}

	/**
	 * BurrowAmbush sends big = false with radius 2.5 at the dive and big = true with its full
	 * radius at the eruption.
	 */
	public static void erupt(BossBrain<?> brain, Vec3 center, double radius, boolean big) {
		CompoundTag data = new CompoundTag();
		BossBrain.putVec(data, "c", center);
		data.putFloat("r", (float) radius);
		data.putBoolean("big", big);
		brain.send(ERUPT, data);
	}

	public static void hiss(BossBrain<?> brain, Vec3 center, double radius) {
		CompoundTag data = new CompoundTag();
		BossBrain.putVec(data, "c", center);
		data.putFloat("r", (float) radius);
		brain.send(HISS, data);
	}

	public static void aura(BossBrain<?> brain, Entity naga, int duration) {
		CompoundTag data = new CompoundTag();
		data.putInt("id", naga.getId());
		data.putInt("d", duration);
		brain.send(AURA, data);
	}

	/**
	 * Windup, interval and snaps describe the whole bite schedule in one tag. FangSnap passes the
	 * same constants it uses to time its damage.
	 */
	public static void bite(BossBrain<?> brain, Entity naga, double reach, double half, int windup, int interval, int snaps) {
		CompoundTag data = new CompoundTag();
		data.putInt("id", naga.getId());
		data.putFloat("reach", (float) reach);
		data.putFloat("half", (float) half);
		data.putInt("windup", windup);
		data.putInt("interval", interval);
		data.putInt("snaps", snaps);
		brain.send(BITE, data);
	}
}
