/*
 * Turns boss signals, each an int code plus a CompoundTag of parameters, into client-side visuals.
 * handle switches on the code, reads that case's fields from the tag and either registers a
 * VfxEffect subclass with ClientVfx or spawns short-lived Motes through the rock, rocks, dust,
 * dusts, spore and spark helpers. Each effect counts its age in ticks. alive() compares that age
 * against the effect's own limit to decide when it ends, and render draws it each frame from the
 * interpolated time(canvas). Effects tied to an entity look it up by id on every tick and render;
 * they end or skip drawing when it is absent. AURA is the one case that looks at effects already
 * running: it lengthens a matching Aura instead of adding a second one.
 */
package com.gartavia.client.vfx;

import com.gartavia.minoshroom.MinoFx;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Client-side effects for the Mino boss signals: ground cracks, charge warnings and tracks,
 * stomps and shockwaves, falling rubble, spore clouds and caps, snares and vines, stun stars,
 * the axe charge, whirlwind and cleave, and the rage aura. All art comes from the
 * {@link VfxAtlas#MINO} sheet.
 */
public final class MinoVfx {
    private MinoVfx() {
    }

    /**
     * Every field is read with getFloatOr or getIntOr and a zero default, so a missing key gives 0
     * rather than an error. Several constructors raise a zero duration to 1 so later time/duration
     * divisions stay finite. Signal codes without a case fall through to the empty default and
     * draw nothing. The level's RandomSource is fetched once and shared by the inline loops below.
     */
    static void handle(ClientLevel level, int signal, CompoundTag tag) {
        RandomSource random = level.getRandom();
        switch (signal) {
            // The warning ring is centered at "c", with radius "r", duration "d" and the ring
            // color taken straight from the tag.
            case MinoFx.WARN -> ClientVfx.add(new Warn(level,
                ClientVfx.vec(tag, "c"), tag.getFloatOr("r", 0.0F), tag.getIntOr("d", 0), tag.getIntOr("color", 0)));
            case MinoFx.TRACK -> ClientVfx.add(new Track(ClientVfx.vec(tag, "a"),
                ClientVfx.vec(tag, "b"), tag.getFloatOr("w", 0.0F), tag.getIntOr("d", 0), tag.getIntOr("style", 0)));
            // The crack decal is 1.3 times the signalled radius and lasts 30 ticks; r = 2 gives a
            // decal radius of 2.6. The rock and dust counts pass through ClientVfx.count before
            // use.
            case MinoFx.CRACK -> {
                Vec3 c = ClientVfx.vec(tag, "c");
                float r = tag.getFloatOr("r", 0.0F);
                ClientVfx.add(new Crack(level, c, r * 1.3F, 30));
                rocks(level, c, r, ClientVfx.count(4), 0.45);
                dusts(level, c, r, ClientVfx.count(3));
            }
            // The heavier impact uses a 1.6x decal for 50 ticks plus a Slam burst. The rock count
            // grows with the radius: r = 3 gives 6 + 6 = 12 before ClientVfx.count is applied.
            case MinoFx.SLAM -> {
                Vec3 c = ClientVfx.vec(tag, "c");
                float r = tag.getFloatOr("r", 0.0F);
                ClientVfx.add(new Crack(level, c, r * 1.6F, 50));
                ClientVfx.add(new Slam(level, c, r));
                rocks(level, c, r, ClientVfx.count(6 + (int) (r * 2.0F)), 0.7);
                // The puff count also scales with radius: 10 + 2r, so r = 3 gives 16 before the
                // count is applied.
                int puffs = ClientVfx.count(10 + (int) (r * 2.0F));
                for (int i = 0; i < puffs; i++) {
                    // Angles are spaced evenly around the circle, with up to 0.3 rad of jitter
                    // each. The puffs start on a ring at half the radius and move outward at 0.2
                    // to 0.32 per tick.
                    double angle = i * Mth.TWO_PI / puffs + random.nextDouble() * 0.3;
                    double speed = 0.2 + random.nextDouble() * 0.12;
                    dust(c.x + Math.cos(angle) * r * 0.5, c.y + 0.3, c.z + Math.sin(angle) * r * 0.5,
                        Math.cos(angle) * speed, 0.02, Math.sin(angle) * speed, 0.55, random);
                }
            }
            case MinoFx.DUST -> {
                Vec3 c = ClientVfx.vec(tag, "c");
                float r = tag.getFloatOr("r", 0.0F);
                dusts(level, c, r, ClientVfx.count(3));
                // Exactly one rock is passed here, and it does not go through ClientVfx.count.
                rocks(level, c, r, 1, 0.3);
            }
            // The fuse is the "d" value, and the rock lands when the Rubble's age reaches it.
            case MinoFx.RUBBLE -> ClientVfx.add(new Rubble(level, ClientVfx.vec(tag, "c"),
                tag.getFloatOr("r", 0.0F), tag.getIntOr("d", 0)));
            // Besides the lasting SporeCloud, a one-off burst of spores is thrown from 0.8 above
            // the center in random horizontal directions, each with a small random upward speed.
            case MinoFx.CLOUD -> {
                Vec3 c = ClientVfx.vec(tag, "c");
                float r = tag.getFloatOr("r", 0.0F);
                ClientVfx.add(new SporeCloud(level, c, r, tag.getIntOr("d", 0)));
                int puffs = ClientVfx.count(10);
                for (int i = 0; i < puffs; i++) {
                    double angle = random.nextDouble() * Mth.TWO_PI;
                    double speed = 0.1 + random.nextDouble() * 0.12;
                    spore(c.x, c.y + 0.8, c.z, Math.cos(angle) * speed, 0.05 + random.nextDouble() * 0.08,
                        Math.sin(angle) * speed, 0.45, random);
                }
            }
            // "id" is an entity id. The cap is drawn "h" above that entity and scaled by "s".
            case MinoFx.SPORE_CAP -> ClientVfx.add(new SporeCap(tag.getIntOr("id", 0),
                tag.getFloatOr("h", 0.0F), tag.getFloatOr("s", 0.0F), tag.getIntOr("d", 0)));
            // The whirl keeps windup, total duration "d" and the pulse period apart so that render
            // can time the damage rings.
            case MinoFx.WHIRL -> ClientVfx.add(new Whirl(tag.getIntOr("id", 0),
                tag.getFloatOr("r", 0.0F), tag.getIntOr("windup", 0), tag.getIntOr("d", 0), tag.getIntOr("pulse", 0)));
            case MinoFx.SNARE -> ClientVfx.add(new Snare(level, ClientVfx.vec(tag, "c"),
                tag.getFloatOr("r", 0.0F), tag.getIntOr("d", 0)));
            case MinoFx.ROOT -> ClientVfx.add(new Root(tag.getIntOr("id", 0), tag.getIntOr("d", 0)));
            case MinoFx.SPROUT -> ClientVfx.add(new Sprout(level, ClientVfx.vec(tag, "c"),
                tag.getFloatOr("r", 0.0F)));
            case MinoFx.STUN -> ClientVfx.add(new Stun(tag.getIntOr("id", 0),
                tag.getFloatOr("h", 0.0F), tag.getIntOr("d", 0)));
            case MinoFx.AXE_CHARGE -> ClientVfx.add(new AxeCharge(tag.getIntOr("id", 0),
                tag.getFloatOr("h", 0.0F), tag.getIntOr("d", 0)));
            // "speed" is radius gained per tick, "max" is the radius at which the wave is done,
            // "th" is the ring thickness and "delay" is the number of ticks before it starts.
            case MinoFx.STOMP_WAVE -> ClientVfx.add(new StompWave(level, ClientVfx.vec(tag, "c"),
                tag.getFloatOr("speed", 0.0F), tag.getFloatOr("max", 0.0F), tag.getFloatOr("th", 0.0F),
                tag.getIntOr("delay", 0), tag.getIntOr("color", 0)));
            // The scan does not break, so each Aura already present for this id is extended.
            // Duplicates would all be updated together.
            case MinoFx.AURA -> {
                int id = tag.getIntOr("id", 0);
                boolean renewed = false;
                for (VfxEffect effect : ClientVfx.effects()) {
                    if (effect instanceof Aura aura && aura.id == id) {
                        // The remaining time is only ever raised. With left 5 and d 40 it becomes
                        // 40; with left 60 and d 40 it stays 60.
                        aura.left = Math.max(aura.left, tag.getIntOr("d", 0));
                        renewed = true;
                    }
                }
                // A new Aura is created only when no running one matched the id.
                if (!renewed) {
                    ClientVfx.add(new Aura(id, tag.getIntOr("d", 0)));
                }
            }
            case MinoFx.CLEAVE -> ClientVfx.add(new Cleave(tag.getIntOr("id", 0),
                tag.getFloatOr("reach", 0.0F), tag.getFloatOr("half", 0.0F), tag.getIntOr("windup", 0),
                tag.getIntOr("style", 0)));
            // Unknown signal codes are ignored.
            default -> {
            }
        }
    }

    /**
     * Effect colors.
     */
    private static final int EARTH = 0xD9A55B;
    private static final int SAND = 0xE6D2AC;
    private static final int CRACK_DARK = 0x2A2018;
    private static final int DANGER = 0xFF4A3A;
    private static final int WARNING = 0xFFB03A;
    private static final int RAGE = 0xFF3355;
    private static final int SPORE_RED = 0xE0503C;
    private static final int MYCELIUM = 0xB58CE6;
    private static final int AXE = 0x9FF4FF;
    /**
     * Every effect in this class draws from this one atlas.
     */
    private static final VfxAtlas ATLAS = VfxAtlas.MINO;

    /**
     * Frame indices for strip textures. The numbering restarts in each of the three groups, so the
     * same number means different art depending on whether it reaches a strip, a decal or a
     * sprite/Mote call.
     */
    private static final int FRACTURE = 0;
    private static final int DUST_CREST = 1;
    private static final int HOOF = 2;
    private static final int TENDRIL = 3;
    private static final int CRESCENT = 4;
    /**
     * Frame indices for decal and flatDecal calls.
     */
    private static final int STAR_CRACK = 0;
    private static final int CAP = 1;
    private static final int WEB = 2;
    private static final int MAZE = 3;
    /**
     * Frame indices for sprites, flatSprites and Motes.
     */
    private static final int DUST = 0;
    private static final int SPORE = 1;
    private static final int ROCK = 2;
    private static final int IMPACT = 3;
    private static final int DIZZY = 4;
    private static final int SPARK = 5;

    /**
     * A tumbling rock chunk that falls and collides with the ground.
     */
    private static void rock(double x, double y, double z, double vx, double vy, double vz,
                             double size, RandomSource random) {
        // Rocks get a positive gravity of 0.06, against the small negative value on dust and
        // spores, and a light drag of 0.98. Each picks one of four frames, gets a random start
        // angle and a spin rate within ±0.25, collides with blocks and lives 34 to 49 ticks.
        ClientVfx.spawn(new Mote(ATLAS, ROCK, false)
            .at(x, y, z).vel(vx, vy, vz).gravity(0.06).drag(0.98).size(size)
            .frame(random.nextInt(4)).spin(random.nextDouble() * Mth.TWO_PI, (random.nextDouble() - 0.5) * 0.5)
            .collide().life(34 + random.nextInt(16)));
    }

    /**
     * Scatters rocks over the ground within the radius, thrown outward and up.
     */
    private static void rocks(ClientLevel level, Vec3 c, double radius, int count, double up) {
        // Distance is uniform in the radius, not in area, so rocks cluster toward the center;
        // SporeCloud uses a square root to avoid that. Each rock starts 0.2 above the ground
        // height VfxCanvas.ground reports at its x and z, with c.y as the reference height. It
        // moves outward at 0.05 to 0.2 and upward at up × 0.6 to 1.2: up = 0.45 gives 0.27 to
        // 0.54. Size is 0.14 to 0.28.
        RandomSource random = level.getRandom();
        for (int i = 0; i < count; i++) {
            double angle = random.nextDouble() * Mth.TWO_PI;
            double dist = random.nextDouble() * radius;
            double x = c.x + Math.cos(angle) * dist;
            double z = c.z + Math.sin(angle) * dist;
            double out = 0.05 + random.nextDouble() * 0.15;
            rock(x, VfxCanvas.ground(level, x, z, c.y) + 0.2, z,
                Math.cos(angle) * out, up * (0.6 + random.nextDouble() * 0.6), Math.sin(angle) * out,
                0.14 + random.nextDouble() * 0.14, random);
        }
    }

    /**
     * A drifting, growing dust puff.
     */
    private static void dust(double x, double y, double z, double vx, double vy, double vz,
                             double size, RandomSource random) {
        // A slight negative gravity lets the puff rise, and the strong drag of 0.9 stops its
        // spread quickly. Size is scaled by 0.8 to 1.2 and then grows. There is a random start
        // angle but no spin rate, and life is 18 to 25 ticks.
        ClientVfx.spawn(new Mote(ATLAS, DUST, false)
            .at(x, y, z).vel(vx, vy, vz).gravity(-0.002).drag(0.9)
            .size(size * (0.8 + random.nextDouble() * 0.4)).grow(0.7)
            .spin(random.nextDouble() * Mth.TWO_PI, 0.0).animate()
            .life(18 + random.nextInt(8)));
    }

    /**
     * Puffs start on a ring at half the radius, 0.25 above the center height. Each moves straight
     * outward at 0.08 with a small lift and has base size 0.45.
     */
    private static void dusts(ClientLevel level, Vec3 c, double radius, int count) {
        RandomSource random = level.getRandom();
        for (int i = 0; i < count; i++) {
            double angle = random.nextDouble() * Mth.TWO_PI;
            dust(c.x + Math.cos(angle) * radius * 0.5, c.y + 0.25, c.z + Math.sin(angle) * radius * 0.5,
                Math.cos(angle) * 0.08, 0.04, Math.sin(angle) * 0.08, 0.45, random);
        }
    }

    /**
     * One drifting spore mote.
     */
    private static void spore(double x, double y, double z, double vx, double vy, double vz,
                              double size, RandomSource random) {
        // Spores keep their speed longer than dust (drag 0.92 against 0.9), grow less, turn slowly
        // within ±0.05 per tick and live 22 to 31 ticks.
        ClientVfx.spawn(new Mote(ATLAS, SPORE, false)
            .at(x, y, z).vel(vx, vy, vz).gravity(-0.002).drag(0.92)
            .size(size * (0.8 + random.nextDouble() * 0.4)).grow(0.5)
            .spin(random.nextDouble() * Mth.TWO_PI, (random.nextDouble() - 0.5) * 0.1)
            .animate().life(22 + random.nextInt(10)));
    }

    /**
     * A short-lived glowing spark, tilted along its travel direction.
     */
    private static void spark(double x, double y, double z, double vx, double vy, double vz, RandomSource random) {
        // This is the velocity's elevation angle, vertical speed over horizontal speed. For
        // example vx 0.2, vy 0.05, vz 0 gives about 0.245 rad. It is used as the start angle with
        // no spin, so the sprite stays tilted the way it first moved.
        double pitch = Math.atan2(vy, Math.sqrt(vx * vx + vz * vz));
        ClientVfx.spawn(new Mote(ATLAS, SPARK, true)
            .at(x, y, z).vel(vx, vy, vz).gravity(0.01).drag(0.9)
            .size(0.22 + random.nextDouble() * 0.12)
            .spin(pitch, 0.0)
            .color(AXE).animate().life(9 + random.nextInt(4)));
    }

    /**
     * Ground warning: a decal growing over the radius and a marching ring, with a white flash once
     * the time is up.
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
            // Clamping to 1 keeps time / duration finite for a signal without "d".
            this.duration = Math.max(1, duration);
            this.color = color;
            // The ground patch is built once, at the center and radius the signal gave.
            this.patch = VfxCanvas.patch(level, c, radius);
        }

        @Override
        protected boolean alive() {
            // The extra 6 ticks hold the white flash below. They match the last two envelope
            // arguments, which add up to the lifetime; the same rule ties envelope to alive() in
            // the other effects.
            return age < duration + 6;
        }

        @Override
        public void render(VfxCanvas canvas) {
            float time = time(canvas);
            float p = Mth.clamp(time / duration, 0.0F, 1.0F);
            float a = envelope(time, 3.0F, duration, 6.0F);
            // The maze decal eases from 0.15 to full scale as p goes 0 to 1, and its strength
            // rises from 0.35 to 0.8 before the envelope is applied.
            canvas.decal(ATLAS, true, MAZE, patch, 0.0, 0.15 + 0.85 * ease(p), 0.02, color, (0.35F + 0.45F * p) * a);
            // The scroll jumps in steps of 17 every 3 ticks instead of sliding. At time 7.5,
            // floor(2.5) = 2 gives 34.
            double march = Math.floor(time / 3.0F) * 17.0;
            canvas.strip(ATLAS, true, FRACTURE, color, 0.95F * a).scroll(march)
                .arc(c.x, c.y, c.z, Math.max(0.0, radius - 0.5), radius, 0.0, Mth.TWO_PI, true);
            // The thin white ring sits 0.01 higher and scrolls 40 units ahead of the colored one,
            // so the two patterns do not line up.
            canvas.strip(ATLAS, true, FRACTURE, 0xFFFFFF, 0.4F * a).scroll(march + 40.0).lift(0.01)
                .arc(c.x, c.y, c.z, Math.max(0.0, radius - 0.35), radius - 0.05, 0.0, Mth.TWO_PI, true);
            // After the duration, a white maze decal fades from 0.6 to 0 over the 6 extra ticks; k
            // = 0.5 at 3 ticks past.
            if (time > duration) {
                float k = (time - duration) / 6.0F;
                canvas.decal(ATLAS, true, MAZE, patch, 0.0, 1.0, 0.03, 0xFFFFFF, 0.6F * (1.0F - k));
            }
        }
    }

    /**
     * Charge track from a to b: a warning line that fills in over the duration. Style 1 draws a
     * dust band with edge lines, otherwise a dark crack spreads along the line.
     */
    private static final class Track extends VfxEffect {
        private final Vec3 a;
        private final Vec3 b;
        private final float width;
        private final int duration;
        private final int style;
        private final Vec3[] full;
        private final Vec3[] left;
        private final Vec3[] right;

        Track(Vec3 a, Vec3 b, float width, int duration, int style) {
            this.a = a;
            this.b = b;
            this.width = width;
            this.duration = Math.max(1, duration);
            this.style = style;
            // The center line and both edges are sampled once here, since a and b never change
            // afterward.
            this.full = VfxCanvas.line(a, b, 1.0);
            Vec3 direction = b.subtract(a);
            // This is the horizontal perpendicular (-dz, 0, dx). A track along +x with dx = 4
            // gives (0, 0, 4) before it is normalized and scaled to half the width.
            Vec3 side = new Vec3(-direction.z, 0.0, direction.x);
            // When a and b share x and z the perpendicular is zero length, so the x axis is used
            // to keep normalize() from receiving a zero vector.
            if (side.lengthSqr() < 1.0E-6) {
                side = new Vec3(1.0, 0.0, 0.0);
            }
            side = side.normalize().scale(width * 0.5);
            this.left = VfxCanvas.line(a.add(side), b.add(side), 1.0);
            this.right = VfxCanvas.line(a.subtract(side), b.subtract(side), 1.0);
        }

        @Override
        protected boolean alive() {
            // The 8 ticks past the duration match the envelope's fade-out.
            return age < duration + 8;
        }

        @Override
        public void render(VfxCanvas canvas) {
            float time = time(canvas);
            float p = Mth.clamp(time / duration, 0.0F, 1.0F);
            float alpha = envelope(time, 3.0F, duration, 8.0F);
            if (style == 1) {
                canvas.strip(ATLAS, true, HOOF, WARNING, 0.35F * alpha).density(20.0).path(full, width * 0.7, true);
                // The filled part is drawn only after 2% progress, so a near-zero path from a to a
                // is never passed to path().
                if (p > 0.02F) {
                    // This brighter band covers only a to the lerp point at progress p; p = 0.5
                    // ends it at the midpoint.
                    canvas.strip(ATLAS, true, HOOF, WARNING, 0.9F * alpha).density(20.0).lift(0.01).fade(1.0F, 0.5F)
                        .path(VfxCanvas.line(a, a.lerp(b, p), 1.0), width * 0.7, true);
                }
                canvas.strip(ATLAS, true, FRACTURE, WARNING, 0.7F * alpha).density(24.0).path(left, 0.35, true);
                // The right edge is offset by 50 scroll units so it does not repeat the left
                // edge's pattern.
                canvas.strip(ATLAS, true, FRACTURE, WARNING, 0.7F * alpha).density(24.0).scroll(50.0).path(right, 0.35, true);
            } else {
                // Otherwise a faint danger-colored strip covers the full track at full width.
                canvas.strip(ATLAS, true, FRACTURE, DANGER, 0.3F * alpha).density(12.0).path(full, width, true);
                if (p > 0.02F) {
                    // The traveled part runs from a to the point a fraction p along the track.
                    Vec3[] traveled = VfxCanvas.line(a, a.lerp(b, p), 1.0);
                    // The dark crack is not glowing and sits 0.01 up. Its tint is CRACK_DARK run
                    // through VfxCanvas.lit at a. A glowing danger copy then goes 0.02 up so it
                    // draws over it.
                    canvas.strip(ATLAS, false, FRACTURE, VfxCanvas.lit(canvas.level, a, CRACK_DARK),
                        0.95F * alpha).density(12.0).lift(0.01).path(traveled, width * 0.6, true);
                    canvas.strip(ATLAS, true, FRACTURE, DANGER, 0.9F * alpha).density(12.0).lift(0.02).fade(0.6F, 1.0F)
                        .path(traveled, width * 0.6, true);
                }
            }
        }
    }

    /**
     * A ground crack decal that pops in and fades, with a glowing edge that fades faster.
     */
    private static final class Crack extends VfxEffect {
        private final VfxCanvas.Patch patch;
        private final int life;
        private final double rotation;
        private final int tint;

        Crack(ClientLevel level, Vec3 c, float radius, int life) {
            this.patch = VfxCanvas.patch(level, c, radius);
            this.life = life;
            // Each crack gets its own random rotation, so overlapping cracks do not look stamped.
            this.rotation = level.getRandom().nextDouble() * Mth.TWO_PI;
            // The tint is sampled once at spawn and not per frame.
            this.tint = VfxCanvas.lit(level, c, CRACK_DARK);
        }

        @Override
        protected boolean alive() {
            return age < life;
        }

        @Override
        public void render(VfxCanvas canvas) {
            float time = time(canvas);
            // Scale starts at 0.35 of the patch and eases toward full over time / 3, so the pop
            // happens in the first ticks.
            double scale = 0.35 + 0.65 * ease(time / 3.0F);
            canvas.decal(ATLAS, false, STAR_CRACK, patch, rotation, scale, 0.02, tint,
                0.9F * envelope(time, 1.0F, life * 0.55F, life * 0.45F));
            // The glowing edge fades in a straight line over the whole life: 0.7 at the start,
            // 0.35 at half life.
            canvas.decal(ATLAS, true, STAR_CRACK, patch, rotation, scale, 0.03, EARTH, 0.7F * (1.0F - time / life));
        }
    }

    /**
     * Stomp impact: a burst sprite, a collapsing dust wall and an expanding ring.
     */
    private static final class Slam extends VfxEffect {
        private static final int LIFE = 12;
        private final Vec3 c;
        private final float radius;
        private final int tint;

        Slam(ClientLevel level, Vec3 c, float radius) {
            this.c = c;
            this.radius = radius;
            this.tint = VfxCanvas.lit(level, c, SAND);
        }

        @Override
        protected boolean alive() {
            return age < LIFE;
        }

        @Override
        public void render(VfxCanvas canvas) {
            float time = time(canvas);
            // k runs from 0 to 1 over the 12-tick life.
            float k = time / LIFE;
            // The four impact frames play in order: time 6 gives k = 0.5 and frame 2. The clamp
            // keeps the last partial frame at 3.
            int frame = Mth.clamp((int) (k * 4.0F), 0, 3);
            // The burst is at least 0.8 in size so small slams stay visible. It grows to 1.3 times
            // that and fades from 1 to 0.4.
            canvas.sprite(ATLAS, true, IMPACT, frame, c.x, c.y + 0.7, c.z,
                Math.max(0.8, radius * 0.7) * (0.8 + k * 0.5), 0.0, 0xFFFFFF, 1.0F - k * 0.6F);
            // The dust wall spreads from 0.4r to 1.3r, easing out, while its height drops in a
            // straight line from 1.6 to 0.2, so it spreads and collapses at once.
            canvas.strip(ATLAS, false, DUST_CREST, tint, 0.95F * (1.0F - k)).density(18.0)
                .scroll(time * 4.0).wall(c.x, c.y, c.z, radius * (0.4 + ease(k) * 0.9), 1.4 * (1.0F - k) + 0.2,
                    0.0, Mth.TWO_PI, true);
            // The ring's outer edge moves linearly from 0.3r to 1.3r, keeping a 0.5 band.
            canvas.strip(ATLAS, true, FRACTURE, EARTH, 0.85F * (1.0F - k))
                .arc(c.x, c.y, c.z, radius * (0.3 + k) - 0.5, radius * (0.3 + k), 0.0, Mth.TWO_PI, true);
        }
    }

    /**
     * Falling rubble: a warning ring and a growing shadow, then a rock dropping onto the spot for the
     * last ticks of the fuse, cracking the ground when it lands.
     */
    private static final class Rubble extends VfxEffect {
        /**
         * The falling rock is drawn during these last 12 ticks before the fuse ends.
         */
        private static final int FALL = 12;
        private final Vec3 c;
        private final float radius;
        private final int fuse;
        private final double spin;

        Rubble(ClientLevel level, Vec3 c, float radius, int fuse) {
            this.c = c;
            this.radius = radius;
            this.fuse = fuse;
            // A random spin rate within ±0.3 rad per tick for the falling rock sprite.
            this.spin = (level.getRandom().nextDouble() - 0.5) * 0.6;
        }

        @Override
        public boolean tick(ClientLevel level) {
            // This override exists so the landing effects fire from tick, exactly once.
            age++;
            // At the fuse tick it adds a wider crack (1.4r, 34 ticks), rocks thrown with up 0.5
            // and dust spread over 1.4r.
            if (age == fuse) {
                ClientVfx.add(new Crack(level, c, radius * 1.4F, 34));
                rocks(level, c, radius, ClientVfx.count(6), 0.5);
                dusts(level, c, radius * 1.4, ClientVfx.count(5));
            }
            return alive();
        }

        @Override
        protected boolean alive() {
            // The comparison is inclusive, so the landing tick still returns true and the effect
            // ends on the tick after.
            return age <= fuse;
        }

        @Override
        public void render(VfxCanvas canvas) {
            float time = time(canvas);
            float p = Mth.clamp(time / fuse, 0.0F, 1.0F);
            // The ring and shadow fade in over 3 ticks and then stay at full strength.
            float a = Mth.clamp(time / 3.0F, 0.0F, 1.0F);
            // The ring marches in steps of 23 every 3 ticks.
            canvas.strip(ATLAS, true, FRACTURE, DANGER, 0.85F * a).scroll(Math.floor(time / 3.0F) * 23.0)
                .arc(c.x, c.y, c.z, radius - 0.35, radius, 0.0, Mth.TWO_PI, true);
            // The shadow sits 0.02 above the ground found below, using c.y + 0.5 as the reference
            // height.
            double gy = VfxCanvas.ground(canvas.level, c.x, c.z, c.y + 0.5) + 0.02;
            // The shadow grows linearly from 0.3r to the full radius across the fuse.
            canvas.flatSprite(ATLAS, false, ROCK, 1, c.x, gy, c.z, radius * (0.3 + 0.7 * p),
                time * 0.02, 0, 0.45F * a);
            // With fuse 40 the rock appears at time 28. A fuse under 12 makes start negative, so
            // the rock is drawn from the first frame.
            float start = fuse - FALL;
            if (time >= start) {
                float k = (time - start) / FALL;
                // The height follows 11 × (1 - k²), which speeds up as it falls: k = 0 is 11.6
                // above c.y, k = 0.5 is 8.85 and k = 1 is 0.6.
                double y = c.y + 0.6 + 11.0 * (1.0 - k * k);
                canvas.sprite(ATLAS, false, ROCK, 1, c.x, y, c.z, 0.85, time * spin,
                    VfxCanvas.lit(canvas.level, c, 0xFFFFFF), 1.0F);
                // A dust sprite trails 0.9 above the falling rock at 0.6 alpha.
                canvas.sprite(ATLAS, false, DUST, 3, c.x, y + 0.9, c.z, 0.6, 0.0,
                    VfxCanvas.lit(canvas.level, c, 0xFFFFFF), 0.6F);
            }
        }
    }

    /**
     * Spore cloud: a ground patch, drifting puff sprites around the center and rising glowing motes.
     */
    private static final class SporeCloud extends VfxEffect {
        private static final int PUFFS = 9;
        private final Vec3 c;
        private final float radius;
        private final int duration;
        private final VfxCanvas.Patch patch;
        private final double phase;
        private final int tint;

        SporeCloud(ClientLevel level, Vec3 c, float radius, int duration) {
            this.c = c;
            this.radius = radius;
            this.duration = duration;
            // The patch reaches 15% past the cloud radius.
            this.patch = VfxCanvas.patch(level, c, radius * 1.15);
            // A random phase sets both the decal rotation and the starting angle of the puff ring.
            this.phase = level.getRandom().nextDouble() * Mth.TWO_PI;
            this.tint = VfxCanvas.lit(level, c, 0xFFFFFF);
        }

        @Override
        public boolean tick(ClientLevel level) {
            age++;
            // A glowing mote rises every 4th tick, and spawning stops 10 ticks before the cloud
            // ends.
            if (age % 4 == 0 && age < duration - 10) {
                RandomSource random = level.getRandom();
                double angle = random.nextDouble() * Mth.TWO_PI;
                // The square root spreads points evenly over the disc's area; a plain random
                // distance would cluster them near the center.
                double dist = Math.sqrt(random.nextDouble()) * radius;
                ClientVfx.spawn(new Mote(ATLAS, SPORE, true)
                    .at(c.x + Math.cos(angle) * dist, c.y + 0.2, c.z + Math.sin(angle) * dist)
                    .vel(0.0, 0.035, 0.0).drag(0.98).size(0.1 + random.nextDouble() * 0.06)
                    .frame(0).color(0xFF9A80).life(30));
            }
            return alive();
        }

        @Override
        protected boolean alive() {
            return age < duration;
        }

        @Override
        public void render(VfxCanvas canvas) {
            float time = time(canvas);
            // The fade-out starts 16 ticks before the duration and ends at it, where alive()
            // stops.
            float a = envelope(time, 6.0F, duration - 16.0F, 16.0F);
            // Ground patch under the cloud.
            canvas.decal(ATLAS, false, WEB, patch, phase, Math.min(1.0, 0.3 + time / 10.0), 0.015,
                VfxCanvas.lit(canvas.level, c, MYCELIUM), 0.7F * a);
            // Puffs slowly circling and bobbing around the center.
            for (int i = 0; i < PUFFS; i++) {
                // Puffs start evenly spaced from the phase. Odd indices circle at twice the speed
                // of even ones (0.02 against 0.01 rad per tick).
                double angle = phase + i * Mth.TWO_PI / PUFFS + time * 0.01 * (1 + i % 2);
                // i × 37 mod 10 gives each puff a fixed spread without randomness: i = 1 gives 7,
                // so 0.35 + 0.315 = 0.665r; i = 2 gives 4, so 0.53r.
                double dist = radius * (0.35 + 0.45 * (i * 37 % 10) / 10.0);
                // Heights are spread 0 to 1.17 above c.y + 0.5 by the same mod-10 trick, plus a
                // bob of ±0.15 offset per puff.
                double y = c.y + 0.5 + (i * 53 % 10) / 10.0 * 1.3 + Math.sin(time * 0.08 + i) * 0.15;
                // Sizes come out between 0.75 and 1.155 from i × 29 mod 10.
                double size = 0.75 + (i * 29 % 10) / 10.0 * 0.45;
                // Each puff flips between frames 1 and 2 every 20 ticks, offset by its index.
                int frame = 1 + (int) ((time * 0.05 + i) % 2.0);
                canvas.sprite(ATLAS, false, SPORE, frame, c.x + Math.cos(angle) * dist, y,
                    c.z + Math.sin(angle) * dist, size, time * 0.01 + i, tint, 0.85F * a);
            }
            // A large central puff.
            canvas.sprite(ATLAS, false, SPORE, 2, c.x, c.y + 1.1, c.z, 1.3, -time * 0.008, tint, 0.8F * a);
        }
    }

    /**
     * A spore cap above an entity that swells over the duration, then bursts into a ring of spores.
     */
    private static final class SporeCap extends VfxEffect {
        private final int id;
        private final float height;
        private final float size;
        private final int duration;

        SporeCap(int id, float height, float size, int duration) {
            this.id = id;
            this.height = height;
            this.size = size;
            this.duration = Math.max(1, duration);
        }

        @Override
        public boolean tick(ClientLevel level) {
            age++;
            // The cap ends at once if the entity is no longer loaded on the client.
            Entity entity = level.getEntity(id);
            if (entity == null) {
                return false;
            }
            // The burst fires once at the duration: spores evenly spaced around the cap position,
            // thrown outward at 0.25 to 0.4.
            if (age == duration) {
                RandomSource random = level.getRandom();
                Vec3 o = entity.position().add(0.0, height, 0.0);
                int puffs = ClientVfx.count(16);
                for (int i = 0; i < puffs; i++) {
                    double angle = i * Mth.TWO_PI / puffs;
                    double speed = 0.25 + random.nextDouble() * 0.15;
                    spore(o.x, o.y, o.z, Math.cos(angle) * speed, 0.05 + random.nextDouble() * 0.12,
                        Math.sin(angle) * speed, 0.5, random);
                }
            }
            return alive();
        }

        @Override
        protected boolean alive() {
            // The three extra ticks draw the rupture after the burst.
            return age < duration + 3;
        }

        @Override
        public void render(VfxCanvas canvas) {
            Entity entity = canvas.level.getEntity(id);
            if (entity == null) {
                return;
            }
            float time = time(canvas);
            float p = Mth.clamp(time / duration, 0.0F, 1.0F);
            Vec3 pos = VfxCanvas.pos(entity, canvas.partial);
            // A ±8% pulse on the radius.
            double pulse = 1.0 + 0.08 * Math.sin(time * 1.3);
            // Before the pulse, radius eases from 0.6 to 2.6 times the size; size 0.5 ends near
            // 1.3.
            double radius = size * (0.6 + 2.0 * ease(p)) * pulse;
            float a = 1.0F;
            // After the duration, alpha falls from 1 to 0 over 3 ticks while the radius gains 25%
            // per tick; 2 ticks past gives 1.5 times.
            if (time > duration) {
                a = 1.0F - (time - duration) / 3.0F;
                radius *= 1.0 + (time - duration) * 0.25;   // ruptures outward and thins out
            }
            int tint = VfxCanvas.lit(canvas.level, pos, 0xFFFFFF);
            double y = pos.y + height + p * 0.4;   // swells upward as it blooms
            canvas.flatDecal(ATLAS, false, CAP, pos.x, y, pos.z, radius, time * 0.03, tint, a);
            // The glowing red overlay sits 0.01 above the cap and builds to 0.25 alpha as p
            // reaches 1.
            canvas.flatDecal(ATLAS, true, CAP, pos.x, y + 0.01, pos.z, radius, time * 0.03, SPORE_RED, 0.25F * p * a);
        }
    }

    /**
     * Whirlwind attack: a warning ring with a shrinking inner ring during the windup, then spinning
     * dust walls, an axe sweep above the entity and a ring on each damage pulse.
     */
    private static final class Whirl extends VfxEffect {
        private final int id;
        private final float radius;
        private final int windup;
        private final int duration;
        private final int pulse;

        Whirl(int id, float radius, int windup, int duration, int pulse) {
            this.id = id;
            this.radius = radius;
            this.windup = windup;
            this.duration = duration;
            // The pulse is clamped to 1 so the modulo in render never divides by zero.
            this.pulse = Math.max(1, pulse);
        }

        @Override
        public boolean tick(ClientLevel level) {
            age++;
            Entity entity = level.getEntity(id);
            if (entity == null) {
                return false;
            }
            // While spinning: sparks fly off the blade tip, dust is flung around the ring.
            if (age > windup) {
                RandomSource random = level.getRandom();
                // Adding 90 to the yaw turns it into an x/z angle: yaw 0 gives 90°, that is +z,
                // the direction an entity faces at yaw 0.
                double heading = Math.toRadians(entity.getYRot() + 90.0F);
                Vec3 tip = entity.position().add(Math.cos(heading) * radius * 0.9, 1.2, Math.sin(heading) * radius * 0.9);
                // The velocity (-sin, cos) of the heading is tangent to the circle, so sparks fly
                // off sideways along the spin.
                spark(tip.x, tip.y, tip.z, -Math.sin(heading) * 0.2, 0.05, Math.cos(heading) * 0.2, random);
                // Every 3rd tick a dust puff at 0.7r is thrown tangentially at 0.18.
                if (age % 3 == 0) {
                    double angle = random.nextDouble() * Mth.TWO_PI;
                    dust(entity.getX() + Math.cos(angle) * radius * 0.7, entity.getY() + 0.2,
                        entity.getZ() + Math.sin(angle) * radius * 0.7, -Math.sin(angle) * 0.18, 0.05,
                        Math.cos(angle) * 0.18, 0.5, random);
                }
            }
            return alive();
        }

        @Override
        protected boolean alive() {
            return age < duration;
        }

        @Override
        public void render(VfxCanvas canvas) {
            Entity entity = canvas.level.getEntity(id);
            if (entity == null) {
                return;
            }
            float time = time(canvas);
            Vec3 pos = VfxCanvas.pos(entity, canvas.partial);
            // The fade-out ends at the duration, where alive() stops.
            float a = envelope(time, 3.0F, duration - 5.0F, 5.0F);
            // The windup draws only the warning rings and returns before any spin visuals.
            if (time < windup) {
                float p = time / windup;
                canvas.strip(ATLAS, true, FRACTURE, DANGER, 0.9F * a).scroll(Math.floor(time / 2.0F) * 19.0)
                    .arc(pos.x, pos.y, pos.z, radius - 0.45, radius, 0.0, Mth.TWO_PI, true);
                // Inner ring closing in as the windup progresses.
                canvas.strip(ATLAS, true, FRACTURE, DANGER, 0.4F * a).lift(0.01)
                    .arc(pos.x, pos.y, pos.z, radius * (1.0 - p) - 0.3, radius * (1.0 - p) + 0.01, 0.0,
                        Mth.TWO_PI, true);
                return;
            }
            int tint = VfxCanvas.lit(canvas.level, pos, SAND);
            // Stacked spinning dust walls.
            for (int k = 0; k < 3; k++) {
                double r = radius * (0.55 + k * 0.15);
                canvas.strip(ATLAS, false, DUST_CREST, tint, 0.75F * a).density(14.0)
                    .scroll(time * (18.0 + k * 6.0)).edges(0.2F, 1.0F)
                    .wall(pos.x, pos.y + k * 0.65, pos.z, r, 0.8, 0.0, Mth.TWO_PI, k == 0);
            }
            // The axe sweep above the entity, trailing behind its heading.
            float yaw = Mth.rotLerp(canvas.partial, entity.yRotO, entity.getYRot());
            double head = Math.toRadians(yaw + 90.0F);
            double tail = 2.6;                        // trail length in radians
            // Density is 128 divided by the arc length at 0.65r over the 2.6 rad trail; r = 4
            // gives 128 / 6.76 ≈ 18.9.
            double dens = 128.0 / (radius * 0.65 * tail);
            canvas.strip(ATLAS, true, CRESCENT, AXE, 0.95F * a).density(dens)
                .arc(pos.x, pos.y + 1.2, pos.z, radius * 0.30, radius, head, -tail, false);
            canvas.strip(ATLAS, true, CRESCENT, 0xFFFFFF, 0.60F * a).density(dens)
                .arc(pos.x, pos.y + 1.22, pos.z, radius * 0.75, radius, head, -tail * 0.7, false);
            // A brief expanding ring at each damage pulse.
            float since = (time - windup) % pulse;
            if (since < 4.0F) {
                float k = since / 4.0F;
                double r = radius * (0.6 + k * 0.5);
                canvas.strip(ATLAS, true, FRACTURE, EARTH, 0.9F * (1.0F - k) * a)
                    .arc(pos.x, pos.y, pos.z, r - 0.4, r, 0.0, Mth.TWO_PI, true);
            }
        }
    }

    /**
     * Mycelium snare: a growing web decal with a tendril ring over the radius and spores drifting
     * inward from its edge.
     */
    private static final class Snare extends VfxEffect {
        private final Vec3 c;
        private final float radius;
        private final int duration;
        private final VfxCanvas.Patch patch;

        Snare(ClientLevel level, Vec3 c, float radius, int duration) {
            this.c = c;
            this.radius = radius;
            this.duration = Math.max(1, duration);
            // The patch extends to 1.4 times the snare radius.
            this.patch = VfxCanvas.patch(level, c, radius * 1.4);
        }

        @Override
        public boolean tick(ClientLevel level) {
            age++;
            // Every 3rd tick a mycelium mote spawns on the rim and moves inward at 0.05 with a
            // slight rise.
            if (age % 3 == 0) {
                RandomSource random = level.getRandom();
                double angle = random.nextDouble() * Mth.TWO_PI;
                ClientVfx.spawn(new Mote(ATLAS, SPORE, true)
                    .at(c.x + Math.cos(angle) * radius, c.y + 0.1, c.z + Math.sin(angle) * radius)
                    .vel(-Math.cos(angle) * 0.05, 0.04, -Math.sin(angle) * 0.05).drag(0.97)
                    .size(0.12).frame(0).color(MYCELIUM).life(20));
            }
            return alive();
        }

        @Override
        protected boolean alive() {
            // The extra 4 ticks match the envelope's fade-out.
            return age < duration + 4;
        }

        @Override
        public void render(VfxCanvas canvas) {
            float time = time(canvas);
            float p = Mth.clamp(time / duration, 0.0F, 1.0F);
            float a = envelope(time, 3.0F, duration, 4.0F);
            // The web turns slowly (0.01 rad per tick) and eases from 0.3 to full scale over the
            // duration.
            canvas.decal(ATLAS, true, WEB, patch, time * 0.01, 0.3 + 0.7 * ease(p), 0.02, MYCELIUM, 0.85F * a);
            // Tendril ring marking the snare radius.
            canvas.strip(ATLAS, true, TENDRIL, MYCELIUM, 0.9F * a).density(22.0).scroll(time * 2.0)
                .arc(c.x, c.y, c.z, radius - 0.4, radius + 0.1, 0.0, Mth.TWO_PI, true);
        }
    }

    /**
     * Vines holding an entity: tendril bands rising around the body and twisting vines from the
     * ground, fading out near the end.
     */
    private static final class Root extends VfxEffect {
        private static final int VINES = 5;
        private final int id;
        private final int duration;

        Root(int id, int duration) {
            this.id = id;
            this.duration = Math.max(1, duration);
        }

        @Override
        public boolean tick(ClientLevel level) {
            age++;
            // The vines end as soon as the entity is gone.
            if (level.getEntity(id) == null) {
                return false;
            }
            return alive();
        }

        @Override
        protected boolean alive() {
            return age < duration;
        }

        @Override
        public void render(VfxCanvas canvas) {
            Entity entity = canvas.level.getEntity(id);
            if (entity == null) {
                return;
            }
            float time = time(canvas);
            // The bands and vines rise to full height over about 5 ticks.
            float rise = ease(time / 5.0F);
            // Alpha stays at 1 until the last 8 ticks, then falls in a straight line: 4 ticks left
            // gives 0.5.
            float a = Mth.clamp((duration - time) / 8.0F, 0.0F, 1.0F);
            Vec3 pos = VfxCanvas.pos(entity, canvas.partial);
            // The base sits 0.04 below the ground found under the entity.
            double gy = VfxCanvas.ground(canvas.level, pos.x, pos.z, pos.y) - 0.04;
            // Radius is 0.75 times the box width, at least 0.45; width 0.6 gives 0.45.
            double r = Math.max(0.45, entity.getBbWidth() * 0.75);
            // Height is 0.8 times the box height, capped at 1.6 and scaled by the rise.
            double h = Math.min(1.6, entity.getBbHeight() * 0.8) * rise;
            // Tendril bands rising around the body.
            for (int k = 0; k < 3; k++) {
                // The bands sit at 0, h/3 and 2h/3. Each is 12% narrower than the one below, and
                // each starts its wall 1.3 rad further around.
                double y = gy + h * k / 3.0;
                canvas.strip(ATLAS, true, TENDRIL, MYCELIUM, 0.9F * a).density(30.0).scroll(k * 31.0 + time * 1.5)
                    .wall(pos.x, y, pos.z, r * (1.0 - k * 0.12), 0.45, k * 1.3, Mth.TWO_PI, false);
            }
            // Vines twisting up from the ground around the body.
            for (int i = 0; i < VINES; i++) {
                // The five vines are spaced evenly, offset by 0.4 rad.
                double angle = i * Mth.TWO_PI / VINES + 0.4;
                Vec3[] vine = new Vec3[7];
                for (int s = 0; s < vine.length; s++) {
                    // f runs 0 to 1 over the seven samples. Each vine twists 2.2 rad as it climbs
                    // to 1.1h, closing from 1.25r to 0.8r.
                    double f = s / (double) (vine.length - 1);
                    double twist = angle + f * 2.2;
                    double rr = r * (1.25 - f * 0.45);
                    vine[s] = new Vec3(pos.x + Math.cos(twist) * rr, gy + h * 1.1 * f, pos.z + Math.sin(twist) * rr);
                }
                canvas.strip(ATLAS, true, TENDRIL, 0xD9C2FF, 0.85F * a).density(26.0).fade(1.0F, 0.3F).path(vine, 0.4, false);
            }
        }
    }

    /**
     * A burst of tendril arms arching out of the ground over a web decal, fading in the second half.
     */
    private static final class Sprout extends VfxEffect {
        private static final int LIFE = 16;
        private static final int ARMS = 8;
        private final Vec3 c;
        private final float radius;
        private final VfxCanvas.Patch patch;

        Sprout(ClientLevel level, Vec3 c, float radius) {
            this.c = c;
            this.radius = radius;
            // The web reaches 1.8 times the burst radius.
            this.patch = VfxCanvas.patch(level, c, radius * 1.8);
        }

        @Override
        protected boolean alive() {
            return age < LIFE;
        }

        @Override
        public void render(VfxCanvas canvas) {
            float time = time(canvas);
            float k = time / LIFE;
            float grow = ease(time / 5.0F);
            // Alpha holds at 1 for 8 ticks and falls to 0 at 16, the end of life.
            float a = 1.0F - Mth.clamp((time - 8.0F) / 8.0F, 0.0F, 1.0F);
            // Ground web under the burst.
            canvas.decal(ATLAS, true, WEB, patch, 0.3, 0.6 + 0.4 * grow, 0.03, 0xFFFFFF, 0.6F * (1.0F - k));
            // Arms arching outward from the center.
            for (int i = 0; i < ARMS; i++) {
                double angle = i * Mth.TWO_PI / ARMS + 0.2;
                Vec3[] arm = new Vec3[6];
                for (int s = 0; s < arm.length; s++) {
                    // Scaling f by grow shortens every arm while grow is below 1, so the arms
                    // extend outward.
                    double f = s / (double) (arm.length - 1) * grow;
                    double r = radius * 1.6 * f;
                    double bend = angle + f * 0.8;
                    // Height follows sin(fπ) × 1.6, which peaks halfway along. When fully grown, s
                    // = 3 (f = 0.6) is about 1.52 up. Each arm also bends 0.8 rad along its
                    // length.
                    arm[s] = new Vec3(c.x + Math.cos(bend) * r, c.y + Math.sin(f * Math.PI) * 1.6, c.z + Math.sin(bend) * r);
                }
                canvas.strip(ATLAS, true, TENDRIL, MYCELIUM, 0.95F * a).density(24.0).fade(1.0F, 0.4F).path(arm, 0.45, false);
            }
        }
    }

    /**
     * Stun stars circling above an entity.
     */
    private static final class Stun extends VfxEffect {
        private final int id;
        private final float height;
        private final int duration;

        Stun(int id, float height, int duration) {
            this.id = id;
            this.height = height;
            this.duration = duration;
        }

        @Override
        public boolean tick(ClientLevel level) {
            age++;
            if (level.getEntity(id) == null) {
                return false;
            }
            return alive();
        }

        @Override
        protected boolean alive() {
            return age < duration;
        }

        @Override
        public void render(VfxCanvas canvas) {
            Entity entity = canvas.level.getEntity(id);
            if (entity == null) {
                return;
            }
            float time = time(canvas);
            // The fade-out ends at the duration, where alive() stops.
            float a = envelope(time, 3.0F, duration - 4.0F, 4.0F);
            Vec3 pos = VfxCanvas.pos(entity, canvas.partial);
            double y = pos.y + height;
            // Four bobbing stars on a circle.
            for (int k = 0; k < 4; k++) {
                // Four stars 90° apart circle at 0.22 rad per tick on a 0.8 radius.
                double angle = time * 0.22 + k * Mth.TWO_PI / 4.0;
                double bob = Math.sin(time * 0.3 + k) * 0.12;
                // Frames cycle every 2 ticks, each star offset by one frame.
                canvas.sprite(ATLAS, true, DIZZY, (int) (time / 2.0F + k) % 4,
                    pos.x + Math.cos(angle) * 0.8, y + bob, pos.z + Math.sin(angle) * 0.8,
                    0.32, 0.0, 0xFFFFFF, a);
            }
        }
    }

    /**
     * Axe charge: a flickering glow above the entity that grows over the duration, with sparks
     * drawn in toward it.
     */
    private static final class AxeCharge extends VfxEffect {
        private final int id;
        private final float height;
        private final int duration;

        AxeCharge(int id, float height, int duration) {
            this.id = id;
            this.height = height;
            this.duration = Math.max(1, duration);
        }

        @Override
        public boolean tick(ClientLevel level) {
            age++;
            Entity entity = level.getEntity(id);
            if (entity == null) {
                return false;
            }
            // One spark per tick starts 1.8 to 2.4 away horizontally, between 0.45 below and 1.05
            // above the glow height.
            RandomSource random = level.getRandom();
            double angle = random.nextDouble() * Mth.TWO_PI;
            double r = 1.8 + random.nextDouble() * 0.6;
            Vec3 o = entity.position().add(0.0, height, 0.0);
            Vec3 from = o.add(Math.cos(angle) * r, (random.nextDouble() - 0.3) * 1.5, Math.sin(angle) * r);
            // The start speed is 10% of the offset to the glow point, so sparks head inward; the
            // spark's drag slows them on the way.
            Vec3 v = o.subtract(from).scale(0.10);
            spark(from.x, from.y, from.z, v.x, v.y, v.z, random);
            return alive();
        }

        @Override
        protected boolean alive() {
            return age < duration;
        }

        @Override
        public void render(VfxCanvas canvas) {
            Entity entity = canvas.level.getEntity(id);
            if (entity == null) {
                return;
            }
            float time = time(canvas);
            float p = Mth.clamp(time / duration, 0.0F, 1.0F);
            Vec3 pos = VfxCanvas.pos(entity, canvas.partial);
            double y = pos.y + height;
            // Flicker swings between 0.7 and 1.0.
            float flicker = 0.85F + 0.15F * Mth.sin(time * 1.4F);
            // The glow's size eases from 0.2 to 0.8 times the flicker as p goes 0 to 1.
            canvas.sprite(ATLAS, true, IMPACT, 1, pos.x, y, pos.z, (0.2 + 0.6 * p) * flicker, time * 0.15, AXE, 0.9F);
            // The white spark sprite fades in with p, reaching 0.8 alpha at the end.
            canvas.sprite(ATLAS, true, SPARK, 0, pos.x, y, pos.z, 0.5 + 0.5 * p, time * 0.4, 0xFFFFFF, 0.8F * p);
        }
    }

    /**
     * An expanding ground shockwave: a dust wall and a colored ring that start after a delay, grow at
     * a fixed speed and fade toward the maximum radius, kicking up rocks and dust at the front.
     */
    private static final class StompWave extends VfxEffect {
        private final Vec3 c;
        private final float speed;
        private final float max;
        private final float thickness;
        private final int delay;
        private final int color;
        private final int tint;

        StompWave(ClientLevel level, Vec3 c, float speed, float max, float thickness, int delay, int color) {
            this.c = c;
            this.speed = speed;
            this.max = max;
            this.thickness = thickness;
            this.delay = delay;
            this.color = color;
            this.tint = VfxCanvas.lit(level, c, SAND);
        }

        @Override
        public boolean tick(ClientLevel level) {
            age++;
            // active counts ticks since the delay ended and is zero or negative before it.
            int active = age - delay;
            // Rocks or dust kicked up at a random point of the wave front.
            if (active > 0 && active % 2 == 0) {
                RandomSource random = level.getRandom();
                // The front radius is active × speed; speed 0.5 at active 8 gives 4.
                double r = active * speed;
                double angle = random.nextDouble() * Mth.TWO_PI;
                double x = c.x + Math.cos(angle) * r;
                double z = c.z + Math.sin(angle) * r;
                double gy = VfxCanvas.ground(level, x, z, c.y);
                if (random.nextBoolean()) {
                    rock(x, gy + 0.3, z, Math.cos(angle) * 0.08, 0.25 + random.nextDouble() * 0.15,
                        Math.sin(angle) * 0.08, 0.14 + random.nextDouble() * 0.10, random);
                } else {
                    dust(x, gy + 0.3, z, Math.cos(angle) * 0.06, 0.03, Math.sin(angle) * 0.06, 0.5, random);
                }
            }
            return alive();
        }

        @Override
        protected boolean alive() {
            // The wave lives until its front passes max plus thickness. Speed 0.5, max 10 and
            // thickness 1 end it 22 ticks after the delay.
            return (age - delay) * speed < max + thickness;
        }

        @Override
        public void render(VfxCanvas canvas) {
            // Nothing is drawn until the delay has passed.
            float active = time(canvas) - delay;
            if (active <= 0.0F) {
                return;
            }
            double r = active * speed;
            // The strength falls from 1 at the center to 0.35 at max plus thickness; halfway gives
            // 0.675.
            float f = 0.35F + 0.65F * Mth.clamp(1.0F - (float) (r / (max + thickness)), 0.0F, 1.0F);
            double outer = r + thickness * 0.5;   // outer edge of the ring
            // Dust wall at the wave front.
            canvas.strip(ATLAS, false, DUST_CREST, tint, 0.95F * f).density(18.0).scroll(active * 5.0)
                .wall(c.x, c.y, c.z, outer, 0.85, 0.0, Mth.TWO_PI, true);
            // The colored ring on the ground, marching along.
            canvas.strip(ATLAS, true, FRACTURE, color, 0.9F * f).scroll(Math.floor(active / 2.0F) * 29.0)
                .arc(c.x, c.y, c.z, Math.max(0.0, outer - thickness), outer, 0.0, Mth.TWO_PI, true);
        }
    }

    /**
     * Rage aura around an entity: a marching ring and a low wall, with snorted breath puffs and
     * kicked-up dust. New signals for the same entity extend it.
     */
    private static final class Aura extends VfxEffect {
        private final int id;
        /**
         * This field is not final because handle extends it when a new AURA signal arrives for the
         * same entity.
         */
        private int left;

        Aura(int id, int left) {
            this.id = id;
            this.left = left;
        }

        @Override
        public boolean tick(ClientLevel level) {
            age++;
            // The remaining time counts down each tick.
            left--;
            Entity entity = level.getEntity(id);
            // The aura ends if the entity is gone or no longer alive.
            if (entity == null || !entity.isAlive()) {
                return false;
            }
            // Every 14 ticks there are two breath puffs and one dust puff.
            if (age % 14 == 0) {
                RandomSource random = level.getRandom();
                // Breath puffs from both sides of the nose.
                Vec3 forward = Vec3.directionFromRotation(0.0F, entity.getYRot());
                // The nose point is 0.9 ahead of the entity and 78% of its box height up.
                Vec3 nose = entity.position().add(forward.scale(0.9)).add(0.0, entity.getBbHeight() * 0.78, 0.0);
                for (int side = -1; side <= 1; side += 2) {
                    // The sideways offset of 0.18 is mirrored for side -1 and +1, so one puff
                    // comes from each side.
                    Vec3 right = new Vec3(-forward.z, 0.0, forward.x).scale(0.18 * side);
                    // The puffs move forward and outward, sink slightly and grow fast over their
                    // 14-tick life.
                    ClientVfx.spawn(new Mote(ATLAS, DUST, false)
                        .at(nose.x + right.x, nose.y, nose.z + right.z)
                        .vel(forward.x * 0.12 + right.x * 0.3, -0.03, forward.z * 0.12 + right.z * 0.3)
                        .drag(0.88).size(0.22).grow(1.2).color(0xFFD0C0)
                        .animate().life(14));
                }
                // Dust kicked up around the feet.
                double angle = random.nextDouble() * Mth.TWO_PI;
                dust(entity.getX() + Math.cos(angle) * 0.8, entity.getY() + 0.1, entity.getZ() + Math.sin(angle) * 0.8,
                    Math.cos(angle) * 0.1, 0.02, Math.sin(angle) * 0.1, 0.4, random);
            }
            return left > 0;
        }

        @Override
        protected boolean alive() {
            return left > 0;
        }

        @Override
        public void render(VfxCanvas canvas) {
            Entity entity = canvas.level.getEntity(id);
            if (entity == null) {
                return;
            }
            float time = time(canvas);
            // Alpha fades in over the first 8 ticks and fades out over the last 20 ticks left;
            // left 10 gives 0.5. A renewal raises left, so the fade-out reverses.
            float a = Mth.clamp(left / 20.0F, 0.0F, 1.0F) * Mth.clamp(time / 8.0F, 0.0F, 1.0F);
            Vec3 pos = VfxCanvas.pos(entity, canvas.partial);
            // A ring from 1.3 to 1.8 whose start angle turns at 0.05 rad per tick.
            canvas.strip(ATLAS, true, FRACTURE, RAGE, 0.75F * a).scroll(Math.floor(time / 3.0F) * 21.0)
                .arc(pos.x, pos.y, pos.z, 1.3, 1.8, time * 0.05, Mth.TWO_PI, true);
            // A low rage-tinted wall at radius 1.6, 0.9 high, scrolling at 6 per tick.
            canvas.strip(ATLAS, true, DUST_CREST, RAGE, 0.35F * a).density(16.0).scroll(time * 6.0)
                .edges(0.0F, 1.0F).wall(pos.x, pos.y, pos.z, 1.6, 0.9, 0.0, Mth.TWO_PI, true);
        }
    }

    /**
     * Axe cleave: during the windup a warning sector in front of the entity fills outward; on release
     * either a horizontal sweep through the sector (style 0) or an overhead chop along the heading
     * (style 1), with sparks flung through the sector.
     */
    private static final class Cleave extends VfxEffect {
        /**
         * The swing is drawn for 8 ticks after the windup.
         */
        private static final int LIFE = 8;
        private final int id;
        private final float reach;
        private final float half;
        private final int windup;
        private final int style;

        Cleave(int id, float reach, float half, int windup, int style) {
            this.id = id;
            this.reach = reach;
            this.half = half;
            // The windup is clamped to 1 so time / windup stays finite.
            this.windup = Math.max(1, windup);
            this.style = style;
        }

        @Override
        public boolean tick(ClientLevel level) {
            age++;
            Entity entity = level.getEntity(id);
            if (entity == null) {
                return false;
            }
            // The swing flings sparks through the sector at release.
            if (age == windup) {
                RandomSource random = level.getRandom();
                float yaw = entity.getYRot();
                int sparks = ClientVfx.count(6);
                for (int i = 0; i < sparks; i++) {
                    double angle = Math.toRadians(yaw + 90.0F + (random.nextFloat() * 2.0F - 1.0F) * half);
                    double dist = reach * (0.5 + random.nextDouble() * 0.5);
                    spark(entity.getX() + Math.cos(angle) * dist, entity.getY() + 1.0, entity.getZ() + Math.sin(angle) * dist,
                        Math.cos(angle) * 0.2, 0.1, Math.sin(angle) * 0.2, random);
                }
            }
            return alive();
        }

        @Override
        protected boolean alive() {
            // The effect lives for the windup plus the swing.
            return age < windup + LIFE;
        }

        @Override
        public void render(VfxCanvas canvas) {
            Entity entity = canvas.level.getEntity(id);
            if (entity == null) {
                return;
            }
            float time = time(canvas);
            Vec3 pos = VfxCanvas.pos(entity, canvas.partial);
            float yaw = Mth.rotLerp(canvas.partial, entity.yRotO, entity.getYRot());
            // The sector is centered on the heading (yaw + 90, the x/z angle) and spans 2 × half
            // degrees; half 45 gives a 90° sector starting 45° to one side.
            double start = Math.toRadians(yaw + 90.0F - half);
            double sweep = Math.toRadians(half * 2.0F);
            if (time < windup) {
                float p = time / windup;
                canvas.strip(ATLAS, true, FRACTURE, DANGER, 0.9F).scroll(Math.floor(time / 2.0F) * 19.0)
                    .arc(pos.x, pos.y, pos.z, reach - 0.4, reach, start, sweep, true);
                // The fill's outer radius grows linearly from 0.6 to the full reach during the
                // windup. Its density is set from the arc length at 0.6 of the reach.
                canvas.strip(ATLAS, true, CRESCENT, DANGER, 0.30F).density(128.0 / (reach * 0.6 * sweep))
                    .lift(0.01).arc(pos.x, pos.y, pos.z, 0.6, 0.6 + (reach - 0.6) * p, start, sweep, true);
                return;
            }
            // k runs 0 to 1 over the 8 swing ticks.
            float k = (time - windup) / LIFE;
            // reveal completes in the first third of the swing.
            float reveal = ease(k * 3.0F);
            // Fade holds at 1 until k = 0.3, then drops linearly to 0 at k = 1; k = 0.65 gives
            // 0.5.
            float fade = Mth.clamp(1.0F - (k - 0.3F) / 0.7F, 0.0F, 1.0F);
            if (style == 1) {
                // The overhead chop: a vertical band swept down along the heading.
                Vec3 forward = Vec3.directionFromRotation(0.0F, yaw);
                Vec3 pivot = pos.add(0.0, 1.0, 0.0);
                int steps = 14;
                Vec3[] outer = new Vec3[steps + 1];
                Vec3[] inner = new Vec3[steps + 1];
                // The chop runs from 110° above the horizontal forward direction down to 25° below
                // it.
                double sweepUp = Math.toRadians(110.0);
                double sweepDown = Math.toRadians(-25.0);
                for (int i = 0; i <= steps; i++) {
                    // Only the revealed part of the swing is sampled: reveal 0.5 covers 110° down
                    // to 42.5°.
                    double theta = sweepUp + (sweepDown - sweepUp) * reveal * i / steps;
                    Vec3 dir = forward.scale(Math.cos(theta)).add(0.0, Math.sin(theta), 0.0);
                    // Samples are stored in reverse, so index 0 is the leading edge of the swing.
                    outer[steps - i] = pivot.add(dir.scale(reach));
                    inner[steps - i] = pivot.add(dir.scale(reach * 0.35));
                }
                // The max(0.5, …) keeps the density finite while reveal is still 0.
                canvas.strip(ATLAS, true, CRESCENT, AXE, 0.95F * fade).density(128.0 / Math.max(0.5, reach * 2.4 * reveal))
                    .band(outer, inner);
                canvas.strip(ATLAS, true, CRESCENT, 0xFFFFFF, 0.6F * fade).density(128.0 / Math.max(0.5, reach * 2.4 * reveal))
                    .lift(0.02).band(outer, inner);
                return;
            }
            // Horizontal sweep: the leading edge moves through the sector with the trail behind it.
            double head = start + sweep * reveal;
            double dens = 128.0 / Math.max(0.5, reach * 0.65 * sweep);
            canvas.strip(ATLAS, true, CRESCENT, AXE, 0.95F * fade).density(dens)
                .arc(pos.x, pos.y + 1.2, pos.z, reach * 0.30, reach, head, -sweep * reveal, false);
            canvas.strip(ATLAS, true, CRESCENT, 0xFFFFFF, 0.60F * fade).density(dens)
                .arc(pos.x, pos.y + 1.22, pos.z, reach * 0.70, reach, head, -sweep * reveal, false);
        }
    }
}
