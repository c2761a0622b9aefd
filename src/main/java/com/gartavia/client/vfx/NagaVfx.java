package com.gartavia.client.vfx;

import com.gartavia.naga.NagaFx;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Client visuals for the naga fight. {@link #handle} turns each event into {@link VfxEffect}s and
 * particles, all drawn with the stroke primitives in {@link VfxCanvas}. Most attacks pair a
 * {@link Warn} telegraph with a strike effect ({@link Lunge}, {@link Pool}, {@link Eruption}, ...).
 */
public final class NagaVfx {

	private static final VfxAtlas ATLAS = VfxAtlas.NAGA;

	// == Atlas frames =============================================================================

	private static final int SCALES = 0, CHEVRON = 1, WAVE = 2, DRIP = 3;
	/**
	 * Frame numbers restart at 0 in each group, so the same value appears in more than one group.
	 */
	private static final int SPLAT = 0, CRACK = 1, EYE = 2, SPIRAL = 3;
	private static final int BUBBLE = 0, DROP = 1, CLOD = 2, FANG = 3, HISS = 4;

	// == Palette ==================================================================================

	private static final int VENOM = 0x7CFF4F;
	/**
	 * Colours are 0xRRGGBB with no alpha; opacity is passed separately to each draw call.
	 */
	private static final int VENOM_DARK = 0x2F9A34;
	private static final int SCALE = 0x5BD06A;
	private static final int IVORY = 0xFFF2C4;
	private static final int WARNING = 0xFFB03A;
	private static final int EARTH = 0x9A7448;
	private static final int EMBER = 0xFFB458;
	private static final int RAGE = 0xFF3355;

	private NagaVfx() { }

	/**
	 * Turns one naga event into effects. Burrow and enrage events update an already running
	 * effect for the same entity instead of starting a second one.
	 */
	static void handle(ClientLevel level, int type, CompoundTag d) {
		RandomSource random = level.getRandom();
		// Unknown types fall through to the empty default. Missing tags read as 0, false or an
		// empty array.
		switch (type) {
			case NagaFx.WARN -> ClientVfx.add(new Warn(level, ClientVfx.vec(d, "c"),
					d.getFloatOr("r", 0), d.getIntOr("d", 0), d.getIntOr("color", 0)));

			case NagaFx.LUNGE -> ClientVfx.add(new Lunge(ClientVfx.vec(d, "a"),
					ClientVfx.vec(d, "b"), d.getFloatOr("w", 0), d.getIntOr("d", 0)));

			case NagaFx.GLOB -> {
				ClientVfx.add(new Glob(ClientVfx.vec(d, "o"), ClientVfx.vec(d, "v"),
						d.getDoubleOr("g", 0), d.getIntOr("t", 0)));
				// The landing telegraph reuses the glob's flight time, so its ring closes as the
				// glob lands.
				ClientVfx.add(new Warn(level, ClientVfx.vec(d, "l"), d.getFloatOr("r", 0),
						d.getIntOr("t", 0), VENOM));
			}

			case NagaFx.POOL -> ClientVfx.add(new Pool(level,
					ClientVfx.vec(d, "c"), d.getFloatOr("r", 0), d.getIntOr("d", 0)));

			case NagaFx.BREATH -> ClientVfx.add(new Breath(d.getIntOr("id", 0),
					d.getFloatOr("len", 0), d.getFloatOr("half", 0),
					d.getIntOr("windup", 0), d.getIntOr("d", 0)));

			case NagaFx.QUAKE -> {
				Vec3 c = ClientVfx.vec(d, "c");
				float radius = d.getFloatOr("r", 0);
				ClientVfx.add(new Crater(level, c, radius));
				// Without a "delays" array no mounds spawn, but the crater and clods still do.
				// Each delay starts its own ring, and all rings share the same speed and max.
				for (int delay : d.getIntArray("delays").orElseGet(() -> new int[0])) {
					ClientVfx.add(new Mound(level, c, d.getFloatOr("speed", 0),
							d.getFloatOr("max", 0), delay));
				}
				clods(level, c, radius, ClientVfx.count(14), 0.55);
			}

			case NagaFx.LASH -> {
				Vec3 c = ClientVfx.vec(d, "c");
				float radius = d.getFloatOr("r", 0);
				ClientVfx.add(new Lash(c, radius, d.getFloatOr("yaw", 0)));
				int amount = ClientVfx.count(10);
				for (int i = 0; i < amount; i++) {
					double angle = random.nextDouble() * Mth.TWO_PI;
					// Distance is 0.5 to 1 times the radius, so tail-sweep clods come from the
					// outer half only. clods() instead spreads them uniformly in distance from the
					// centre.
					double dist = radius * (0.5 + random.nextDouble() * 0.5);
					double x = c.x + Math.cos(angle) * dist;
					double z = c.z + Math.sin(angle) * dist;
					clod(x, VfxCanvas.ground(level, x, z, c.y) + 0.15, z,
							Math.cos(angle) * 0.18, 0.25 + random.nextDouble() * 0.2,
							Math.sin(angle) * 0.18, random);
				}
			}

			case NagaFx.BURROW -> {
				int id = d.getIntOr("id", 0);
				boolean found = false;
				// Every running Burrow with this id is updated, not just the first. Resetting age
				// also restarts the 200-tick cap in Burrow.tick.
				for (VfxEffect effect : ClientVfx.effects()) {
					if (effect instanceof Burrow burrow && burrow.id == id) {
						burrow.active = d.getBooleanOr("on", false);
						burrow.age = 0;
						found = true;
					}
				}
				// An off event with no running burrow creates nothing.
				if (!found && d.getBooleanOr("on", false)) {
					ClientVfx.add(new Burrow(id));
				}
			}

			case NagaFx.ERUPT -> {
				Vec3 c = ClientVfx.vec(d, "c");
				float radius = d.getFloatOr("r", 0);
				boolean big = d.getBooleanOr("big", false);
				ClientVfx.add(new Eruption(level, c, radius, big));
				if (big) {
					clods(level, c, radius, ClientVfx.count(18), 0.8);
					int bubbles = ClientVfx.count(8);
					for (int i = 0; i < bubbles; i++) {
						double angle = random.nextDouble() * Mth.TWO_PI;
						ClientVfx.spawn(new Mote(ATLAS, BUBBLE, true)
								.at(c.x + Math.cos(angle) * radius * 0.5, c.y + 0.3 + random.nextDouble(),
										c.z + Math.sin(angle) * radius * 0.5)
								.vel(Math.cos(angle) * 0.08, 0.12 + random.nextDouble() * 0.12,
										Math.sin(angle) * 0.08)
								.gravity(0.004).drag(0.94).size(0.22 + random.nextDouble() * 0.18)
								.animate().life(18 + random.nextInt(8)));
					}
				} else {
					clods(level, c, radius, ClientVfx.count(8), 0.45);
				}
			}

			case NagaFx.HISS -> {
				Vec3 c = ClientVfx.vec(d, "c");
				ClientVfx.add(new Hiss(level, c, d.getFloatOr("r", 0)));
				int amount = ClientVfx.count(10);
				for (int i = 0; i < amount; i++) {
					// Angles are evenly spaced rather than random, so the wisps form a regular
					// ring.
					double angle = i * Mth.TWO_PI / amount;
					ClientVfx.spawn(new Mote(ATLAS, HISS, true)
							.at(c.x + Math.cos(angle) * 1.2, c.y + 1.4 + random.nextDouble() * 0.6,
									c.z + Math.sin(angle) * 1.2)
							.vel(Math.cos(angle) * 0.35, 0.02, Math.sin(angle) * 0.35)
							.drag(0.93).size(0.55).grow(0.8).spin(-angle, 0.0)
							.color(RAGE).animate().life(16));
				}
			}

			case NagaFx.AURA -> {
				int id = d.getIntOr("id", 0);
				boolean found = false;
				for (VfxEffect effect : ClientVfx.effects()) {
					if (effect instanceof Aura aura && aura.id == id) {
						// Taking the max means a shorter event never cuts a longer remaining
						// enrage short.
						aura.left = Math.max(aura.left, d.getIntOr("d", 0));
						found = true;
					}
				}
				if (!found) {
					ClientVfx.add(new Aura(id, d.getIntOr("d", 0)));
				}
			}

			case NagaFx.BITE -> ClientVfx.add(new Bite(d.getIntOr("id", 0),
					d.getFloatOr("reach", 0), d.getFloatOr("half", 0),
					d.getIntOr("windup", 0), d.getIntOr("interval", 0), d.getIntOr("snaps", 0)));

			default -> {
			}
		}
	}

	/** A tumbling clod of earth - atlas frame 2. */
	private static void clod(double x, double y, double z, double vx, double vy, double vz,
	                         RandomSource random) {
		ClientVfx.spawn(new Mote(ATLAS, CLOD, false).at(x, y, z).vel(vx, vy, vz)
				.gravity(0.055).drag(0.98).size(0.13 + random.nextDouble() * 0.12)
				.frame(random.nextInt(4)).spin(random.nextDouble() * Mth.TWO_PI,
						(random.nextDouble() - 0.5) * 0.5).collide().life(32 + random.nextInt(18)));
	}

	/** Clods scattered over {@code radius} around {@code c} - the shared burst primitive. */
	private static void clods(ClientLevel level, Vec3 c, double radius, int amount, double up) {
		RandomSource random = level.getRandom();
		for (int i = 0; i < amount; i++) {
			double angle = random.nextDouble() * Mth.TWO_PI;
			// Because the distance is uniform rather than the area, clods land denser near the
			// centre.
			double dist = random.nextDouble() * radius;
			double x = c.x + Math.cos(angle) * dist;
			double z = c.z + Math.sin(angle) * dist;
			double out = 0.06 + random.nextDouble() * 0.16;
			clod(x, VfxCanvas.ground(level, x, z, c.y) + 0.15, z,
					Math.cos(angle) * out, up * (0.6 + random.nextDouble() * 0.6),
					Math.sin(angle) * out, random);
		}
	}

	/** A plain droplet - spit, breath dregs. Atlas frame 1. */
	private static void droplet(double x, double y, double z, double vx, double vy, double vz,
	                            RandomSource random) {
		ClientVfx.spawn(new Mote(ATLAS, DROP, false).at(x, y, z).vel(vx, vy, vz)
				.gravity(0.035).drag(0.95).size(0.09 + random.nextDouble() * 0.08)
				.frame(random.nextInt(4)).collide().life(16 + random.nextInt(8)));
	}

	// == Effects ==================================================================================

	/**
	 * A telegraph circle: a faint disc, a boundary ring, and an inner ring that contracts over
	 * {@code duration}, followed by a brief white ring once the time is up.
	 */
	private static final class Warn extends VfxEffect {
		private final Vec3 c;
		private final float radius;
		private final int duration;
		private final int color;
		private final VfxCanvas.Patch patch;

		Warn(ClientLevel level, Vec3 c, float radius, int duration, int color) {
			this.c = c;
			this.radius = radius;
			// A duration of at least 1 keeps t / duration defined when the event omits "d".
			this.duration = Math.max(1, duration);
			this.color = color;
			this.patch = VfxCanvas.patch(level, c, radius);
		}

		@Override
		protected boolean alive() {
			// The extra 8 ticks play the white release ring.
			return age < duration + 8;
		}

		@Override
		public void render(VfxCanvas c) {
			float t = time(c);
			float p = Mth.clamp(t / duration, 0, 1);
			float a = envelope(t, 4, duration, 8);
			// faint disc grows with the ring
			c.decal(ATLAS, true, EYE, patch, t * 0.01, 0.35 + 0.65 * ease(p), 0.02, color,
					0.3f * a);
			// the boundary ring
			c.strip(ATLAS, true, SCALES, color, 0.9f * a).scroll(t * 0.8)
					.arc(this.c.x, this.c.y, this.c.z, Math.max(0, radius - 0.6), radius, 0,
							Mth.TWO_PI, true);
			// a tighter inner ring that contracts toward the centre
			double inner = Math.max(0.35, radius * (1.0 - p * 0.8));
			// The inner ring shrinks from the full radius to 20% of it, but never below 0.35, so
			// inner − 0.35 stays non-negative. Example: radius 5 contracts from 5 to 1.
			c.strip(ATLAS, true, CHEVRON, color, 0.55f * a).lift(0.01)
					.arc(this.c.x, this.c.y, this.c.z, inner - 0.35, inner, -t * 0.04,
							Mth.TWO_PI, true);
			if (t > duration) { // the instant it fires
				// k runs from 0 to 1 over the 8 extra ticks; meanwhile the ring widens by 25% and
				// fades out.
				float k = (t - duration) / 8f;
				double r = radius * (1.0 + k * 0.25);
				c.strip(ATLAS, true, SCALES, 0xFFFFFF, 0.8f * (1 - k)).lift(0.02)
						.arc(this.c.x, this.c.y, this.c.z, r - 0.5, r, 0, Mth.TWO_PI, true);
			}
		}
	}

	/**
	 * A head lunge from {@code a} to {@code b}: the whole path is marked with scrolling chevron
	 * bands, the committed part fills in toward {@code b}, and a spinning marker sits at the end.
	 */
	private static final class Lunge extends VfxEffect {
		private final Vec3 a, b;
		private final float width;
		private final int duration;
		private final Vec3[] full;

		Lunge(Vec3 a, Vec3 b, float width, int duration) {
			this.a = a;
			this.b = b;
			this.width = width;
			// Clamped to at least 1 for the same reason as in Warn: progress divides by it.
			this.duration = Math.max(1, duration);
			// The path is built from b back to a; the committed part below is built the same way,
			// end first.
			this.full = VfxCanvas.line(b, a, 1.0);
		}

		@Override
		protected boolean alive() {
			return age < duration + 6;
		}

		@Override
		public void render(VfxCanvas c) {
			float t = time(c);
			float p = Mth.clamp(t / duration, 0, 1);
			float a = envelope(t, 3, duration, 6);
			// telegraph: the full path, with chevrons scrolling along it
			c.strip(ATLAS, false, SCALES, VfxCanvas.lit(c.level, this.a, VENOM_DARK), 0.45f * a)
					.path(full, width, true);
			c.strip(ATLAS, true, CHEVRON, WARNING, 0.35f * a).lift(0.01)
					.scroll(t * 3.0).path(full, width * 0.8, true);
			// the committed part grows from a toward b over the duration
			if (p > 0.02f) {
				Vec3 reach = this.a.lerp(b, p);
				c.strip(ATLAS, true, CHEVRON, WARNING, 0.85f * a).lift(0.02)
						.scroll(t * 3.0).fade(1f, 0.4f)
						.path(VfxCanvas.line(reach, this.a, 1.0), width * 0.8, true);
			}
			// marker at the end of the lunge
			double gy = VfxCanvas.ground(c.level, this.b.x, this.b.z, this.b.y) + 0.03;
			float pulse = 0.9f + 0.15f * Mth.sin(t * 0.6f);
			c.flatSprite(ATLAS, true, SPIRAL, SPLAT, this.b.x, gy, this.b.z, 0.9 * pulse,
					t * 0.05, IVORY, a);
		}
	}

	/**
	 * The spit: a glob along a parabola trailing droplets. On landing it hands off to a
	 * {@link Splash} and throws a spray of droplets.
	 */
	private static final class Glob extends VfxEffect {
		private final Vec3 origin, velocity;
		private final double gravity;
		private final int flight;

		Glob(Vec3 origin, Vec3 velocity, double gravity, int flight) {
			this.origin = origin;
			this.velocity = velocity;
			this.gravity = gravity;
			this.flight = flight;
		}

		/** Position at flight time {@code t}. */
		private Vec3 at(double t) {
			// This is a constant-acceleration arc measured in ticks: y = vy·t − ½·g·t². Example:
			// vy 0.5, g 0.05 and t 10 give 5 − 2.5 = 2.5 blocks above the origin.
			return origin.add(velocity.x * t, velocity.y * t - 0.5 * gravity * t * t,
					velocity.z * t);
		}

		@Override
		public boolean tick(ClientLevel level) {
			age++;
			RandomSource random = level.getRandom();
			Vec3 p = at(age);
			// droplet trail along the arc
			droplet(p.x, p.y, p.z,
					(random.nextDouble() - 0.5) * 0.04, 0,
					(random.nextDouble() - 0.5) * 0.04, random);
			// Landing is the tick whose incremented age equals flight. alive() still holds for
			// that tick and fails on the next, so the splash and spray are created once.
			if (age == flight) { // landing
				ClientVfx.add(new Splash(level, at(flight)));
				int amount = ClientVfx.count(12);
				for (int i = 0; i < amount; i++) {
					double angle = random.nextDouble() * Mth.TWO_PI;
					double speed = 0.12 + random.nextDouble() * 0.18;
					droplet(p.x, p.y + 0.2, p.z, Math.cos(angle) * speed,
							0.2 + random.nextDouble() * 0.25, Math.sin(angle) * speed, random);
				}
			}
			return alive();
		}

		@Override
		protected boolean alive() {
			return age <= flight;
		}

		@Override
		public void render(VfxCanvas c) {
			float t = time(c);
			Vec3 p = at(t);
			// the tail: a short arc of recent positions
			Vec3[] trail = new Vec3[6];
			for (int i = 0; i < trail.length; i++) {
				// Six samples are taken 0.9 ticks apart, oldest first, so the tail spans 4.5 ticks
				// of flight. Near launch the clamp stacks the early samples on the origin. Example
				// at t 10: 5.5, 6.4, 7.3, 8.2, 9.1, 10.
				trail[i] = at(Math.max(0, t - (trail.length - 1 - i) * 0.9));
			}
			c.strip(ATLAS, true, WAVE, VENOM, 0.6f).fade(0f, 1f).scroll(t * 4.0)
					.path(trail, 0.45, false);
			// the glob itself: a venom glow around a bright core
			c.sprite(ATLAS, true, SCALES, WAVE, p.x, p.y, p.z, 0.85, -t * 0.1, VENOM, 0.45f);
			// Integer division makes the core alternate between frames 1 and 2 every 3 ticks.
			c.sprite(ATLAS, false, SCALES, CHEVRON + (age / 3) % 2, p.x, p.y, p.z, 0.45,
					t * 0.2, 0xFFFFFF, 1f);
		}
	}

	/** The impact burst where the spit lands: a venom ring that blooms and fades. */
	private static final class Splash extends VfxEffect {
		private static final int LIFE = 10;
		private final VfxCanvas.Patch patch;
		private final double rotation;

		Splash(ClientLevel level, Vec3 c) {
			// The landing height is raised 0.5 before the ground lookup, and the patch sits 0.04
			// below the returned height.
			this.patch = VfxCanvas.patch(level, new Vec3(c.x, VfxCanvas.ground(level, c.x, c.z,
					c.y + 0.5) - 0.04, c.z), 3.2);
			this.rotation = level.getRandom().nextDouble() * Mth.TWO_PI;
		}

		@Override
		protected boolean alive() {
			return age < LIFE;
		}

		@Override
		public void render(VfxCanvas c) {
			// t is normalised to 0..1 over LIFE, so ease receives 1 halfway through and the ring
			// grows during the first half while the alpha falls linearly throughout.
			float t = time(c) / LIFE;
			c.decal(ATLAS, true, SPLAT, patch, rotation, 0.3 + ease(t * 2) * 1.0, 0.04, VENOM,
					0.9f * (1 - t));
		}
	}

	/**
	 * A standing pool: a ground patch drawn twice (body + pulsing shimmer), slow bubbles rising
	 * from it, and a brief spread-in plus fade tied to the pool's duration.
	 */
	private static final class Pool extends VfxEffect {
		private final VfxCanvas.Patch patch;
		private final float radius;
		private final int duration;
		private final double rotation;
		private final int tint;

		Pool(ClientLevel level, Vec3 c, float radius, int duration) {
			// patch slightly larger than the pool radius
			this.patch = VfxCanvas.patch(level, c, radius * 1.15);
			this.radius = radius;
			this.duration = duration;
			this.rotation = level.getRandom().nextDouble() * Mth.TWO_PI;
			this.tint = VfxCanvas.lit(level, c, VENOM_DARK);
		}

		@Override
		public boolean tick(ClientLevel level) {
			age++;
			RandomSource random = level.getRandom();
			// A bubble rises every 4 ticks, and none start in the pool's last 10 ticks.
			if (age % 4 == 0 && age < duration - 10) {
				double angle = random.nextDouble() * Mth.TWO_PI;
				// Taking the square root of a uniform value spreads bubbles evenly over the disc's
				// area; a plain uniform distance would crowd them toward the centre. Bubbles stay
				// within the inner 80% of the radius.
				double dist = Math.sqrt(random.nextDouble()) * radius * 0.8;
				Vec3 c = patch.center;
				double x = c.x + Math.cos(angle) * dist;
				double z = c.z + Math.sin(angle) * dist;
				ClientVfx.spawn(new Mote(ATLAS, BUBBLE, true)
						.at(x, VfxCanvas.ground(level, x, z, c.y) + 0.12, z)
						.vel(0, 0.012, 0).drag(1.0).size(0.16 + random.nextDouble() * 0.14)
						.animate().life(14 + random.nextInt(6)));
			}
			return alive();
		}

		@Override
		protected boolean alive() {
			return age < duration;
		}

		@Override
		public void render(VfxCanvas c) {
			float t = time(c);
			float a = envelope(t, 5, duration - 15, 15);
			// Example: the scale reaches 1 at t = 3.6 ticks, since 0.4 + 3.6 / 6 = 1.
			double scale = Math.min(1.0, 0.4 + (t / 6.0)); // spreads in over the first moments
			// the same atlas cell twice: body, and a pulsing shimmer over it
			double rot = rotation + t * 0.003;
			float pulse = 0.8f + 0.2f * Mth.sin(t * 0.2f);
			c.decal(ATLAS, false, SPLAT, patch, rot, scale, 0.015, tint, 0.85f * a);
			c.decal(ATLAS, true, SPLAT, patch, rot, scale, 0.025, VENOM, 0.3f * pulse * a);
		}
	}

	/**
	 * The breath: a wedge outlining the cone, a fill that grows out during the windup, then
	 * rings rolling outward while bubbles and droplets stream from the mouth.
	 */
	private static final class Breath extends VfxEffect {
		private final int id;
		private final float length, half;
		private final int windup, duration;

		Breath(int id, float length, float half, int windup, int duration) {
			this.id = id;
			this.length = length;
			this.half = half;
			this.windup = windup;
			this.duration = duration;
		}

		@Override
		public boolean tick(ClientLevel level) {
			age++;
			Entity entity = level.getEntity(id);
			// A missing entity ends the effect outright instead of leaving it in place.
			if (entity == null) {
				return false;
			}
			// The stream runs only after the windup and stops 4 ticks before the end.
			if (age > windup && age < duration - 4) {
				RandomSource random = level.getRandom();
				Vec3 eye = entity.getEyePosition();
				int amount = ClientVfx.count(3);
				for (int i = 0; i < amount; i++) {
					float yaw = entity.getYRot() + (random.nextFloat() * 2f - 1f) * half;
					// A pitch of 10 to 20 degrees aims the spray slightly downward, because
					// positive pitch looks down. The yaw jitter spans the full cone width of plus
					// or minus half.
					Vec3 dir = Vec3.directionFromRotation(10f + random.nextFloat() * 10f, yaw);
					double speed = 0.5 + random.nextDouble() * 0.3;
					// Only the first particle each tick is a bubble; the rest are droplets.
					if (i == 0) {
						ClientVfx.spawn(new Mote(ATLAS, BUBBLE, true)
								.at(eye.x + dir.x, eye.y - 0.3, eye.z + dir.z)
								.vel(dir.x * speed, dir.y * speed, dir.z * speed).drag(0.9)
								.size(0.25 + random.nextDouble() * 0.15).grow(0.6).animate().life(16));
					} else {
						droplet(eye.x + dir.x, eye.y - 0.3, eye.z + dir.z, dir.x * speed,
								dir.y * speed, dir.z * speed, random);
					}
				}
			}
			return alive();
		}

		@Override
		protected boolean alive() {
			return age < duration;
		}

		@Override
		public void render(VfxCanvas c) {
			Entity entity = c.level.getEntity(id);
			if (entity == null) {
				return;
			}
			float t = time(c);
			Vec3 pos = VfxCanvas.pos(entity, c.partial);
			float yaw = Mth.rotLerp(c.partial, entity.yRotO, entity.getYRot());
			// Adding 90 degrees turns Minecraft yaw (0 faces +Z) into an angle whose cosine is the
			// x offset and whose sine is the z offset, the convention used for x/z offsets
			// throughout this file. Subtracting half centres the sweep on the facing.
			double start = Math.toRadians(yaw + 90f - half);
			double sweep = Math.toRadians(half * 2f);
			float a = envelope(t, 4, duration - 6f, 6);
			// the outer edge of the cone
			c.strip(ATLAS, true, SCALES, VENOM, 0.85f * a)
					.arc(pos.x, pos.y, pos.z, length - 0.55, length, start, sweep, true);
			if (t < windup) {
				// windup: the fill grows out to the edge
				float p = t / windup;
				c.strip(ATLAS, true, WAVE, VENOM, 0.35f * a).density(6.0).lift(0.01)
						.arc(pos.x, pos.y, pos.z, 0.6, 0.6 + (length - 0.6) * p, start, sweep, true);
				return;
			}
			c.strip(ATLAS, true, WAVE, VENOM, 0.3f * a).density(6.0).lift(0.01).scroll(-t * 2.0)
					.arc(pos.x, pos.y, pos.z, 0.6, length, start, sweep, true);
			// rings rolling out from the mouth and sinking as they go
			double mouth = entity.getEyeHeight() - 0.4;
			for (int k = 0; k < 4; k++) {
				// Four rings run a quarter cycle apart. Each one travels from radius 0.8 out to
				// length in 1/0.09, about 11 ticks, sinking 0.6 and fading as it goes.
				float phase = ((t - windup) * 0.09f + k / 4f) % 1f;
				double r = 0.8 + phase * (length - 0.8);
				c.strip(ATLAS, true, WAVE, VENOM, 0.6f * a * (1f - phase)).scroll(t * 3.0)
						.arc(pos.x, pos.y + mouth - phase * 0.6, pos.z, Math.max(0, r - 0.8), r,
								start, sweep, false);
			}
		}
	}

	/** The slam crater: a scorched patch with an ember glow and a short rising wall of light. */
	private static final class Crater extends VfxEffect {
		private static final int LIFE = 44;
		private final VfxCanvas.Patch patch;
		private final float radius;
		private final double rotation;
		private final int tint;

		Crater(ClientLevel level, Vec3 c, float radius) {
			this.patch = VfxCanvas.patch(level, c, radius * 1.7);
			this.radius = radius;
			this.rotation = level.getRandom().nextDouble() * Mth.TWO_PI;
			this.tint = VfxCanvas.lit(level, c, 0x3A2817);
		}

		@Override
		protected boolean alive() {
			return age < LIFE;
		}

		@Override
		public void render(VfxCanvas c) {
			float t = time(c);
			double scale = 0.3 + 0.7 * ease(t / 5f);
			Vec3 o = patch.center;
			c.decal(ATLAS, false, CRACK, patch, rotation, scale, 0.02, tint,
					0.9f * envelope(t, 1, 26, 18));
			// The ember glow fades linearly to zero at LIFE.
			c.decal(ATLAS, true, CRACK, patch, rotation, scale, 0.03, EMBER, 0.7f * (1 - t / LIFE));
			// For the first 9 ticks a wall rises, its radius going from 0.5 to 1.5 times the
			// radius while its height drops from 1.8 to 0.2.
			if (t < 9) {
				float k = t / 9f;
				c.strip(ATLAS, true, WAVE, EMBER, 0.8f * (1 - k))
						.wall(o.x, o.y, o.z, radius * (0.5 + k), 1.6 * (1 - k) + 0.2, 0,
								Mth.TWO_PI, true);
			}
		}
	}

	/** A ring of earth rolling outward after {@code delay} ticks, throwing clods as it goes. */
	private static final class Mound extends VfxEffect {
		private final Vec3 c;
		private final float speed;
		private final float max;
		private final int delay;
		private final int tint;

		Mound(ClientLevel level, Vec3 c, float speed, float max, int delay) {
			this.c = c;
			this.speed = speed;
			this.max = max;
			this.delay = delay;
			this.tint = VfxCanvas.lit(level, c, EARTH);
		}

		@Override
		public boolean tick(ClientLevel level) {
			age++;
			int active = age - delay;
			// Clods are thrown only after the delay, on every other tick, at the ring's current
			// radius.
			if (active > 0 && active % 2 == 0) {
				RandomSource random = level.getRandom();
				double r = active * speed;
				int amount = ClientVfx.count(2);
				for (int i = 0; i < amount; i++) {
					double angle = random.nextDouble() * Mth.TWO_PI;
					double x = c.x + Math.cos(angle) * r;
					double z = c.z + Math.sin(angle) * r;
					clod(x, VfxCanvas.ground(level, x, z, c.y) + 0.4, z, Math.cos(angle) * 0.1,
							0.22 + random.nextDouble() * 0.12, Math.sin(angle) * 0.1, random);
				}
			}
			return alive();
		}

		@Override
		protected boolean alive() {
			// The mound ends once the ring is 1 past max. Example: speed 0.5 and max 8 end it 18
			// ticks after the delay.
			return (age - delay) * speed < max + 1f;
		}

		@Override
		public void render(VfxCanvas c) {
			float active = time(c) - delay;
			if (active <= 0) {
				return;
			}
			double r = active * speed;
			// lower and fainter the further the ring has travelled
			float f = Mth.clamp(1f - (float) (r / (max + 1f)), 0, 1);
			float a = 0.35f + 0.65f * f;
			double h = 0.5 + 0.6 * f;
			// h stays between 0.5 and 1.1, so density 16 / h ranges from about 14.5 to 32 and the
			// divisor is never zero.
			c.strip(ATLAS, false, WAVE, tint, 0.95f * a).density(16.0 / h).scroll(r * 6.0)
					.wall(this.c.x, this.c.y, this.c.z, r, h, 0, Mth.TWO_PI, true);
			c.strip(ATLAS, true, WAVE, EMBER, 0.3f * a).density(16.0 / h).scroll(r * 6.0)
					.wall(this.c.x, this.c.y, this.c.z, r + 0.03, h, 0, Mth.TWO_PI, true);
		}
	}

	/** The tail sweep: a scale-green arc that swings once around the centre from {@code yaw}. */
	private static final class Lash extends VfxEffect {
		private static final int LIFE = 11;
		private final Vec3 c;
		private final float radius;
		private final double start;

		Lash(Vec3 c, float radius, float yaw) {
			this.c = c;
			this.radius = radius;
			this.start = Math.toRadians(yaw);
		}

		@Override
		protected boolean alive() {
			return age < LIFE;
		}

		@Override
		public void render(VfxCanvas c) {
			float t = time(c);
			float reveal = ease(t / 4f);
			// The sweep is revealed over the first 4 ticks and then fades linearly over the
			// remaining 7, ending together with LIFE at 11.
			float a = 1f - Mth.clamp((t - 4f) / 7f, 0, 1);
			double sweep = Mth.TWO_PI * reveal;
			// only a trailing section behind the head of the sweep is drawn
			double tail = Math.min(sweep, 2.6);
			double head = start + sweep;
			c.strip(ATLAS, true, SCALES, SCALE, 0.9f * a).fade(0f, 1f)
					.arc(this.c.x, this.c.y + 0.6, this.c.z, radius * 0.35, radius, head - tail,
							tail, false);
			c.strip(ATLAS, true, CHEVRON, 0xFFFFFF, 0.65f * a).fade(0f, 1f)
					.arc(this.c.x, this.c.y + 0.62, this.c.z, radius - 0.4, radius, head - tail,
							tail, false);
			c.strip(ATLAS, true, SCALES, SCALE, 0.4f * a).fade(0f, 1f)
					.arc(this.c.x, this.c.y + 0.25, this.c.z, radius * 0.5, radius * 0.95,
							head - tail * 0.8, tail * 0.8, false);
		}
	}

	/** The burrow trail: a churning earth ring around the entity, leaving scars and clods. */
	private static final class Burrow extends VfxEffect {
		private final int id;
		private boolean active = true;

		Burrow(int id) {
			this.id = id;
		}

		@Override
		public boolean tick(ClientLevel level) {
			age++;
			Entity entity = level.getEntity(id);
			if (entity == null || !active) {
				return false;
			}
			double gy = VfxCanvas.ground(level, entity.getX(), entity.getZ(), entity.getY());
			Vec3 at = new Vec3(entity.getX(), gy - 0.04, entity.getZ());
			// A scar is left every 3 ticks. With Scar's 34-tick life, about 11 are visible at
			// once.
			if (age % 3 == 0) {
				ClientVfx.add(new Scar(level, at));
			}
			if (age % 2 == 0) {
				RandomSource random = level.getRandom();
				double angle = random.nextDouble() * Mth.TWO_PI;
				clod(at.x + Math.cos(angle) * 0.6, gy + 0.2, at.z + Math.sin(angle) * 0.6,
						Math.cos(angle) * 0.06, 0.3 + random.nextDouble() * 0.15,
						Math.sin(angle) * 0.06, random);
			}
			// This returns its own cap instead of alive(). Even while active, a burrow stops after
			// 200 ticks unless an event resets age; it stops immediately once active is cleared.
			return age < 200;
		}

		@Override
		protected boolean alive() {
			return active;
		}

		@Override
		public void render(VfxCanvas c) {
			Entity entity = c.level.getEntity(id);
			if (entity == null) {
				return;
			}
			float t = time(c);
			Vec3 pos = VfxCanvas.pos(entity, c.partial);
			c.strip(ATLAS, false, WAVE, VfxCanvas.lit(c.level, pos, EARTH), 0.95f).density(28.0)
					.scroll(t * 5.0).wall(pos.x, pos.y, pos.z, 1.0, 0.55, 0, Mth.TWO_PI, true);
			c.strip(ATLAS, true, SCALES, SCALE, 0.5f).scroll(t * 2.0)
					.arc(pos.x, pos.y, pos.z, 1.0, 1.5, 0, Mth.TWO_PI, true);
		}
	}

	/** A fading scorch mark left behind by {@link Burrow}. */
	private static final class Scar extends VfxEffect {
		private static final int LIFE = 34;
		private final VfxCanvas.Patch patch;
		private final double rotation;
		private final int tint;

		Scar(ClientLevel level, Vec3 c) {
			this.patch = VfxCanvas.patch(level, c, 1.5);
			this.rotation = level.getRandom().nextDouble() * Mth.TWO_PI;
			this.tint = VfxCanvas.lit(level, c, 0x3A2817);
		}

		@Override
		protected boolean alive() {
			return age < LIFE;
		}

		@Override
		public void render(VfxCanvas c) {
			float t = time(c);
			c.decal(ATLAS, false, CRACK, patch, rotation, 0.6 + 0.4 * ease(t / 4f), 0.015, tint,
					0.85f * envelope(t, 2, 14, 20));
		}
	}

	/**
	 * An eruption from the ground: a scorch patch, and for the big one a venom swirl plus an
	 * expanding wall of earth and a scale-green ring.
	 */
	private static final class Eruption extends VfxEffect {
		private final VfxCanvas.Patch patch;
		private final float radius;
		private final boolean big;
		private final double rotation;
		private final int tint;

		Eruption(ClientLevel level, Vec3 c, float radius, boolean big) {
			this.patch = VfxCanvas.patch(level, c, radius * 1.5);
			this.radius = radius;
			this.big = big;
			this.rotation = level.getRandom().nextDouble() * Mth.TWO_PI;
			this.tint = VfxCanvas.lit(level, c, 0x3A2817);
		}

		@Override
		protected boolean alive() {
			return age < 40;
		}

		@Override
		public void render(VfxCanvas c) {
			float t = time(c);
			Vec3 o = patch.center;
			c.decal(ATLAS, false, CRACK, patch, rotation, 0.4 + 0.6 * ease(t / 4f), 0.02, tint,
					0.9f * envelope(t, 1, 24, 16));
			if (!big) {
				return;
			}
			float k = Mth.clamp(t / 12f, 0, 1);
			c.decal(ATLAS, true, SPIRAL, patch, -t * 0.15, 0.3 + 0.8 * ease(k), 0.04, VENOM,
					0.85f * (1 - t / 40f));
			if (t < 10) {
				float f = t / 10f;
				c.strip(ATLAS, false, WAVE, VfxCanvas.lit(c.level, o, EARTH), 0.95f * (1 - f))
						.density(10.0)
						.wall(o.x, o.y, o.z, radius * (0.4 + f * 0.9), 2.0 * (1 - f) + 0.2, 0,
								Mth.TWO_PI, true);
				c.strip(ATLAS, true, SCALES, SCALE, 0.8f * (1 - f)).lift(0.03)
						.arc(o.x, o.y, o.z, radius * (0.4 + f), radius * (0.4 + f) + 0.7, 0,
								Mth.TWO_PI, true);
			}
		}
	}

	/** The hiss: a red glow on the ground and three staggered shockwave walls rolling outward. */
	private static final class Hiss extends VfxEffect {
		private static final int LIFE = 26;
		private final Vec3 c;
		private final float radius;
		private final VfxCanvas.Patch patch;

		Hiss(ClientLevel level, Vec3 c, float radius) {
			this.c = c;
			this.radius = radius;
			this.patch = VfxCanvas.patch(level, c, 4.0);
		}

		@Override
		protected boolean alive() {
			return age < LIFE;
		}

		@Override
		public void render(VfxCanvas c) {
			float t = time(c);
			c.decal(ATLAS, true, EYE, patch, 0.0, 0.6 + 0.4 * ease(t / 3f), 0.04, RAGE,
					0.85f * (1 - t / LIFE));
			for (int k = 0; k < 3; k++) {
				// The walls start 3 ticks apart and expand 1.25 blocks per tick; each is drawn
				// only while its radius is between 0.2 and radius + 1. Example: with radius 6, the
				// first wall leaves at t 5.6.
				double r = (t - k * 3f) * 1.25;
				if (r <= 0.2 || r > radius + 1.0) {
					continue;
				}
				float f = 1f - (float) (r / (radius + 1.0));
				c.strip(ATLAS, true, WAVE, RAGE, 0.75f * f).density(14.0).scroll(t * 4.0)
						.wall(this.c.x, this.c.y, this.c.z, r, 1.7 * f + 0.3, 0, Mth.TWO_PI, true);
				c.strip(ATLAS, true, SCALES, 0xFFFFFF, 0.55f * f).lift(0.02)
						.arc(this.c.x, this.c.y, this.c.z, Math.max(0, r - 0.45), r, k * 0.7,
								Mth.TWO_PI, true);
			}
		}
	}

	/**
	 * The enrage sigil: a spinning mark at the boss's feet plus rage wisps rising around it.
	 * A new event for the same entity extends it; it ends once its time runs out.
	 */
	private static final class Aura extends VfxEffect {
		private final int id;
		private int left;

		Aura(int id, int left) {
			this.id = id;
			this.left = left;
		}

		@Override
		public boolean tick(ClientLevel level) {
			age++;
			left--;
			Entity entity = level.getEntity(id);
			// A dead or missing boss ends the sigil, whatever time is left.
			if (entity == null || !entity.isAlive()) {
				return false;
			}
			if (age % 5 == 0) {
				RandomSource random = level.getRandom();
				double angle = random.nextDouble() * Mth.TWO_PI;
				ClientVfx.spawn(new Mote(ATLAS, DROP, true)
						.at(entity.getX() + Math.cos(angle) * 1.4, entity.getY() + 0.2,
								entity.getZ() + Math.sin(angle) * 1.4)
						.vel(0, 0.06, 0).gravity(-0.004).drag(0.97).size(0.13)
						.frame(random.nextInt(4)).color(RAGE).life(22));
			}
			return left > 0;
		}

		@Override
		protected boolean alive() {
			return left > 0;
		}

		@Override
		public void render(VfxCanvas c) {
			Entity entity = c.level.getEntity(id);
			if (entity == null) {
				return;
			}
			float t = time(c);
			// The sigil fades in over the first 8 ticks and fades out over the last 20 ticks of
			// left.
			float a = Mth.clamp(left / 20f, 0, 1) * Mth.clamp(t / 8f, 0, 1);
			Vec3 pos = VfxCanvas.pos(entity, c.partial);
			double gy = VfxCanvas.ground(c.level, pos.x, pos.z, pos.y) + 0.02;
			c.flatDecal(ATLAS, true, SPIRAL, pos.x, gy, pos.z, 2.8, t * 0.08, RAGE, 0.5f * a);
			c.flatDecal(ATLAS, true, SPIRAL, pos.x, gy + 0.01, pos.z, 1.9, -t * 0.12, EMBER,
					0.3f * a);
		}
	}

	/**
	 * The jaw bite: a venom wedge marking the bite zone, and a pair of ivory jaw arcs in front
	 * of the head that open and snap shut once per interval.
	 */
	private static final class Bite extends VfxEffect {
		private static final double JAW = 1.5; // outer arc radius
		private static final double TEETH = 0.55;

		private final int id;
		private final float reach, half;
		private final int windup, interval, snaps;

		Bite(int id, float reach, float half, int windup, int interval, int snaps) {
			this.id = id;
			this.reach = reach;
			this.half = half;
			this.windup = windup;
			this.interval = interval;
			this.snaps = snaps;
		}

		/** The mouth: half the reach plus {@code push} ahead of the entity, one block up. */
		private Vec3 mouth(Entity entity, float partial, double push) {
			Vec3 pos = VfxCanvas.pos(entity, partial);
			float yaw = Mth.rotLerp(partial, entity.yRotO, entity.getYRot());
			Vec3 forward = Vec3.directionFromRotation(0, yaw);
			return pos.add(forward.scale(reach * 0.5 + push)).add(0, 1.0, 0);
		}

		@Override
		public boolean tick(ClientLevel level) {
			age++;
			Entity entity = level.getEntity(id);
			if (entity == null) {
				return false;
			}
			for (int s = 0; s < snaps; s++) {
				if (age == windup + s * interval) { // the snap frame: tooth spray
					RandomSource random = level.getRandom();
					// A partial of 1 uses the entity's current position, since this runs in tick
					// rather than between frames.
					Vec3 m = mouth(entity, 1f, 0.6);
					for (int i = 0; i < 3; i++) {
						ClientVfx.spawn(new Mote(ATLAS, FANG, true)
								.at(m.x + (random.nextDouble() - 0.5) * 1.2,
										m.y + (random.nextDouble() - 0.5) * 0.8,
										m.z + (random.nextDouble() - 0.5) * 1.2)
								.size(0.35 + random.nextDouble() * 0.2)
								.color(IVORY).animate().life(8));
					}
					int drops = ClientVfx.count(8);
					for (int i = 0; i < drops; i++) {
						double angle = random.nextDouble() * Mth.TWO_PI;
						droplet(m.x, m.y, m.z, Math.cos(angle) * 0.15, 0.1 + random.nextDouble() * 0.2,
								Math.sin(angle) * 0.15, random);
					}
				}
			}
			return alive();
		}

		@Override
		protected boolean alive() {
			// The effect outlives the last snap by 8 ticks, which covers the jaws' 3-tick fade
			// after they shut. Example: windup 20, interval 12 and snaps 3 put the snaps at ages
			// 20, 32 and 44, and the effect ends at age 52.
			return age < windup + (snaps - 1) * interval + 8;
		}

		@Override
		public void render(VfxCanvas c) {
			Entity entity = c.level.getEntity(id);
			if (entity == null) {
				return;
			}
			float t = time(c);
			Vec3 pos = VfxCanvas.pos(entity, c.partial);
			float yaw = Mth.rotLerp(c.partial, entity.yRotO, entity.getYRot());
			float warn = envelope(t, 3, windup + (snaps - 1) * interval, 4);
			// Same conversion as the breath cone: the wedge is centred on the interpolated facing.
			double start = Math.toRadians(yaw + 90f - half);
			double sweep = Math.toRadians(half * 2f);

			// the bite zone: scrolling venom fill and a solid outer edge
			c.strip(ATLAS, true, CHEVRON, VENOM, 0.45f * warn).scroll(-t * 3.0)
					.arc(pos.x, pos.y, pos.z, 0.6, reach, start, sweep, true);
			c.strip(ATLAS, true, SCALES, VENOM, 0.8f * warn)
					.arc(pos.x, pos.y, pos.z, reach - 0.45, reach, start, sweep, true);

			// the jaws, snapping once per interval
			Vec3 forward = Vec3.directionFromRotation(0, yaw);
			// This is the horizontal vector perpendicular to forward. The jaws open in the
			// vertical plane spanned by it and the up axis.
			Vec3 side = new Vec3(-forward.z, 0, forward.x);
			for (int s = 0; s < snaps; s++) {
				// Each jaw animation starts 7 ticks before its snap tick. Phase 7 therefore lands
				// on the same tick where tick() sprays teeth, and phases 0 to 10 cover opening,
				// holding, shutting and a 3-tick fade.
				float phase = t - (windup + s * interval - 7);
				if (phase < 0 || phase > 10) {
					continue;
				}
				// open over 5 ticks, hold, snap shut, then stay closed while fading out
				float open;
				if (phase < 5) {
					open = phase / 5f;
				} else if (phase < 6) {
					open = 1f;
				} else if (phase < 7) {
					open = 1f - (phase - 6f);
				} else {
					open = 0f;
				}
				float alpha = phase < 7 ? Math.min(1f, phase / 2f)
						: 1f - (phase - 7f) / 3f;
				// A shut jaw is pushed 0.6 further ahead. That is the same offset tick() uses for
				// the tooth spray, so the spray appears where the jaws meet.
				Vec3 m = mouth(entity, c.partial, (1 - open) * 0.6);
				jaw(c, m, side, open, 0, alpha);
				jaw(c, m, side, open, Math.PI, alpha);
			}
		}

		/**
		 * One jaw: an ivory band with a scale-green overlay between an outer and an inner arc
		 * around the mouth. {@code from} picks the upper (0) or lower (pi) jaw.
		 */
		private void jaw(VfxCanvas c, Vec3 m, Vec3 side, float open, double from,
		                 float alpha) {
			int steps = 12;
			Vec3[] outer = new Vec3[steps + 1];
			Vec3[] inner = new Vec3[steps + 1];
			double lift = 0.05;
			// The lower jaw (from = pi) is dropped 0.05 and the upper one raised 0.05, which
			// leaves a 0.1 gap between them when both are shut.
			if (from > 0) {
				lift = -0.05;
			}
			for (int i = 0; i <= steps; i++) {
				double theta = from + Math.PI * i / steps;
				double cos = Math.cos(theta);
				// When shut, the vertical extent shrinks to 15% rather than to zero, so a closed
				// jaw still draws as a thin band.
				double sin = Math.sin(theta) * (0.15 + 0.85 * open);
				outer[i] = m.add(side.scale(JAW * cos)).add(0, JAW * sin + lift, 0);
				inner[i] = m.add(side.scale(0.95 * cos)).add(0, 0.95 * sin + lift, 0);
			}
			c.strip(ATLAS, true, FANG, IVORY, 0.95f * alpha).band(outer, inner);
			c.strip(ATLAS, true, SCALES, SCALE, 0.5f * alpha).density(40).band(outer, inner);
		}
	}
}
