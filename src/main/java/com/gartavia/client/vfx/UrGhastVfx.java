/*
 * Turns urghast effect messages, each a type code plus a CompoundTag of named fields, into
 * client-side visual effects. handle either adds a new VfxEffect through ClientVfx.add, or finds
 * effects that are already running by tear id, ghast id or prism center and changes them. Each
 * nested effect keeps its own state, advances it in tick (steering, spawning motes through
 * ClientVfx.spawn) and draws it every frame in render through a VfxCanvas, using rows of one
 * shared atlas. Effects that follow a ghast look it up by id on every use, so they react at once
 * when it is gone. Some messages rely on earlier ones: TEAR_BURST, PRISM_CYCLE and PRISM_SHATTER
 * only act on effects already added, and a repeated STORM for the same id lengthens the existing
 * cloud.
 */
package com.gartavia.client.vfx;

import com.gartavia.urghast.UrGhastFx;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public final class UrGhastVfx {
    /**
     * Every sprite, strip, decal and mote below draws from this one atlas, and the row constants
     * index into it.
     */
    private static final VfxAtlas atlas = VfxAtlas.URGHAST;

    // Rows of the urghast atlas: strips, then decals, then sprites and motes.
    private static final int RIPPLE = 0;
    private static final int RAIN = 1;
    private static final int BOLT = 2;
    private static final int BEAM = 3;
    private static final int CLOUD = 4;
    private static final int DASH = 5;
    private static final int FACET = 6;
    /**
     * Decal rows count from zero again, as do the sprite and mote rows from TEAR, so equal numbers
     * in different groups are not interchangeable.
     */
    private static final int SPLASH = 0;
    private static final int SCAR = 1;
    private static final int SIGIL = 2;
    private static final int EYE = 3;
    private static final int TEAR = 0;
    private static final int ORB = 1;
    private static final int CRYSTAL = 2;
    private static final int SPARK = 3;
    private static final int PUFF = 4;
    private static final int RING = 5;
    private static final int DROP = 6;

    /**
     * Packed RGB tints, passed as the color argument of canvas calls and motes.
     */
    private static final int CRIMSON = 0xE0284A;
    private static final int WINE = 0x7A1030;
    private static final int TEARS = 0xFF9AB0;
    private static final int BLUSH = 0xFFD6DE;
    private static final int STORM = 0x5A4A6A;
    private static final int WARNING = 0xFF6A8A;

    // How high the rain curtain's columns reach, and how high the prism crystals float.
    private static final double CURTAIN_HEIGHT = 6.0;
    private static final double PRISM_HEIGHT = 1.1;

    private UrGhastVfx() {
    }

    // --- dispatch ----------------------------------------------------------

    static void handle(ClientLevel level, int type, CompoundTag d) {
        // Every field is read with a zero fallback, so a missing key gives a zero-length,
        // zero-speed or id-zero effect rather than an exception; unknown type codes fall to the
        // empty default and are ignored.
        switch (type) {
            case UrGhastFx.ORBIT -> ClientVfx.add(new Orbit(
                    d.getIntOr("id", 0), d.getIntOr("n", 0), d.getIntOr("d", 0), d.getIntOr("gap", 0)));
            case UrGhastFx.TEAR -> ClientVfx.add(new Tear(
                    d.getIntOr("tid", 0), ClientVfx.vec(d, "p"), ClientVfx.vec(d, "v"), d.getIntOr("target", 0),
                    d.getFloatOr("speed", 0), d.getFloatOr("turn", 0), d.getIntOr("life", 0)));
            case UrGhastFx.TEAR_BURST -> {
                // Every live tear with this id gets dead set, which makes its alive test fail. The
                // splash is added whether or not a tear matched, so a burst whose tear is already
                // gone still shows.
                int id = d.getIntOr("tid", 0);
                for (VfxEffect effect : ClientVfx.effects()) {
                    if (effect instanceof Tear tear && tear.id == id) {
                        tear.dead = true;
                    }
                }
                ClientVfx.add(new Splash(level, ClientVfx.vec(d, "p"), d.getFloatOr("r", 0)));
            }
            case UrGhastFx.WAIL -> ClientVfx.add(new Wail(level, ClientVfx.vec(d, "o"), ClientVfx.vec(d, "v"),
                    d.getFloatOr("half", 0), d.getFloatOr("speed", 0), d.getFloatOr("max", 0), d.getIntOr("delay", 0)));
            case UrGhastFx.INHALE ->
                    ClientVfx.add(new Inhale(d.getIntOr("id", 0), ClientVfx.vec(d, "m"), d.getIntOr("d", 0)));
            case UrGhastFx.STORM -> {
                // Every storm with this id is extended. Only when none is live is a new one added,
                // so repeated messages lengthen one cloud instead of stacking copies.
                int id = d.getIntOr("id", 0);
                boolean merged = false;
                for (VfxEffect effect : ClientVfx.effects()) {
                    if (effect instanceof Storm storm && storm.id == id) {
                        storm.extend(d.getIntOr("d", 0));
                        merged = true;
                    }
                }
                if (!merged) {
                    ClientVfx.add(new Storm(id, d.getIntOr("d", 0)));
                }
            }
            case UrGhastFx.CURTAIN -> ClientVfx.add(new Curtain(level, ClientVfx.vec(d, "p"), ClientVfx.vec(d, "v"),
                    d.getFloatOr("len", 0), d.getFloatOr("gap", 0), d.getFloatOr("gw", 0),
                    d.getFloatOr("speed", 0), d.getIntOr("life", 0)));
            case UrGhastFx.PRISM -> ClientVfx.add(new Prism(level, ClientVfx.vec(d, "c"),
                    d.getFloatOr("r", 0), d.getFloatOr("a", 0), d.getIntOr("d", 0)));
            case UrGhastFx.PRISM_CYCLE -> {
                // Prisms are matched by position, not by id: any prism whose center lies within
                // one block of the sent center (squared distance under 1) receives the new angle
                // and timings.
                Vec3 center = ClientVfx.vec(d, "c");
                for (VfxEffect effect : ClientVfx.effects()) {
                    if (effect instanceof Prism prism && prism.center.distanceToSqr(center) < 1) {
                        prism.cycle(d.getFloatOr("a", 0), d.getIntOr("warn", 0), d.getIntOr("fire", 0));
                    }
                }
            }
            case UrGhastFx.PRISM_SHATTER -> {
                // Uses the same one-block center match; shatter itself ignores a second call, so
                // duplicate messages spawn the shards only once.
                Vec3 center = ClientVfx.vec(d, "c");
                for (VfxEffect effect : ClientVfx.effects()) {
                    if (effect instanceof Prism prism && prism.center.distanceToSqr(center) < 1) {
                        prism.shatter(level);
                    }
                }
            }
            case UrGhastFx.BOLT_WARN -> ClientVfx.add(new BoltWarn(level, ClientVfx.vec(d, "c"),
                    d.getFloatOr("r", 0), d.getIntOr("delay", 0)));
            case UrGhastFx.BOLT -> ClientVfx.add(new Bolt(level, ClientVfx.vec(d, "c"), ClientVfx.vec(d, "s"),
                    d.getFloatOr("r", 0)));
            default -> {
            }
        }
    }

    private static @Nullable Entity entity(int id) {
        // Resolves the id against the current client level on each call. It returns null when
        // there is no level, for negative ids, for ids not loaded, and for entities that are no
        // longer alive; callers then skip drawing or fall back to a stored point.
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null || id < 0) {
            return null;
        }
        Entity entity = level.getEntity(id);
        return entity == null || !entity.isAlive() ? null : entity;
    }

    /** A horizontal unit vector perpendicular to {@code normal}. */
    private static Vec3 side(Vec3 normal) {
        // Crossing with world up gives (-n.z, 0, n.x), which is horizontal. A vertical normal such
        // as (0,1,0) crosses to zero length, so the x axis is used instead and normalize never
        // sees a zero vector.
        Vec3 right = normal.cross(new Vec3(0, 1, 0));
        if (right.lengthSqr() < 1.0E-6) {
            right = new Vec3(1, 0, 0);
        }
        return right.normalize();
    }

    /** Draws a ring around {@code center} lying in the plane whose normal is {@code normal}. */
    private static void ring(VfxCanvas c, Vec3 center, Vec3 normal, double radius, double width, double spin) {
        // up is perpendicular to both right and the normal, so right and up span the ring's plane.
        Vec3 n = normal.normalize();
        Vec3 right = side(n);
        Vec3 up = right.cross(n).normalize();
        // Segment count scales with size: radius 2 gives 8, raised to 16; radius 10 gives 40;
        // radius 20 gives 80, capped at 64.
        int steps = Mth.clamp((int) (radius * 4), 16, 64);
        Vec3[] outer = new Vec3[steps + 1];
        Vec3[] inner = new Vec3[steps + 1];
        double half = width * 0.5;
        // Running to steps inclusive makes the last point land one full turn after the first, so
        // the band closes on itself.
        for (int i = 0; i <= steps; i++) {
            double a = spin + (float) Math.TAU * i / steps;
            Vec3 dir = right.scale(Math.cos(a)).add(up.scale(Math.sin(a)));
            outer[i] = center.add(dir.scale(radius + half));
            // The inner edge is floored at zero, so a width larger than twice the radius fills to
            // the center instead of crossing through it.
            inner[i] = center.add(dir.scale(Math.max(0.0, radius - half)));
        }
        c.band(outer, inner);
    }

    /** The roll of a falling drop, so the teardrop art points the way it is moving. */
    private static double tearRoll(VfxCanvas c, Vec3 dir) {
        // Projects the travel direction onto the canvas's left and up axes. atan2(mx, -my) is zero
        // when the drop moves straight down on screen (mx 0, my -1), so zero roll stands for
        // downward travel.
        double mx = dir.x * c.left.x() + dir.y * c.left.y() + dir.z * c.left.z();
        double my = dir.x * c.up.x() + dir.y * c.up.y() + dir.z * c.up.z();
        return Math.atan2(mx, -my);
    }

    /**
     * One falling drop with a small random sideways drift, gravity and block collision; it lives
     * 18 to 27 ticks.
     */
    private static void drip(double x, double y, double z, RandomSource random) {
        ClientVfx.spawn(new Mote(atlas, DROP, true)
                .at(x, y, z)
                .vel((random.nextDouble() - 0.5) * 0.04, -0.05, (random.nextDouble() - 0.5) * 0.04)
                .gravity(0.04).drag(0.98).size(0.22 + random.nextDouble() * 0.10)
                .frame(random.nextInt(4)).collide()
                .color(TEARS).life(18 + random.nextInt(10)));
    }

    /**
     * How many droplets actually spawn is decided by ClientVfx.count. Each leaves at a random
     * heading with horizontal speed 0.4 to 1.4 times speed and upward speed 0.12 to 0.34, then
     * falls and collides for 20 to 31 ticks.
     */
    private static void droplets(Vec3 at, int amount, double speed, RandomSource random) {
        for (int i = 0; i < ClientVfx.count(amount); i++) {
            double a = random.nextDouble() * (float) Math.PI * 2;
            double s = speed * (0.4 + random.nextDouble());
            ClientVfx.spawn(new Mote(atlas, TEAR, true)
                    .at(at.x, at.y, at.z)
                    .vel(Math.cos(a) * s, 0.12 + random.nextDouble() * 0.22, Math.sin(a) * s)
                    .gravity(0.05).drag(0.95).size(0.14 + random.nextDouble() * 0.12)
                    .frame(random.nextInt(4)).collide()
                    .color(TEARS).life(20 + random.nextInt(12)));
        }
    }

    /**
     * Like droplets, but starting 0.2 above the point, spinning, not colliding, and living only 8
     * to 15 ticks.
     */
    private static void sparks(Vec3 at, int amount, double speed, RandomSource random) {
        for (int i = 0; i < ClientVfx.count(amount); i++) {
            double a = random.nextDouble() * (float) Math.PI * 2;
            double s = speed * (0.5 + random.nextDouble());
            ClientVfx.spawn(new Mote(atlas, SPARK, true)
                    .at(at.x, at.y + 0.2, at.z)
                    .vel(Math.cos(a) * s, 0.1 + random.nextDouble() * 0.3, Math.sin(a) * s)
                    .gravity(0.03).drag(0.9).size(0.25 + random.nextDouble() * 0.20)
                    .frame(random.nextInt(4)).spin(random.nextDouble() * (float) Math.TAU, 0)
                    .color(BLUSH).life(8 + random.nextInt(8)));
        }
    }

    // --- orbs gathering at the mouth ------------------------------------

    private static final class Orbit extends VfxEffect {
        /**
         * Id of the ghast whose mouth the ring follows; it is resolved every frame.
         */
        private final int id;
        private final int count;
        private final int duration;
        private final int gap;
        private final int charge;

        Orbit(int id, int count, int duration, int gap) {
            this.id = id;
            // count and gap are kept at least 1 because render divides by both.
            this.count = Math.max(1, count);
            this.duration = duration;
            this.gap = Math.max(1, gap);
            // Ticks spent gathering before the first orb is released. For example, duration 60,
            // count 5 and gap 6 give 30, so orbs leave at ticks 30, 36, 42, 48 and 54; this is
            // never below 1.
            this.charge = Math.max(1, duration - count * gap);
        }

        /**
         * Stays two ticks past duration so the final fade can finish.
         */
        @Override protected boolean alive() { return age < duration + 2; }

        @Override
        public void render(VfxCanvas c) {
            Entity ghast = entity(id);
            if (ghast == null) {
                return;
            }
            float t = time(c);
            // Charge progress, from 0 at spawn to 1 once charge ticks have passed.
            float k = Mth.clamp(t / charge, 0, 1);
            Vec3 look = ghast.getViewVector(c.partial);
            Vec3 body = VfxCanvas.pos(ghast, c.partial).add(0, ghast.getBbHeight() * 0.5, 0);
            // The mouth is the body's mid-height center pushed 0.45 of the ghast's width along its
            // view direction.
            Vec3 mouth = body.add(look.scale(ghast.getBbWidth() * 0.45));
            double radius = ghast.getBbWidth() * 0.30;
            Vec3 right = side(look);
            Vec3 up = right.cross(look).normalize();
            int fired = 0;
            if (t >= charge) {
                // Orbs released so far. With charge 30 and gap 6, t 37 gives (7/6) + 1 = 2, capped
                // at count.
                fired = Math.min(count, (int) ((t - charge) / gap) + 1);
            }
            // Orbs appear one by one as charge rises. The small bias makes one orb show from the
            // first frame (ceil of 0.001 is 1); at k 0.5 with count 5 it gives ceil(2.501) = 3.
            int shown = Math.min(count, (int) Math.ceil(k * count + 1.0E-3));
            // Spin starts at 3 radians and falls quadratically to 0 at full charge, so the ring
            // settles as it fills.
            double spin = (1 - k) * (1 - k) * 3.0;
            float fade = 1f;
            if (fired >= count) {
                // After the last orb leaves, at t = charge + (count-1)*gap, the ring and eye fade
                // out over 6 ticks.
                fade = Mth.clamp(1f - (t - charge - (count - 1) * gap) / 6f, 0, 1);
            }

            c.strip(atlas, true, FACET, TEARS, 0.45f * k * fade).density(3).scroll(t * 4);
            ring(c, mouth, look, radius, 0.7, spin);
            c.faceDecal(atlas, true, EYE, mouth.x, mouth.y, mouth.z, ghast.getBbWidth() * 0.22 * (0.8 + 0.2 * k),
                    0, CRIMSON, (0.35f + 0.25f * Mth.sin(t * 0.5f)) * k * fade);
            // Only orbs not yet released are drawn, indices fired up to shown, so the orbs vanish
            // from the ring in index order as they fire.
            for (int i = fired; i < shown; i++) {
                double a = (float) Math.TAU * i / count + spin;
                Vec3 p = mouth.add(right.scale(Math.cos(a) * radius)).add(up.scale(Math.sin(a) * radius));
                float bob = 0.12f * Mth.sin(t * 0.3f + i);
                // Adding i to the frame index staggers the four-frame animation between orbs.
                c.sprite(atlas, true, ORB, (int) (t / 3f + i) % 4, p.x, p.y + bob, p.z, 1.3, 0, CRIMSON, 0.5f);
                c.sprite(atlas, true, RIPPLE, (int) (t / 4f + i) % 4, p.x, p.y + bob, p.z, 0.6, 0, TEARS, 0.95f);
            }
        }
    }

    // --- the tear streaking at its victim ----------------------------------

    private static final class Tear extends VfxEffect {
        /**
         * Most trail points kept behind the tear.
         */
        private static final int TRAIL = 9;

        /**
         * Matched against tid by TEAR_BURST.
         */
        private final int id;
        private final int target;
        private final double speed;
        private final double turn;
        private final int life;
        private final List<Vec3> trail = new ArrayList<>();
        private Vec3 pos;
        private Vec3 prev;
        private Vec3 dir;
        /**
         * Set when a TEAR_BURST message names this tear or when a step hits a block.
         */
        private boolean dead;

        Tear(int id, Vec3 pos, Vec3 dir, int target, double speed, double turn, int life) {
            this.id = id;
            this.pos = pos;
            this.prev = pos;
            this.dir = dir.normalize();
            this.target = target;
            this.speed = speed;
            this.turn = turn;
            this.life = life;
            trail.add(pos);
        }

        @Override
        public boolean tick(ClientLevel level) {
            // The old position is kept so render can interpolate between ticks.
            prev = pos;
            Entity victim = entity(target);
            if (victim != null) {
                // Aims at the victim's mid-height. turn blends the current heading toward that
                // aim: 0 keeps the heading, 1 snaps onto it. Both length checks keep normalize
                // away from near-zero vectors.
                Vec3 want = victim.position().add(0, victim.getBbHeight() * 0.5, 0).subtract(pos);
                if (want.lengthSqr() > 1.0E-6) {
                    Vec3 steered = dir.lerp(want.normalize(), turn);
                    if (steered.lengthSqr() > 1.0E-6) {
                        dir = steered.normalize();
                    }
                }
            }
            Vec3 next = pos.add(dir.scale(speed));
            // The block clip needs an entity for its context and uses the local player. With no
            // player there is no collision test, and the tear keeps flying through blocks.
            Entity collisionEntity = Minecraft.getInstance().player;
            if (collisionEntity != null) {
                HitResult hit = level.clip(new ClipContext(pos, next,
                        ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, collisionEntity));
                // On a hit the step is cut short at the impact point and the tear dies.
                if (hit.getType() != HitResult.Type.MISS) {
                    next = hit.getLocation();
                    dead = true;
                }
            }
            pos = next;
            trail.add(next);
            // Dropping the oldest point keeps at most TRAIL points.
            if (trail.size() > TRAIL) {
                trail.remove(0);
            }
            // A drop falls every third tick (ages 0, 3, 6, ...).
            if (age % 3 == 0) {
                drip(pos.x, pos.y, pos.z, level.getRandom());
            }
            return super.tick(level);
        }

        /**
         * Ends on a hit or a burst, or otherwise 4 ticks after life.
         */
        @Override protected boolean alive() { return !dead && age < life + 4; }

        @Override
        public void render(VfxCanvas c) {
            Vec3 p = prev.lerp(pos, c.partial);
            float t = time(c);
            if (trail.size() >= 2) {
                Vec3[] points = new Vec3[trail.size()];
                // The trail is copied except for its last stored point, which is replaced by the
                // interpolated head, so the strip meets the sprite smoothly between ticks.
                for (int i = 0; i < points.length - 1; i++) {
                    points[i] = trail.get(i);
                }
                points[points.length - 1] = p;
                c.strip(atlas, true, BEAM, CRIMSON, 0.65f).density(3).scroll(-t * 12)
                        .fade(0, 1).path(points, 0.45, false);
            }
            c.sprite(atlas, true, ORB, (int) (t / 2) % 4, p.x, p.y, p.z, 1.0, 0, CRIMSON, 0.55f);
            // The ripple sprite is rolled so its art follows the current heading.
            c.sprite(atlas, true, RIPPLE, (int) (t / 3) % 4, p.x, p.y, p.z, 0.55, tearRoll(c, dir), TEARS, 1f);
        }
    }

    // --- the tear bursting ---------------------------------------------------

    private static final class Splash extends VfxEffect {
        /**
         * Ticks the splash lasts.
         */
        private static final int LIFE = 34;
        private final Vec3 at;
        private final double radius;
        private final double rotation;
        private final @Nullable VfxCanvas.Patch puddle;

        Splash(ClientLevel level, Vec3 at, double radius) {
            this.at = at;
            this.radius = radius;
            RandomSource random = level.getRandom();
            this.rotation = random.nextDouble() * (float) Math.TAU;
            // The ground height is sampled from half a block above the burst. A puddle patch is
            // built only when the burst is less than 2.5 blocks above that ground; otherwise
            // puddle stays null and no puddle is drawn.
            double ground = VfxCanvas.ground(level, at.x, at.z, at.y + 0.5);
            this.puddle = at.y - ground < 2.5 ? VfxCanvas.patch(level, new Vec3(at.x, ground, at.z), radius) : null;
            // The droplet burst happens once, at construction, not every tick.
            droplets(at, 12, 0.18, random);
        }

        @Override protected boolean alive() { return age < LIFE; }

        @Override
        public void render(VfxCanvas c) {
            float t = time(c);
            float k = Mth.clamp(t / 10f, 0, 1);
            // During the first 10 ticks the splash decal grows from 0.4 to 1.2 times radius while
            // its alpha drops from 1 to 0.
            if (t < 10) {
                c.faceDecal(atlas, true, SPLASH, at.x, at.y, at.z, radius * (0.4 + 0.8 * ease(k)), rotation, TEARS, 1f - k);
                // min(3, ...) keeps the ring frame within 0..3 once k reaches 1.
                c.sprite(atlas, true, RING, Math.min(3, (int) (k * 4)), at.x, at.y, at.z, radius * 1.2, 0, BLUSH, 1f - k);
            }
            if (puddle != null) {
                float a = envelope(t, 2, 14, 20);
                c.decal(atlas, true, SPLASH, puddle, rotation, 0.6 + 0.4 * ease(k), 0.03, CRIMSON, 0.7f * a);
            }
        }
    }

    // --- the wail's expanding rings ----------------------------------------

    private static final class Wail extends VfxEffect {
        /**
         * Tip of the cone the rings travel along.
         */
        private final Vec3 origin;
        private final Vec3 dir;
        private final double tan;
        private final double speed;
        private final double max;
        private final int delay;

        Wail(ClientLevel level, Vec3 origin, Vec3 dir, float half, double speed, double max, int delay) {
            this.origin = origin;
            this.dir = dir.normalize();
            // The tangent of the half-angle turns distance into ring radius, so the rings trace a
            // cone. For example, half 0.5 gives about 0.546, a ring radius of about 5.5 at 10
            // blocks out.
            this.tan = Math.tan(half);
            this.speed = speed;
            this.max = max;
            this.delay = delay;
            RandomSource random = level.getRandom();
            // A short puff of ring motes leaves the origin at construction, going forward with
            // random spread.
            for (int i = 0; i < ClientVfx.count(6); i++) {
                Vec3 v = this.dir.scale(0.3 + random.nextDouble() * 0.3)
                        .add((random.nextDouble() - 0.5) * 0.2, (random.nextDouble() - 0.5) * 0.2, (random.nextDouble() - 0.5) * 0.2);
                ClientVfx.spawn(new Mote(atlas, RING, true)
                        .at(origin.x, origin.y, origin.z).vel(v.x, v.y, v.z)
                        .drag(0.9).size(0.6).grow(0.12).animate().color(BLUSH).life(12));
            }
        }

        /**
         * Lives until the front is 6 blocks past max, enough for the trailing rings (up to 3.6
         * behind) to pass max. For example, speed 1, max 20 and delay 5 end at age 31.
         */
        @Override protected boolean alive() { return (age - delay) * speed < max + 6; }

        @Override
        public void render(VfxCanvas c) {
            // Nothing is drawn until delay ticks have passed.
            float t = time(c) - delay;
            if (t <= 0) {
                return;
            }
            double front = t * speed;
            for (int k = 0; k < 3; k++) {
                // Three rings are spaced 1.8 blocks apart behind the front. Any ring still within
                // 0.6 of the origin or beyond max is skipped.
                double r = front - k * 1.8;
                if (r <= 0.6 || r > max) {
                    continue;
                }
                // Alpha falls linearly with distance and drops by 0.3 for each trailing ring; at
                // half of max, ring 1 gets 0.5 * 0.7 = 0.35.
                float a = (float) (1 - r / max) * (1f - k * 0.3f);
                int color = k == 0 ? BLUSH : CRIMSON;
                Vec3 center = origin.add(dir.scale(r));
                c.strip(atlas, true, RIPPLE, color, 0.9f * a).density(4).scroll(t * 6 + k * 20);
                // The ring radius is held at least 0.4, and the band widens by 0.05 per block
                // travelled.
                ring(c, center, dir, Math.max(0.4, r * tan), 1.0 + r * 0.05, t * 0.05 + k);
            }
        }
    }

    // --- the mouth drawing breath --------------------------------

    private static final class Inhale extends VfxEffect {
        /**
         * Ghast id. When the ghast cannot be found, the stored mouth point is used instead.
         */
        private final int id;
        private final Vec3 mouth;
        private final int duration;

        Inhale(int id, Vec3 mouth, int duration) {
            this.id = id;
            this.mouth = mouth;
            this.duration = duration;
        }

        /**
         * Returns the live mouth point (mid-height, pushed 0.45 of the width along the view) at
         * the given partial tick, or the stored point when the ghast is gone.
         */
        private Vec3 mouth(float partial) {
            Entity ghast = entity(id);
            if (ghast == null) {
                return mouth;
            }
            return VfxCanvas.pos(ghast, partial).add(0, ghast.getBbHeight() * 0.5, 0)
                    .add(ghast.getViewVector(partial).scale(ghast.getBbWidth() * 0.45));
        }

        @Override
        public boolean tick(ClientLevel level) {
            RandomSource random = level.getRandom();
            // Partial 1 gives the current tick's position for spawning.
            Vec3 m = mouth(1f);
            for (int i = 0; i < ClientVfx.count(3); i++) {
                double yaw = random.nextDouble() * (float) Math.TAU;
                double pitch = (random.nextDouble() - 0.5) * Math.PI;
                // Motes start 7 to 11 blocks away in a random direction. Their velocity is the
                // offset divided by 14, matching their 14-tick life, so they stream straight back
                // toward the mouth.
                double dist = 7 + random.nextDouble() * 4;
                Vec3 off = new Vec3(Math.cos(yaw) * Math.cos(pitch), Math.sin(pitch), Math.sin(yaw) * Math.cos(pitch)).scale(dist);
                Vec3 v = off.scale(-1.0 / 14.0);
                ClientVfx.spawn(new Mote(atlas, ORB, true)
                        .at(m.x + off.x, m.y + off.y, m.z + off.z)
                        .vel(v.x, v.y, v.z).drag(1).size(0.35).grow(-0.5)
                        .frame(random.nextInt(4)).color(TEARS).life(14));
            }
            return super.tick(level);
        }

        @Override protected boolean alive() { return age < duration + 2; }

        @Override
        public void render(VfxCanvas c) {
            Entity ghast = entity(id);
            Vec3 m = mouth(c.partial);
            // Falls back to +z so the rings still have a plane when the ghast is missing.
            Vec3 look = new Vec3(0, 0, 1);
            if (ghast != null) {
                look = ghast.getViewVector(c.partial);
            }
            float t = time(c);
            float k = Mth.clamp(t / duration, 0, 1);
            for (int i = 0; i < 3; i++) {
                // Each ring's phase repeats about every 11 ticks (1 / 0.09), and the three rings
                // are a third of a cycle apart. As phase goes from 0 to 1 the radius shrinks from
                // 6.6 to 0.6 while the alpha rises, so the rings close in and brighten.
                float phase = (t * 0.09f + i / 3f) % 1;
                double radius = 0.6 + 6.0 * (1 - phase);
                c.strip(atlas, true, RIPPLE, CRIMSON, 0.85f * phase).density(4).scroll(-t * 8);
                ring(c, m, look, radius, 0.9, i);
            }
            // The mouth orb grows from 1.5 to 3.5 and brightens from 0.4 to 0.9 across the
            // duration.
            c.sprite(atlas, true, ORB, (int) (t / 2) % 4, m.x, m.y, m.z, 1.5 + 2.0 * k, 0, CRIMSON, 0.4f + 0.5f * k);
        }
    }

    // --- the storm cloud under the ghast ------------------------------------------------

    private static final class Storm extends VfxEffect {
        private final int id;
        /**
         * Tick at which drips stop; extend can move it.
         */
        private int end;

        Storm(int id, int duration) {
            this.id = id;
            this.end = duration;
        }

        void extend(int duration) {
            // Counts from the current age and never shortens. With end 40 at age 30, extend(20)
            // gives 50, while extend(5) leaves 40.
            this.end = Math.max(end, age + duration);
        }

        @Override
        public boolean tick(ClientLevel level) {
            Entity ghast = entity(id);
            // With no ghast, or past end, no drops spawn, but the base tick still runs so the
            // effect can age out.
            if (ghast == null || age >= end) {
                return super.tick(level);
            }
            RandomSource random = level.getRandom();
            double w = ghast.getBbWidth();
            for (int i = 0; i < ClientVfx.count(3); i++) {
                double a = random.nextDouble() * (float) Math.TAU;
                // Taking the square root of a uniform value spreads the drops evenly over the
                // disc's area rather than bunching them at the center. The disc reaches 0.55 of
                // the ghast's width, 0.8 below its position.
                double r = Math.sqrt(random.nextDouble()) * w * 0.55;
                drip(ghast.getX() + Math.cos(a) * r, ghast.getY() - 0.8, ghast.getZ() + Math.sin(a) * r, random);
            }
            return super.tick(level);
        }

        /**
         * A 10-tick tail after end leaves room for the fade-out in render.
         */
        @Override protected boolean alive() { return age < end + 10; }

        @Override
        public void render(VfxCanvas c) {
            Entity ghast = entity(id);
            if (ghast == null) {
                return;
            }
            float t = time(c);
            // Fades in over 8 ticks and out over the last 10. With end 100, t 105 gives 1 * 0.5 =
            // 0.5.
            float a = Mth.clamp(t / 8f, 0, 1) * Mth.clamp((end + 10 - t) / 10f, 0, 1);
            Vec3 p = VfxCanvas.pos(ghast, c.partial);
            double w = ghast.getBbWidth();
            double y = p.y - 0.6;

            // Two cloud walls at different radii scroll in opposite directions, so the layers
            // slide past each other.
            c.strip(atlas, false, CLOUD, STORM, 0.85f * a).density(3).scroll(t * 1.5)
                    .wall(p.x, y - 2.2, p.z, w * 0.55, 2.6, t * 0.01, (float) Math.TAU, false);
            c.strip(atlas, false, CLOUD, WINE, 0.7f * a).density(3).scroll(-t * 1.0)
                    .wall(p.x, y - 1.4, p.z, w * 0.40, 1.8, -t * 0.015, (float) Math.TAU, false);
            for (int i = 0; i < 12; i++) {
                double ang = (float) Math.TAU * i / 12f + t * 0.01;
                double r = w * (0.20 + 0.13 * (i % 3));
                c.sprite(atlas, false, CLOUD, i % 4, p.x + Math.cos(ang) * r, y - 0.6 - (i % 2) * 0.8,
                        p.z + Math.sin(ang) * r, w * 0.13, i, STORM, 0.9f * a);
            }
            // A crimson flash shows for 2 of every 23 ticks.
            if ((int) t % 23 < 2) {
                c.sprite(atlas, true, BEAM, (int) t % 4, p.x + Math.sin(t) * w * 0.3, y - 1.5,
                        p.z + Math.cos(t) * w * 0.3, 1.6, 0, CRIMSON, 0.9f * a);
            }
        }
    }

    // --- the sweeping rain curtain and its gap ------------------------------------------------

    private static final class Curtain extends VfxEffect {
        private final ClientLevel level;
        private final Vec3 start;
        private final Vec3 motion;
        private final Vec3 side;
        private final double length;
        private final double gap;
        private final double gapWidth;
        private final double speed;
        private final int life;
        /**
         * One random scroll offset per rain column, so the columns don't fall in step.
         */
        private final double[] phases;

        Curtain(ClientLevel level, Vec3 start, Vec3 motion, double length, double gap, double gapWidth, double speed, int life) {
            this.level = level;
            this.start = start;
            // Motion is flattened to horizontal, and side is the horizontal perpendicular the
            // curtain is laid out along.
            this.motion = new Vec3(motion.x, 0, motion.z).normalize();
            this.side = new Vec3(-this.motion.z, 0, this.motion.x);
            this.length = length;
            this.gap = gap;
            this.gapWidth = gapWidth;
            this.speed = speed;
            this.life = life;
            // Columns sit about 0.55 apart, plus one so both ends have a column. For example,
            // length 6 gives ceil(10.9) + 1 = 12.
            int columns = (int) Math.ceil(length / 0.55) + 1;
            this.phases = new double[columns];
            RandomSource random = level.getRandom();
            for (int i = 0; i < columns; i++) {
                phases[i] = random.nextDouble() * 128;
            }
        }

        /**
         * The curtain's center moves from start along motion at speed blocks per tick.
         */
        private Vec3 center(float t) {
            return start.add(motion.scale(t * speed));
        }

        @Override
        public boolean tick(ClientLevel level) {
            // Every other tick, until 6 ticks before the end, one droplet splashes at a random
            // point along the curtain.
            if (age % 2 == 0 && age < life - 6) {
                RandomSource random = level.getRandom();
                Vec3 center = center(age);
                double along = (random.nextDouble() - 0.5) * length;
                // A point inside the gap (offset gap from the center, gapWidth wide) gets no
                // splash, so the gap stays dry.
                if (Math.abs(along - gap) <= gapWidth * 0.5) {
                    return super.tick(level);
                }
                Vec3 p = center.add(side.scale(along));
                double y = VfxCanvas.ground(level, p.x, p.z, start.y + 2);
                droplets(new Vec3(p.x, y + 0.1, p.z), 1, 0.06, random);
            }
            return super.tick(level);
        }

        @Override protected boolean alive() { return age < life; }

        @Override
        public void render(VfxCanvas c) {
            float t = time(c);
            // If the curtain is effectively invisible, all drawing is skipped.
            float a = envelope(t, 8, life - 10, 10);
            if (a <= 0.01f) {
                return;
            }
            Vec3 center = center(t);
            double half = length * 0.5;

            for (int i = 0; i < phases.length; i++) {
                // Columns are spread evenly from -half to +half along side.
                double along = -half + length * i / (phases.length - 1);
                // Columns inside the gap are left out, which opens the gap in the rain.
                if (Math.abs(along - gap) < gapWidth * 0.5) {
                    continue;
                }
                Vec3 p = center.add(side.scale(along));
                double y = VfxCanvas.ground(level, p.x, p.z, start.y + 2);
                // Columns within 1.5 blocks of either end are dimmed, down to no less than 0.25.
                float edge = (float) Mth.clamp((half - Math.abs(along)) / 1.5, 0.25, 1);
                Vec3 top = new Vec3(p.x, y + CURTAIN_HEIGHT, p.z);
                Vec3 bottom = new Vec3(p.x, y, p.z);
                c.strip(atlas, true, RAIN, TEARS, 0.85f * a * edge).density(9).scroll(-t * 26 + phases[i])
                        .fade(0.2f, 1).path(new Vec3[]{top, bottom}, 0.75, false);
                // A ground ring shows under every third column, and the chosen columns shift every
                // 3 ticks.
                if ((i + (int) (t / 3)) % 3 == 0) {
                    c.flatSprite(atlas, true, RING, ((int) t + i) % 4, p.x, y + 0.03, p.z, 0.55, 0, BLUSH, 0.6f * a);
                }
            }
            Vec3 left = center.add(side.scale(-half));
            Vec3 right = center.add(side.scale(half));
            // A cloud band stretches across the whole curtain just above the column tops.
            Vec3[] cloud = VfxCanvas.line(left.add(0, CURTAIN_HEIGHT + 0.4, 0), right.add(0, CURTAIN_HEIGHT + 0.4, 0), 1);
            c.strip(atlas, false, CLOUD, STORM, 0.8f * a).density(5).scroll(t * 2).path(cloud, 1.4, false);

            // s of -1 and +1 place glowing markers at the two edges of the gap.
            for (int s = -1; s <= 1; s += 2) {
                Vec3 p = center.add(side.scale(gap + s * gapWidth * 0.5));
                double y = VfxCanvas.ground(level, p.x, p.z, start.y + 2);
                float pulse = 0.6f + 0.4f * Mth.sin(t * 0.4f);
                c.sprite(atlas, true, ORB, (int) (t / 3) % 4, p.x, y + 0.6, p.z, 0.9, 0, BLUSH, pulse * a);
                c.sprite(atlas, true, CRYSTAL, (int) (t / 4) % 4, p.x, y + 0.6, p.z, 0.45, 0, BLUSH, a);
            }
        }
    }

    // --- the prism ring, its beams and its shattering ------------------------------------

    private static final class Prism extends VfxEffect {
        private final Vec3 center;
        private final double radius;
        private final int duration;
        private final VfxCanvas.Patch patch;
        private double angle;
        /**
         * from and to are the ends of the eased turn that displayAngle computes; both start at the
         * spawn angle.
         */
        private double from;
        private double to;
        private boolean cycling;
        private int cycleStart;
        /**
         * Warning and firing lengths in ticks; cycle replaces them, each at least 1, because
         * render divides by them.
         */
        private int warn = 1;
        private int fire = 1;
        /**
         * -1 until shatter runs; afterwards, the age at which it ran.
         */
        private int shatterAge = -1;

        Prism(ClientLevel level, Vec3 center, double radius, double angle, int duration) {
            this.center = center;
            this.from = angle;
            this.to = angle;
            this.radius = radius;
            this.duration = duration;
            // The sigil patch reaches one block past the crystal ring.
            this.patch = VfxCanvas.patch(level, center, radius + 1);
            RandomSource random = level.getRandom();
            // One droplet burst at each of the six crystal spots, spaced 60 degrees apart like the
            // crystals.
            for (int k = 0; k < 6; k++) {
                double a = angle + (float) Math.TAU * k / 6f;
                Vec3 p = center.add(Math.cos(a) * radius, 0.2, Math.sin(a) * radius);
                droplets(p, 3, 0.08, random);
            }
        }

        void cycle(double angle, int warn, int fire) {
            // Starting from the angle shown right now means a cycle that arrives mid-turn
            // continues from where the crystals are instead of jumping.
            this.from = displayAngle(age);
            this.to = angle;
            this.cycling = true;
            this.cycleStart = age;
            this.warn = Math.max(1, warn);
            this.fire = Math.max(1, fire);
        }

        void shatter(ClientLevel level) {
            // Only the first shatter takes effect.
            if (shatterAge >= 0) {
                return;
            }
            shatterAge = age;
            RandomSource random = level.getRandom();
            // Shards fly from the six crystal spots at the angle shown at this moment; passing t 0
            // to crystal puts them at full height.
            double a0 = displayAngle(age);
            for (int k = 0; k < 6; k++) {
                Vec3 p = crystal(a0, k, 0);
                for (int i = 0; i < ClientVfx.count(5); i++) {
                    double a = random.nextDouble() * (float) Math.TAU;
                    double s = 0.08 + random.nextDouble() * 0.12;
                    ClientVfx.spawn(new Mote(atlas, CRYSTAL, true)
                            .at(p.x, p.y, p.z).vel(Math.cos(a) * s, 0.15 + random.nextDouble() * 0.2, Math.sin(a) * s)
                            .gravity(0.05).drag(0.95).size(0.18 + random.nextDouble() * 0.12)
                            .frame(random.nextInt(4)).spin(random.nextDouble() * (float) Math.TAU, (random.nextDouble() - 0.5) * 0.6)
                            .collide().color(BLUSH).life(24 + random.nextInt(12)));
                }
                ClientVfx.spawn(new Mote(atlas, RING, true)
                        .at(p.x, p.y, p.z).size(0.8).grow(0.25).animate().color(CRIMSON).life(10));
            }
        }

        /**
         * Before any cycle this is the spawn angle. After one, it eases from from to to over 6
         * ticks starting at cycleStart; for example, halfway through (3 ticks) it sits at the
         * eased value for k 0.5.
         */
        private double displayAngle(float t) {
            if (!cycling) {
                return to;
            }
            float k = Mth.clamp((t - cycleStart) / 6f, 0, 1);
            return Mth.lerp(ease(k), from, to);
        }

        /**
         * Crystal k sits k times 60 degrees past angle. It rises over its first 20 ticks and bobs
         * by 0.12. A t of zero or less, or a shattered prism, forces full height.
         */
        private Vec3 crystal(double angle, int k, float t) {
            double a = angle + Math.PI / 3 * k;
            float rise = Mth.clamp(t / 20f, 0, 1);
            if (shatterAge >= 0 || t <= 0) {
                rise = 1;
            }
            double bob = 0.12 * Math.sin(t * 0.15 + k);
            return center.add(Math.cos(a) * radius, PRISM_HEIGHT * ease(rise) + bob, Math.sin(a) * radius);
        }

        /**
         * A shattered prism lasts 14 more ticks; otherwise it lasts 30 ticks past duration.
         */
        @Override
        protected boolean alive() {
            return shatterAge >= 0 ? age < shatterAge + 14 : age < duration + 30;
        }

        @Override
        public void render(VfxCanvas c) {
            float t = time(c);
            // Fades in over 10 ticks; after a shatter it fades out over 12.
            float a = Mth.clamp(t / 10f, 0, 1);
            if (shatterAge >= 0) {
                a *= Mth.clamp(1f - (t - shatterAge) / 12f, 0, 1);
            }
            c.decal(atlas, true, SIGIL, patch, t * 0.01, 1, 0.03, CRIMSON, 0.3f * a);
            c.strip(atlas, true, FACET, TEARS, 0.55f * a).density(3).scroll(t * 3)
                    .arc(center.x, center.y, center.z, radius - 0.35, radius + 0.35, t * 0.02, (float) Math.TAU, true);

            // Crystals stop being drawn once shattered, because the shard motes replace them.
            if (shatterAge < 0) {
                double shown = displayAngle(t);
                for (int k = 0; k < 6; k++) {
                    Vec3 p = crystal(shown, k, t);
                    c.sprite(atlas, true, ORB, (int) (t / 3 + k) % 4, p.x, p.y, p.z, 1.6, 0, CRIMSON, 0.45f * a);
                    c.sprite(atlas, true, CRYSTAL, (int) (t / 4 + k) % 4, p.x, p.y, p.z, 0.75, 0, BLUSH, a);
                }
            }

            // Beams only show after a cycle, and never after a shatter.
            if (!cycling || shatterAge >= 0) {
                return;
            }
            float local = t - cycleStart;
            // Each beam joins the spot at to plus i times 60 degrees to the opposite spot, so
            // three beams through the center pair up all six crystal positions. Beams use the
            // final angle to, not the eased one.
            for (int i = 0; i < 3; i++) {
                double ang = to + Math.PI / 3 * i;
                Vec3 offset = new Vec3(Math.cos(ang) * radius, 0, Math.sin(ang) * radius);
                Vec3 p0 = center.add(offset.x, PRISM_HEIGHT, offset.z);
                Vec3 p1 = center.add(-offset.x, PRISM_HEIGHT, -offset.z);
                // During the warning window a dashed beam flickers and grows wider and brighter.
                // During the firing window a solid beam narrows from 1.3 to 0.65. After warn +
                // fire nothing is drawn.
                if (local < warn) {
                    float k = local / warn;
                    float flicker = 0.55f + 0.45f * Mth.sin(local * 1.6f);
                    c.strip(atlas, true, DASH, WARNING, (0.35f + 0.5f * k) * flicker).density(2).scroll(-t * 6)
                            .beam(p0, p1, 0.18 + 0.12 * k);
                    c.strip(atlas, true, DASH, WARNING, 0.45f * k).density(1.2).scroll(t * 4)
                            .path(VfxCanvas.line(center.add(offset), center.subtract(offset), 1), 0.9, true);
                } else if (local < warn + fire) {
                    float k = (local - warn) / fire;
                    double width = 1.3 * (1 - 0.5 * k);
                    c.strip(atlas, true, BEAM, CRIMSON, 0.95f).density(2).scroll(t * 20).beam(p0, p1, width);
                    c.strip(atlas, true, BEAM, BLUSH, 1f).density(2.5).scroll(-t * 28).beam(p0, p1, width * 0.4);
                    c.strip(atlas, true, BEAM, CRIMSON, 0.5f * (1 - k)).density(1).scroll(t * 10)
                            .path(VfxCanvas.line(center.add(offset), center.subtract(offset), 1), 1.6, true);
                }
            }
            // The central ring steps through frames 0 to 3 across the firing window.
            if (local >= warn && local < warn + fire) {
                c.sprite(atlas, true, RING, Math.min(3, (int) ((local - warn) / fire * 4)), center.x, center.y + PRISM_HEIGHT, center.z, 2.4, 0, BLUSH, 0.8f);
            }
        }
    }

    // --- the strike marking its ground ---------------------------------------------------

    private static final class BoltWarn extends VfxEffect {
        private final Vec3 spot;
        private final double radius;
        private final int delay;
        private final double rotation;
        private final VfxCanvas.Patch patch;

        BoltWarn(ClientLevel level, Vec3 spot, double radius, int delay) {
            this.spot = spot;
            this.radius = radius;
            // delay is kept at least 1 because render divides by it.
            this.delay = Math.max(1, delay);
            this.rotation = level.getRandom().nextDouble() * (float) Math.TAU;
            this.patch = VfxCanvas.patch(level, spot, radius * 1.3);
        }

        @Override
        public boolean tick(ClientLevel level) {
            RandomSource random = level.getRandom();
            // About 40 percent of ticks spawn one rising spark somewhere inside the radius.
            if (random.nextFloat() < 0.4f) {
                double a = random.nextDouble() * (float) Math.TAU;
                double r = random.nextDouble() * radius;
                ClientVfx.spawn(new Mote(atlas, SPARK, true)
                        .at(spot.x + Math.cos(a) * r, spot.y + 0.1, spot.z + Math.sin(a) * r)
                        .vel(0, 0.08, 0).drag(0.95).size(0.25)
                        .frame(random.nextInt(4)).color(WARNING).life(8));
            }
            return super.tick(level);
        }

        /**
         * Lasts through delay and one tick more, covering the wait before the strike.
         */
        @Override protected boolean alive() { return age < delay + 1; }

        @Override
        public void render(VfxCanvas canvas) {
            float t = time(canvas);
            float k = Mth.clamp(t / delay, 0, 1);
            // The warning ring shrinks from 1.6 times radius to radius while the scar brightens
            // quadratically. With delay 20 at t 10, r is 1.3 times radius and the scar alpha is
            // 0.2 + 0.55 * 0.25 = 0.3375.
            double r = radius * (1.6 - 0.6 * k);
            canvas.strip(atlas, true, DASH, WARNING, 0.5f + 0.5f * k).density(3).scroll(t * 4)
                    .arc(spot.x, spot.y, spot.z, r - 0.22, r + 0.22, t * 0.12, (float) Math.TAU, true);
            canvas.decal(atlas, true, SCAR, patch, rotation, 0.6 + 0.4 * k, 0.03, CRIMSON, 0.2f + 0.55f * k * k);
        }
    }

    // --- the bolt itself --------------------------------------------------------------------

    private static final class Bolt extends VfxEffect {
        /**
         * FLASH is how long the bolt itself shows; LIFE is how long the scorch lasts.
         */
        private static final int FLASH = 8;
        private static final int LIFE = 50;

        private final Vec3 spot;
        private final Vec3 sky;
        private final double radius;
        private final double rotation;
        private final VfxCanvas.Patch patch;
        /**
         * Kept because shape runs again during the flash.
         */
        private final RandomSource random;
        /**
         * Empty until shape fills it in the constructor.
         */
        private Vec3[] main = new Vec3[0];
        private final List<Vec3[]> forks = new ArrayList<>();

        Bolt(ClientLevel level, Vec3 spot, Vec3 sky, double radius) {
            this.spot = spot;
            this.sky = sky;
            this.radius = radius;
            this.random = level.getRandom();
            this.rotation = random.nextDouble() * (float) Math.TAU;
            this.patch = VfxCanvas.patch(level, spot, radius * 1.4);
            shape();
            sparks(spot, 14, 0.25, random);
            droplets(spot.add(0, 0.2, 0), 8, 0.2, random);
            ClientVfx.spawn(new Mote(atlas, RING, true).at(spot.x, spot.y + 0.4, spot.z).size(radius).grow(0.15).animate().color(BLUSH).life(10));
        }

        /**
         * Builds the jagged main path from sky to spot, plus two side forks. It replaces both each
         * time it runs.
         */
        private void shape() {
            Vec3 span = spot.subtract(sky);
            double length = span.length();
            // One segment for about every 1.6 blocks, held between 4 and 40. For example, a
            // 24-block span gives 15 segments and 16 points.
            int n = Mth.clamp((int) (length / 1.6), 4, 40);
            Vec3 right = side(span.normalize());
            Vec3 up = right.cross(span.normalize()).normalize();
            main = new Vec3[n + 1];
            for (int i = 0; i <= n; i++) {
                double f = i / (double) n;
                // Jitter is zero at both ends and peaks at 1.4 blocks midway. The ends are then
                // pinned exactly to sky and spot.
                double amp = 1.4 * Math.sin(f * Math.PI);
                main[i] = sky.add(span.scale(f))
                        .add(right.scale((random.nextDouble() - 0.5) * 2 * amp))
                        .add(up.scale((random.nextDouble() - 0.5) * 2 * amp));
            }
            main[0] = sky;
            main[n] = spot;
            forks.clear();
            for (int b = 0; b < 2; b++) {
                // Each fork starts between a third of the way down and about five sixths of the
                // way down. With n 15 that is 5 + nextInt(7), so index 5 to 11; min keeps the
                // index within main.
                int at = n / 3 + random.nextInt(Math.max(1, n / 2));
                Vec3 p = main[Math.min(at, n)];
                double ang = random.nextDouble() * (float) Math.TAU;
                // Each fork is five points, each step dropping 1 to 1.6 blocks and moving 0.9
                // outward on one heading with jitter.
                Vec3[] fork = new Vec3[5];
                fork[0] = p;
                for (int i = 1; i < fork.length; i++) {
                    fork[i] = fork[i - 1].add(Math.cos(ang) * 0.9 + (random.nextDouble() - 0.5),
                            -1.0 - random.nextDouble() * 0.6, Math.sin(ang) * 0.9 + (random.nextDouble() - 0.5));
                }
                forks.add(fork);
            }
        }

        @Override
        public boolean tick(ClientLevel level) {
            // Reshaping on ticks 1, 3, 5 and 7 makes the bolt flicker while it is visible.
            if (age < FLASH && age % 2 == 1) {
                shape();
            }
            return super.tick(level);
        }

        @Override protected boolean alive() { return age < LIFE; }

        @Override
        public void render(VfxCanvas canvas) {
            float t = time(canvas);
            if (t < FLASH) {
                // Everything in the flash fades linearly to zero at FLASH.
                float a = 1f - t / FLASH;
                canvas.strip(atlas, true, BOLT, CRIMSON, a).density(2).scroll(t * 16).path(main, 1.6, false);
                canvas.strip(atlas, true, BOLT, BLUSH, a).density(3).scroll(-t * 20).path(main, 0.55, false);
                for (Vec3[] fork : forks) {
                    canvas.strip(atlas, true, BOLT, CRIMSON, 0.8f * a).density(3).scroll(t * 12).fade(1, 0).path(fork, 0.7, false);
                }
                canvas.faceDecal(atlas, true, SPLASH, spot.x, spot.y + 0.6, spot.z, radius * (0.8 + t * 0.15), rotation, BLUSH, 0.9f * a);
            }
            // The two scar decals outlast the flash and fade by the envelope.
            float scar = envelope(t, 1, 12, 38);
            canvas.decal(atlas, false, SCAR, patch, rotation, 1.1, 0.02, WINE, 0.65f * scar);
            canvas.decal(atlas, true, SCAR, patch, rotation, 1.0, 0.035, CRIMSON, 0.85f * scar * scar);
        }
    }
}
