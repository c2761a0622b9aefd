/*
 * Turns knight effect messages, each a kind code plus an NBT compound, into client-side visual
 * effects held by ClientVfx. handle either builds a new effect from the compound's fields or
 * changes effects already running: a tether message retires matching hooks, a noose break snaps
 * nooses, and the oath messages steer, lock and then drop oath swords in that order. Each nested
 * effect counts its age in ticks, spawns motes from its constructor or tick, sets its lifetime in
 * alive, and draws strips, sprites and decals on a VfxCanvas each frame. Entities are looked up by
 * id on every use, so a missing or dead one is skipped rather than drawn. Some effects start
 * others: noose snaps and oath landings add Impacts, phalanx charges add Afterimages, and oath
 * landings add FlyingBlades.
 */
package com.gartavia.client.vfx;

import com.gartavia.knight.KnightFx;

import java.util.HashSet;
import java.util.Set;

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

/**
 * Client effects for the knight attacks: reveals, sword sweeps, thrown axes,
 * hooks and their tethers, chain nooses, phalanx charges and the oath sword.
 */
public final class KnightVfx {

    /**
     * Every draw call and mote in this class takes its sprites from this one atlas; the int
     * constants below are sprite indices within it.
     */
    private static final VfxAtlas ATLAS = VfxAtlas.KNIGHT;

    // Strip sprites.
    private static final int CRESCENT = 0, CHAIN_STRIP = 1, STREAK = 2, SPECTER = 3,
            LANE = 4, DOTS = 5, BLADE = 6, SHAFT = 7;
    // Ring sprites.
    private static final int CREST = 0, SHATTER = 1, OATH_SIGIL = 2, GHOST_DECAL = 3;
    // Point sprites.
    private static final int WISP = 0, SHARD = 1, AXE_SPRITE = 2, HOOK_SPRITE = 3,
            LINK = 4, GLINT = 5;

    /**
     * Packed RGB colours, handed to Mote.color and to the canvas draw calls.
     */
    private static final int GHOST = 0xD6ECFF;
    private static final int STEEL = 0x8FB4FF;
    private static final int METAL = 0xE4F08A;
    private static final int CHAIN = 0xB8C4D8;
    private static final int OATH = 0xFFF3C4;
    private static final int WARNING = 0xF2E27A;
    private static final int PALE = 0xF4FAFF;
    private static final int SHADOW = 0x10141C;

    /**
     * Static members only, so instances are never needed.
     */
    private KnightVfx() {
    }

    /**
     * Dispatches one message: kind picks the effect and d supplies its fields, each read with a
     * default of zero or false when absent. Kinds that update running effects scan
     * ClientVfx.effects() and touch every match, not just the first.
     */
    static void handle(ClientLevel level, int kind, CompoundTag d) {
        switch (kind) {
            // Only the entity id is sent; Reveal looks the entity up itself.
            case KnightFx.REVEAL -> ClientVfx.add(new Reveal(level, d.getIntOr("id", 0)));
            // dir is passed on as an int sign; Slash multiplies by it and checks it for being
            // negative, so its sign picks the swing direction.
            case KnightFx.SLASH -> ClientVfx.add(new Slash(level, ClientVfx.vec(d, "c"),
                    d.getFloatOr("a", 0F), d.getFloatOr("sweep", 0F), d.getFloatOr("r", 0F),
                    d.getIntOr("windup", 0), d.getBooleanOr("echo", false), d.getIntOr("dir", 0)));
            case KnightFx.GATHER -> ClientVfx.add(new Gather(
                    d.getIntOr("id", 0), d.getIntOr("d", 0), d.getIntOr("color", 0)));
            case KnightFx.AXE -> ClientVfx.add(new Axe(ClientVfx.vec(d, "a"),
                    ClientVfx.vec(d, "b"), ClientVfx.vec(d, "c"), ClientVfx.vec(d, "e"),
                    d.getIntOr("windup", 0), d.getIntOr("out", 0), d.getIntOr("back", 0),
                    d.getBooleanOr("twin", false)));
            // The hook's id is the caster's entity id; the TETHER case below uses the same id to
            // find this hook again.
            case KnightFx.HOOK -> ClientVfx.add(new Hook(d.getIntOr("id", 0),
                    ClientVfx.vec(d, "o"), ClientVfx.vec(d, "v"),
                    d.getFloatOr("speed", 0F), d.getFloatOr("range", 0F)));
            // A hook with no matching Hook effect still gets its tether, so a lost HOOK message
            // only costs the flight.
            case KnightFx.TETHER -> {
                int hookId = d.getIntOr("id", 0);
                // The hook has latched: retire the flying hook and start the tether.
                for (var e : ClientVfx.effects()) {
                    if (e instanceof Hook hook && hook.id == hookId) {
                        // Setting latched makes Hook.alive return false, so the flying hook stops
                        // being drawn the moment its tether begins.
                        hook.latched = true;
                    }
                }
                ClientVfx.add(new Tether(level, hookId, d.getIntOr("victim", 0),
                        ClientVfx.vec(d, "p"), d.getIntOr("d", 0)));
            }
            case KnightFx.IMPACT -> ClientVfx.add(new Impact(level, ClientVfx.vec(d, "c"),
                    d.getFloatOr("r", 0F), d.getBooleanOr("heavy", false)));
            // A missing id array becomes an empty one, so Noose loops over zero knights instead of
            // failing.
            case KnightFx.NOOSE -> ClientVfx.add(new Noose(level, ClientVfx.vec(d, "c"),
                    d.getIntArray("ids").orElseGet(() -> new int[0]),
                    d.getIntOr("gather", 0), d.getIntOr("d", 0),
                    d.getFloatOr("from", 0F), d.getFloatOr("to", 0F)));
            // The broken knight's id goes to every running noose; snap ignores it in nooses that
            // do not contain that id.
            case KnightFx.NOOSE_BREAK -> {
                int id = d.getIntOr("id", 0);
                for (var e : ClientVfx.effects()) {
                    if (e instanceof Noose noose) {
                        noose.snap(level, id);
                    }
                }
            }
            case KnightFx.NOOSE_SNAP -> ClientVfx.add(new NooseSnap(level, ClientVfx.vec(d, "c"),
                    d.getFloatOr("r", 0F)));
            // Lane offsets arrive as separate float fields o0 to o(n-1), so n = 3 reads o0, o1 and
            // o2; n of zero or less yields no lanes.
            case KnightFx.PHALANX -> {
                int n = d.getIntOr("n", 0);
                float[] offsets = new float[n];
                for (int i = 0; i < n; i++) {
                    offsets[i] = d.getFloatOr("o" + i, 0F);
                }
                ClientVfx.add(new Phalanx(ClientVfx.vec(d, "c"), d.getFloatOr("a", 0F),
                        d.getIntArray("ids").orElseGet(() -> new int[0]), offsets,
                        d.getFloatOr("gap", 0F), d.getFloatOr("back", 0F), d.getFloatOr("len", 0F),
                        d.getIntOr("gather", 0), d.getIntOr("charge", 0)));
            }
            case KnightFx.OATH -> ClientVfx.add(new Oath(
                    d.getIntArray("ids").orElseGet(() -> new int[0]), ClientVfx.vec(d, "s"),
                    d.getIntOr("gather", 0), d.getIntOr("form", 0)));
            // A new sword position only moves swords that are not yet locked, so late position
            // messages cannot drag a locked sword off its landing point.
            case KnightFx.OATH_POS -> {
                Vec3 head = ClientVfx.vec(d, "s");
                for (var e : ClientVfx.effects()) {
                    if (e instanceof Oath oath && oath.lockAge < 0) {
                        oath.goal = head;
                    }
                }
            }
            // Locks every unlocked oath; once locked, its lockAge is at least zero, so a repeated
            // lock message is ignored.
            case KnightFx.OATH_LOCK -> {
                for (var e : ClientVfx.effects()) {
                    if (e instanceof Oath oath && oath.lockAge < 0) {
                        oath.lock(level, ClientVfx.vec(d, "l"), d.getFloatOr("r", 0F),
                                d.getIntOr("lock", 0), d.getIntOr("blades", 0),
                                d.getFloatOr("a", 0F), d.getFloatOr("range", 0F));
                    }
                }
            }
            // A fall is accepted only by a locked sword that is not already falling, so a fall
            // that arrives before its lock does nothing.
            case KnightFx.OATH_FALL -> {
                for (var e : ClientVfx.effects()) {
                    if (e instanceof Oath oath && oath.lockAge >= 0 && oath.fallAge < 0) {
                        oath.fall(d.getIntOr("fall", 0), d.getFloatOr("speed", 0F));
                    }
                }
            }
            // Unknown kinds are dropped silently.
            default -> { }
        }
    }

    /**
     * Returns null when there is no client level, the id is negative, the entity is not loaded, or
     * it is no longer alive; every caller treats null as "skip this entity".
     */
    private static @Nullable Entity entity(int id) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null || id < 0) {
            return null;
        }
        Entity entity = level.getEntity(id);
        return entity != null && entity.isAlive() ? entity : null;
    }

    /**
     * Point at half the entity's bounding-box height above its interpolated position, used as the
     * hand for chains, beams and glows.
     */
    private static Vec3 hand(Entity entity, float partial) {
        return VfxCanvas.pos(entity, partial).add(0, entity.getBbHeight() * 0.5, 0);
    }

    /**
     * One ghostly mote at a point: slightly negative gravity and 0.92 drag make it drift up and
     * slow, while its size of 0.18 to 0.30 shrinks and it lives 16 to 27 ticks.
     */
    private static void wisp(double x, double y, double z, double vx, double vy, double vz,
            int color, RandomSource random) {
        ClientVfx.spawn(new Mote(ATLAS, WISP, true).at(x, y, z).vel(vx, vy, vz)
                .gravity(-0.004).drag(0.92).size(0.18 + random.nextDouble() * 0.12)
                .grow(-0.4).color(color).animate().life(16 + random.nextInt(12)));
    }

    /**
     * Bursts of shards from 0.4 above c. Each flies at a random compass angle with horizontal
     * speed between 0.5 and 1.5 times speed, for example 0.09 to 0.27 when speed is 0.18, plus
     * 0.15 to 0.40 upward, then falls under gravity and collides.
     */
    private static void shards(Vec3 c, int amount, double speed, int color, RandomSource random) {
        for (int i = 0; i < ClientVfx.count(amount); i++) {
            double a = random.nextDouble() * (float) (Math.PI * 2);
            double s = speed * (0.5 + random.nextDouble());
            ClientVfx.spawn(new Mote(ATLAS, SHARD, true).at(c.x, c.y + 0.4, c.z)
                    .vel(Math.cos(a) * s, 0.15 + random.nextDouble() * 0.25, Math.sin(a) * s)
                    .gravity(0.045).drag(0.95).size(0.12 + random.nextDouble() * 0.1)
                    .frame(random.nextInt(4)).spin(random.nextDouble() * (float) (Math.PI * 2),
                            (random.nextDouble() - 0.5) * 0.5)
                    .collide().color(color).life(22 + random.nextInt(14)));
        }
    }

    /**
     * A single brief flash of 9 ticks at a point.
     */
    private static void glint(Vec3 at, double size, int color) {
        ClientVfx.spawn(new Mote(ATLAS, GLINT, true).at(at.x, at.y, at.z)
                .size(size).color(color).animate().life(9));
    }

    /** Quadratic bezier from {@code a} to {@code c} with control point {@code b}. */
    private static Vec3 bezier(Vec3 a, Vec3 b, Vec3 c, double t) {
        // With t = 0 this gives a, with t = 1 it gives c, and at t = 0.5 it gives 0.25a + 0.5b +
        // 0.25c, so the curve bends toward b without passing through it.
        double u = 1.0 - t;
        return a.scale(u * u).add(b.scale(2.0 * u * t)).add(c.scale(t * t));
    }

    /** The line from {@code a} toward {@code b}, cut off at fraction {@code upTo}. */
    private static Vec3[] segment(Vec3 a, Vec3 b, double upTo) {
        // Clamping keeps a draw fraction outside 0 to 1 from overshooting b or reversing; with
        // upTo 0.25 the line runs from a to the point a quarter of the way to b.
        double k = Mth.clamp(upTo, 0.0, 1.0);
        return VfxCanvas.line(a, a.lerp(b, k), 0.5);
    }

    /**
     * A knight's reveal: ghost wisps rise around it while spectral walls ripple
     * outward and a ghost face fades over it.
     */
    private static final class Reveal extends VfxEffect {
        /**
         * Matches the fizzle in render: time / LIFE reaches 1 just as alive turns false, so the
         * walls and face have faded out by then.
         */
        private static final int LIFE = 18;
        private final int id;

        /**
         * The entity is looked up once here for the wisps; if it is missing no wisps spawn, but
         * the effect still lives LIFE ticks and render retries the lookup.
         */
        Reveal(ClientLevel level, int id) {
            this.id = id;
            Entity entity = entity(id);
            if (entity == null) {
                return;
            }
            RandomSource random = level.getRandom();
            Vec3 p = entity.position();
            // Wisps rising in a ring around the knight.
            for (int i = 0; i < ClientVfx.count(10); i++) {
                // Base angles are a tenth of a turn apart with up to 0.4 radians of jitter; the
                // division uses a fixed 10 whatever count(10) returns.
                double a = i * (float) (Math.PI * 2) / 10 + random.nextDouble() * 0.4;
                wisp(p.x + Math.cos(a) * 0.8, p.y + 0.3 + random.nextDouble() * entity.getBbHeight(),
                        p.z + Math.sin(a) * 0.8, Math.cos(a) * 0.08, 0.05, Math.sin(a) * 0.08,
                        GHOST, random);
            }
        }

        @Override
        protected boolean alive() {
            return this.age < LIFE;
        }

        @Override
        public void render(VfxCanvas c) {
            Entity entity = entity(this.id);
            if (entity == null) {
                return;
            }
            float time = time(c);
            // fizzle runs 0 to 1 over the effect's life and a = 1 - fizzle is the shared fade.
            float fizzle = Mth.clamp(time / LIFE, 0F, 1F);
            Vec3 p = VfxCanvas.pos(entity, c.partial);
            float a = 1F - fizzle;
            // Two spectral walls ripple outward while a ghost face fades over
            // the knight.
            c.strip(ATLAS, true, SPECTER, GHOST, 0.85F * a).density(12).scroll(-time * 10)
                    .wall(p.x, p.y, p.z, 0.9 + fizzle * 0.9, 3.4 * (1F - fizzle * 0.7),
                            time * 0.15, (float) (Math.PI * 2), false);
            // The second wall is wider, 1.3 to 2.7, and flattens all the way to zero height.
            c.strip(ATLAS, true, SPECTER, STEEL, 0.6F * a).density(16).scroll(-time * 14)
                    .wall(p.x, p.y, p.z, 1.3 + fizzle * 1.4, 1.6 * (1F - fizzle),
                            -time * 0.2, (float) (Math.PI * 2), false);
            // Alpha uses a squared, so the face fades faster than the walls: at half life the
            // walls sit at half alpha but the face at a quarter.
            c.faceDecal(ATLAS, true, GHOST_DECAL, p.x, p.y + entity.getBbHeight() * 0.55, p.z,
                    1.4 + fizzle * 1.2, 0, STEEL, 0.7F * a * a);
        }
    }

    /**
     * One knight's sword sweep: a warning arc on the ground during the windup,
     * then a steel crescent swinging through it. Echo slashes are drawn in steel
     * with a ghost face over them.
     */
    private static final class Slash extends VfxEffect {
        private final Vec3 c;
        private final float angle, sweep, radius;
        private final int windup, dir;
        private final boolean echo;
        private final ClientLevel level;

        Slash(ClientLevel level, Vec3 c, float angle, float sweep, float radius, int windup,
                boolean echo, int dir) {
            this.level = level;
            this.c = c;
            this.angle = angle;
            this.sweep = sweep;
            this.radius = radius;
            // Windup is floored at 1 so render's time / windup never divides by zero and the burst
            // tick still occurs.
            this.windup = Math.max(1, windup);
            this.echo = echo;
            this.dir = dir;
        }

        @Override
        public boolean tick(ClientLevel level) {
            RandomSource random = level.getRandom();
            // Echo slashes shed steel wisps while they wind up.
            if (this.echo && this.age < this.windup && this.age % 3 == 0) {
                wisp(this.c.x + (random.nextDouble() - 0.5) * 0.8,
                        this.c.y + 0.6 + random.nextDouble() * 1.8,
                        this.c.z + (random.nextDouble() - 0.5) * 0.8, 0, 0.04, 0, STEEL, random);
            }
            // The burst fires once, on the first swinging tick, when the warning gives way to the
            // cut.
            if (this.age == this.windup) {
                int bits = ClientVfx.count(7);
                for (int i = 0; i < bits; i++) {
                    // Shards sit at the centres of equal slices of the arc: with a sweep of pi and
                    // 7 bits the first is pi/14 past the start and the last pi/14 before the end.
                    double a = this.angle - this.sweep * 0.5
                            + this.sweep * (i + 0.5) / bits;
                    double r = this.radius * (0.6 + random.nextDouble() * 0.4);
                    double x = this.c.x + Math.cos(a) * r;
                    double z = this.c.z + Math.sin(a) * r;
                    // (-sin a, cos a) is the tangent to the circle at angle a, signed by dir, so
                    // shards are flung along the swing with a small outward push.
                    double tx = -Math.sin(a) * this.dir;
                    double tz = Math.cos(a) * this.dir;
                    ClientVfx.spawn(new Mote(ATLAS, SHARD, true).at(x, this.c.y + 1.1, z)
                            .vel(tx * 0.25 + Math.cos(a) * 0.08, 0.05, tz * 0.25 + Math.sin(a) * 0.08)
                            .gravity(0.02).drag(0.9).size(0.12).frame(random.nextInt(4))
                            .spin(random.nextDouble() * (float) (Math.PI * 2), 0.4)
                            .color(this.echo ? STEEL : PALE).life(12 + random.nextInt(6)));
                }
            }
            return super.tick(level);
        }

        @Override
        protected boolean alive() {
            // 14 ticks after the windup cover the 4-tick swing and the 10-tick fade computed in
            // render.
            return this.age < this.windup + 14;
        }

        @Override
        public void render(VfxCanvas c) {
            float time = time(c);
            double start = this.angle - this.sweep * 0.5;
            if (time < this.windup) {
                // Warning arc on the ground, filling in as the windup runs.
                float p = time / this.windup;
                int color = this.echo ? STEEL : WARNING;
                // Shared fade-in over the first ticks of the windup; both warning strips scale
                // with it.
                float a = envelope(time, 3, this.windup, 1);
                c.strip(ATLAS, true, DOTS, color, (0.45F + 0.45F * p) * a).scroll(-time * 6)
                        .density(18).arc(this.c.x, this.c.y, this.c.z, this.radius - 0.3, this.radius,
                                start, this.sweep, true);
                // This inner crescent grows from radius 0.3 out to the full radius as the windup
                // progresses, previewing the cut.
                c.strip(ATLAS, true, CRESCENT, color, 0.22F * a).lift(0.02)
                        .arc(this.c.x, this.c.y, this.c.z, 0.3, 0.3 + (this.radius - 0.3) * ease(p),
                                start, this.sweep, true);
                if (this.echo) {
                    float flicker = 0.35F + 0.2F * Mth.sin(time * 0.9F);
                    c.faceDecal(ATLAS, true, GHOST_DECAL, this.c.x, this.c.y + 1.7, this.c.z,
                            1.6, 0, STEEL, flicker * a);
                }
                return;
            }
            // play swings the arc open over 4 ticks; fade holds at 1 through the swing and drops
            // to 0 over the next 10.
            float play = Mth.clamp((time - this.windup) / 4F, 0F, 1F);
            float fade = 1F - Mth.clamp((time - this.windup - 4) / 10F, 0F, 1F);
            double from = start;
            double span = this.sweep * ease(play);
            // A negative dir starts from the opposite end of the arc and sweeps with negative
            // span, so the cut runs the other way over the same sector.
            if (this.dir < 0) {
                from = this.angle + this.sweep * 0.5;
                span = -span;
            }
            int edge = this.echo ? STEEL : PALE;
            double y = this.c.y + 1.1;
            // Two overlapped raised fans read as one swinging steel arc.
            c.strip(ATLAS, true, CRESCENT, edge, 1F * fade).fade(0, 1)
                    .arc(this.c.x, y, this.c.z, this.radius * 0.35, this.radius,
                            from, span, false);
            // Drawn 0.25 lower and a little shorter in span so the two fans overlap without
            // matching exactly.
            c.strip(ATLAS, true, CRESCENT, STEEL, 0.6F * fade).fade(0, 1)
                    .arc(this.c.x, y - 0.25, this.c.z, this.radius * 0.5, this.radius * 1.05,
                            from, span * 0.92, false);
            // A fainter copy of the cut on the ground.
            c.strip(ATLAS, true, CRESCENT, edge, 0.35F * fade).fade(0, 1).lift(0.03)
                    .arc(this.c.x, this.c.y, this.c.z, this.radius * 0.35, this.radius,
                            from, span, true);
            // A small star rides the leading edge of the cut.
            double tip = from + span;
            // tip is the angle the swing has reached, so the star rides at 90% of the radius along
            // the leading edge.
            c.sprite(ATLAS, true, GLINT, 2, this.c.x + Math.cos(tip) * this.radius * 0.9, y,
                    this.c.z + Math.sin(tip) * this.radius * 0.9, 0.7 * fade, time * 0.3, PALE, fade);
            if (this.echo) {
                c.faceDecal(ATLAS, true, GHOST_DECAL, this.c.x, this.c.y + 1.7, this.c.z,
                        1.6 + (1F - fade) * 0.8, 0, STEEL, 0.6F * fade * fade);
            }
        }
    }

    /**
     * Wisps drawn into a knight's hand while it charges, with a ring at its feet
     * and a glow building in the hand.
     */
    private static final class Gather extends VfxEffect {
        private final int id, duration, color;

        Gather(int id, int duration, int color) {
            this.id = id;
            // Floored at 1 so render's time / duration cannot divide by zero.
            this.duration = Math.max(1, duration);
            this.color = color;
        }

        @Override
        public boolean tick(ClientLevel level) {
            Entity entity = entity(this.id);
            if (entity != null && this.age < this.duration) {
                RandomSource random = level.getRandom();
                Vec3 hand = hand(entity, 1);
                // Two wisps per tick until the duration runs out; after that only the ring and
                // glow keep drawing for the remaining 2 ticks.
                for (int i = 0; i < 2; i++) {
                    double a = random.nextDouble() * (float) (Math.PI * 2);
                    // a is a compass angle and b an elevation between -pi/2 and pi/2, placing each
                    // start point on an ellipsoid 2.6 wide and 2.0 tall around the hand.
                    double b = (random.nextDouble() - 0.5) * (float) Math.PI;
                    Vec3 from = hand.add(Math.cos(a) * Math.cos(b) * 2.6, Math.sin(b) * 2.0,
                            Math.sin(a) * Math.cos(b) * 2.6);
                    // Velocity is 11% of the offset toward the hand, so farther wisps start
                    // faster.
                    Vec3 v = hand.subtract(from).scale(0.11);
                    wisp(from.x, from.y, from.z, v.x, v.y, v.z, this.color, random);
                }
            }
            return super.tick(level);
        }

        @Override
        protected boolean alive() {
            return this.age < this.duration + 2;
        }

        @Override
        public void render(VfxCanvas c) {
            Entity entity = entity(this.id);
            if (entity == null) {
                return;
            }
            float time = time(c);
            // p grows from 0 to 1 over the duration and drives the hand glow's size from 0.2 to
            // 0.9.
            float p = Mth.clamp(time / this.duration, 0F, 1F);
            Vec3 pos = VfxCanvas.pos(entity, c.partial);
            Vec3 hand = hand(entity, c.partial);
            float a = envelope(time, 3, this.duration, 2);
            // A spinning ring at the feet, and a glow in the hand that grows as it builds.
            c.strip(ATLAS, true, DOTS, this.color, 0.7F * a).density(20).scroll(time * 8)
                    .arc(pos.x, pos.y, pos.z, 1.5, 1.8, time * 0.12, (float) (Math.PI * 2), true);
            c.sprite(ATLAS, true, GLINT, 2, hand.x, hand.y, hand.z, 0.2 + 0.7 * p, time * 0.2,
                    this.color, a);
        }
    }

    /**
     * A thrown axe on two quadratic bezier legs: out to the far point, then back
     * to the thrower. A twin throw flies a second axe with the two control points
     * swapped.
     */
    private static final class Axe extends VfxEffect {
        private final Vec3 from, out, far, back;
        private final int windup, outTicks, backTicks;
        private final boolean twin;
        private final Vec3[][] paths;

        Axe(Vec3 from, Vec3 out, Vec3 far, Vec3 back, int windup, int outTicks, int backTicks,
                boolean twin) {
            this.from = from;
            this.out = out;
            this.far = far;
            this.back = back;
            // All three spans are floored at 1, so position never divides by zero.
            this.windup = Math.max(1, windup);
            this.outTicks = Math.max(1, outTicks);
            this.backTicks = Math.max(1, backTicks);
            this.twin = twin;
            // One path, or two for a twin throw; index 1 is always the mirrored one in tick and
            // render.
            this.paths = new Vec3[twin ? 2 : 1][];
            for (int k = 0; k < this.paths.length; k++) {
                // Each path is sampled at 33 evenly spaced flight times from 0 to out+back ticks,
                // once, for the warning strip drawn during the windup.
                Vec3[] points = new Vec3[33];
                for (int i = 0; i <= 32; i++) {
                    points[i] = position(i / 32F * (this.outTicks + this.backTicks), k == 1);
                }
                this.paths[k] = points;
            }
        }

        /** Position along the flight at {@code tick ∈ [0, out+back]}, mirrored for the twin. */
        private Vec3 position(float tick, boolean mirrored) {
            // The mirrored flight swaps which control point shapes the outward and return legs;
            // the endpoints stay the same.
            Vec3 firstControl = mirrored ? this.back : this.out;
            Vec3 secondControl = mirrored ? this.out : this.back;
            // For outTicks = 10 and backTicks = 8, tick 5 is t = 0.5 on the outward leg and tick
            // 14 is t = 0.5 on the return leg; ticks past 18 clamp to from.
            if (tick <= this.outTicks) {
                return bezier(this.from, firstControl, this.far,
                        Mth.clamp(tick / this.outTicks, 0F, 1F));
            }
            return bezier(this.far, secondControl, this.from,
                    Mth.clamp((tick - this.outTicks) / this.backTicks, 0F, 1F));
        }

        @Override
        public boolean tick(ClientLevel level) {
            // flight counts ticks since the windup ended; negative while winding up.
            int flight = this.age - this.windup;
            if (flight >= 0 && flight <= this.outTicks + this.backTicks) {
                RandomSource random = level.getRandom();
                for (int k = 0; k < this.paths.length; k++) {
                    Vec3 p = position(flight, k == 1);
                    // Steel wisps trail each axe.
                    wisp(p.x, p.y, p.z, (random.nextDouble() - 0.5) * 0.06, 0.02,
                            (random.nextDouble() - 0.5) * 0.06, STEEL, random);
                    // On the tick the axe reaches the far point, each axe bursts shards there.
                    if (flight == this.outTicks) {
                        // Shards burst at the turning point.
                        shards(p, 5, 0.12, METAL, random);
                    }
                }
            }
            return super.tick(level);
        }

        @Override
        protected boolean alive() {
            // Four extra ticks give render's last 4-tick fade time to finish after the axe
            // returns.
            return this.age < this.windup + this.outTicks + this.backTicks + 4;
        }

        @Override
        public void render(VfxCanvas c) {
            float time = time(c);
            // time is compared to windup, so both warning paths and the growing axe sprite draw
            // only before the throw.
            if (time < this.windup) {
                // The flight path is marked before the throw while the axe grows
                // over the thrower.
                float p = time / this.windup;
                float a = envelope(time, 4, this.windup, 1);
                for (Vec3[] points : this.paths) {
                    c.strip(ATLAS, true, DOTS, WARNING, 0.55F * a).density(14).scroll(-time * 10)
                            .lift(0.03).path(points, 0.55, true);
                }
                c.sprite(ATLAS, true, AXE_SPRITE, 0, this.from.x, this.from.y + 1.6, this.from.z,
                        1.7 * ease(p), time * 0.08, METAL, 0.95F * a);
                c.sprite(ATLAS, true, AXE_SPRITE, 3, this.from.x, this.from.y + 1.6, this.from.z,
                        2.1 * ease(p), time * 0.08, STEEL, 0.3F * a);
                return;
            }
            float flight = time - this.windup;
            // a stays 1 through the flight and falls to 0 over 4 ticks once the axe is back.
            float a = 1F - Mth.clamp((flight - this.outTicks - this.backTicks) / 4F, 0F, 1F);
            for (int k = 0; k < this.paths.length; k++) {
                boolean mirrored = k == 1;
                Vec3 p = position(flight, mirrored);
                // The twin spins in the opposite sense.
                double spin = -flight * 0.9;
                if (mirrored) {
                    spin = -spin;
                }
                // A streak along the axe's recent path.
                Vec3[] trail = new Vec3[8];
                for (int i = 0; i < 8; i++) {
                    // Eight samples stepping 0.8 ticks back from now; clamping at 0 bunches the
                    // early trail on the throw point instead of reaching before the flight.
                    trail[i] = position(Math.max(0, flight - (7 - i) * 0.8F), mirrored);
                }
                c.strip(ATLAS, true, STREAK, GHOST, 0.55F * a).fade(0, 1).scroll(-time * 12)
                        .path(trail, 1.5, false);
                // Fading ghost copies trail the bright axe.
                for (int i = 4; i >= 1; i--) {
                    // Four echoes at 1.2-tick steps; alpha 0.5 * (1 - i/5) gives 0.1 for the
                    // oldest, i = 4, up to 0.4 for i = 1, each turned by 1.08 radians per step.
                    Vec3 ghost = position(Math.max(0, flight - i * 1.2F), mirrored);
                    double echoSpin = spin + i * 1.08;
                    if (mirrored) {
                        echoSpin = spin - i * 1.08;
                    }
                    c.sprite(ATLAS, true, AXE_SPRITE, 1, ghost.x, ghost.y, ghost.z, 1.6,
                            echoSpin, STEEL, 0.5F * (1F - i / 5F) * a);
                }
                c.sprite(ATLAS, true, AXE_SPRITE, 3, p.x, p.y, p.z, 1.95, spin, STEEL, 0.35F * a);
                c.sprite(ATLAS, true, AXE_SPRITE, 0, p.x, p.y, p.z, 1.6, spin, PALE, 1F * a);
                // A shadow on the floor below the axe.
                double ground = VfxCanvas.ground(c.level, p.x, p.z, p.y);
                c.flatSprite(ATLAS, false, AXE_SPRITE, 3, p.x, ground + 0.03, p.z, 1.2, spin,
                        SHADOW, 0.35F * a);
            }
        }
    }

    /**
     * A hook flying out on a chain from the knight's hand until it latches or
     * reaches its range.
     */
    private static final class Hook extends VfxEffect {
        private final int id;
        private final Vec3 origin, dir;
        private final float speed, range;
        /**
         * Set by handle when a TETHER message names this hook's id.
         */
        private boolean latched;

        Hook(int id, Vec3 origin, Vec3 dir, float speed, float range) {
            this.id = id;
            this.origin = origin;
            this.dir = dir;
            this.speed = speed;
            this.range = range;
        }

        @Override
        protected boolean alive() {
            // Ends on latching or once the hook should have reached its range, plus 3 ticks; for
            // range 12 and speed 1.5 that is 8 + 3 = 11 ticks. Speed is floored at 0.1 to avoid
            // dividing by zero.
            return !this.latched && this.age < this.range / Math.max(0.1F, this.speed) + 3;
        }

        @Override
        public void render(VfxCanvas c) {
            float time = time(c);
            // The head moves out along dir at speed per tick and stops at range; the distance is
            // scaled by dir as sent.
            Vec3 anchor = this.origin.add(this.dir.scale(Math.min(this.range, time * this.speed)));
            // If the caster is gone the chain starts from the throw origin instead.
            Vec3 hand = this.origin;
            Entity entity = entity(this.id);
            if (entity != null) {
                hand = hand(entity, c.partial);
            }
            Vec3[] chain = VfxCanvas.line(hand, anchor, 0.5);
            // A faint steel glow behind the chain.
            c.strip(ATLAS, true, STREAK, STEEL, 0.3F).path(chain, 0.8, false);
            // Drawn after the glow so the chain links sit on top of it.
            c.strip(ATLAS, true, CHAIN_STRIP, CHAIN, 0.95F).density(32).path(chain, 0.32, false);
            // The hook head, with a glint on it.
            c.sprite(ATLAS, true, HOOK_SPRITE, 0, anchor.x, anchor.y, anchor.z, 0.75,
                    time * 0.6, PALE, 1F);
            c.sprite(ATLAS, true, GLINT, 1, anchor.x, anchor.y, anchor.z, 0.5, time * 0.3,
                    STEEL, 0.8F);
        }
    }

    /**
     * A latched hook's chain from the knight's hand to the caught entity, or to
     * the latch point once that entity is gone.
     */
    private static final class Tether extends VfxEffect {
        private final int id, victim, duration;
        private final Vec3 anchor;

        Tether(ClientLevel level, int id, int victim, Vec3 anchor, int duration) {
            this.id = id;
            this.victim = victim;
            this.anchor = anchor;
            // Floored at 1 so the effect lives at least one tick.
            this.duration = Math.max(1, duration);
            // A flash and chain shards where the hook latched.
            glint(anchor, 1.2, PALE);
            shards(anchor, 4, 0.08, CHAIN, level.getRandom());
        }

        @Override
        protected boolean alive() {
            return this.age < this.duration;
        }

        @Override
        public void render(VfxCanvas c) {
            // Without the caster there is no hand to anchor the chain, so nothing is drawn.
            Entity entity = entity(this.id);
            if (entity == null) {
                return;
            }
            float time = time(c);
            Vec3 hand = hand(entity, c.partial);
            // Falls back to the latch point when the victim is gone; otherwise the chain ends 0.55
            // of the victim's height above its feet.
            Vec3 prey = this.anchor;
            Entity pulled = entity(this.victim);
            if (pulled != null) {
                prey = VfxCanvas.pos(pulled, c.partial).add(0, pulled.getBbHeight() * 0.55, 0);
            }
            // Fades in over 1 tick and out over the last 3, ending as alive turns false.
            float a = envelope(time, 1, this.duration - 3, 3);
            // Sagging chain with a faint shake, from the casting hand to the victim.
            int links = 12;
            Vec3[] chain = new Vec3[links + 1];
            // Sag swings between 0.20 and 0.50 blocks over time.
            double sag = 0.35 + 0.15 * Mth.sin(time * 0.7F);
            for (int i = 0; i <= links; i++) {
                double u = (double) i / links;
                Vec3 p = hand.lerp(prey, u);
                // sin(u * pi) is zero at u = 0 and u = 1 and peaks at the middle, so sag and shake
                // bend the chain while both ends stay on hand and prey.
                double bulge = Math.sin(u * Math.PI);
                chain[i] = p.add(0, -sag * bulge
                        + Math.sin(time * 2.3 + u * 9) * 0.05 * bulge, 0);
            }
            c.strip(ATLAS, true, STREAK, STEEL, 0.3F * a).scroll(time * 10).path(chain, 0.9, false);
            c.strip(ATLAS, true, CHAIN_STRIP, CHAIN, 1F * a).density(32).scroll(time * 10)
                    .path(chain, 0.34, false);
            // Hook head at the far end, a glint at the hand.
            c.sprite(ATLAS, true, HOOK_SPRITE, 0, prey.x, prey.y, prey.z, 0.75, time * 0.1,
                    PALE, a);
            // The integer frame advances every 2 ticks and cycles through 4 frames.
            c.sprite(ATLAS, true, GLINT, (int) (time * 0.5F) % 4, hand.x, hand.y, hand.z, 0.45,
                    0, METAL, a);
        }
    }

    /**
     * A landing impact: shattered-ground marks, shards and wisps, and a spectral
     * wall rippling outward. Heavy impacts add a ground ring and a short light
     * pillar.
     */
    private static final class Impact extends VfxEffect {
        private static final int LIFE = 26;
        private final VfxCanvas.Patch patch;
        private final float radius;
        private final boolean heavy;
        private final double rotation;

        Impact(ClientLevel level, Vec3 c, float radius, boolean heavy) {
            // The ground patch extends 1.3 times the radius so the decals have room.
            this.patch = VfxCanvas.patch(level, c, radius * 1.3);
            this.radius = radius;
            this.heavy = heavy;
            RandomSource random = level.getRandom();
            // A random rotation for the ground marks.
            this.rotation = random.nextDouble() * (float) (Math.PI * 2);
            // Heavy impacts throw twice as many shards and wisps, 12 instead of 6.
            shards(c, heavy ? 12 : 6, 0.18, PALE, random);
            for (int i = 0; i < ClientVfx.count(heavy ? 12 : 6); i++) {
                double a = random.nextDouble() * (float) (Math.PI * 2);
                wisp(c.x + Math.cos(a) * radius * 0.5, c.y + 0.3, c.z + Math.sin(a) * radius * 0.5,
                        Math.cos(a) * 0.1, 0.06, Math.sin(a) * 0.1, STEEL, random);
            }
            // A white glint over the centre.
            glint(c.add(0, 0.8, 0), radius * 0.8, PALE);
        }

        @Override
        protected boolean alive() {
            return this.age < LIFE;
        }

        @Override
        public void render(VfxCanvas c) {
            float time = time(c);
            float life = Mth.clamp(time / LIFE, 0F, 1F);
            Vec3 p = this.patch.center;
            // flash drives the heavy pillar: full at the start, gone after 8 ticks.
            float flash = 1F - Mth.clamp(time / 8F, 0F, 1F);
            // The shatter mark grows in quickly and fades over the effect's life.
            c.decal(ATLAS, true, SHATTER, this.patch, this.rotation,
                    0.4 + 0.6 * ease(Mth.clamp(time / 4F, 0F, 1F)), 0.03,
                    PALE, 0.9F * (1F - life));
            // A second, steel-tinted copy, slightly turned.
            c.decal(ATLAS, true, SHATTER, this.patch, this.rotation + 0.4, 0.9, 0.025,
                    STEEL, 0.5F * (1F - life));
            // A spectral wall ripples outward.
            float ripple = Mth.clamp(time / 10F, 0F, 1F);
            c.strip(ATLAS, true, SPECTER, GHOST, 0.9F * (1F - ripple)).density(12)
                    .scroll(-time * 12).wall(p.x, p.y, p.z, this.radius * (0.3 + 1.2 * ease(ripple)),
                            1.8 * (1F - ripple), 0, (float) (Math.PI * 2), true);
            if (this.heavy) {
                // An expanding ring on the ground.
                c.strip(ATLAS, true, CRESCENT, STEEL, 0.8F * (1F - ripple)).lift(0.04)
                        .arc(p.x, p.y, p.z, this.radius * 1.6 * ease(ripple), this.radius * 1.6 * ease(ripple) + 0.6,
                                0, (float) (Math.PI * 2), true);
                // A brief light pillar rising from the centre.
                c.strip(ATLAS, true, STREAK, PALE, 0.9F * flash)
                        .beam(p, p.add(0, 5.0 * flash + 0.5, 0), 1.2 * flash + 0.1);
            }
        }
    }

    /**
     * A chain noose strung between a ring of knights, drawing in from one radius
     * to another. Links touching a knight that broke free are no longer drawn.
     */
    private static final class Noose extends VfxEffect {

        private final Vec3 c;
        /**
         * Knight ids in ring order; consecutive ids, with the last wrapping to the first, are
         * joined by a chain.
         */
        private final int[] ids;
        private final int gather, duration;
        private final float from, to;
        /**
         * Ids of knights that broke free; any chain touching one of them is skipped in render for
         * the rest of the effect.
         */
        private final Set<Integer> broken = new HashSet<>();

        Noose(ClientLevel level, Vec3 c, int[] ids, int gather, int duration,
                float from, float to) {
            this.c = c;
            this.ids = ids;
            this.gather = gather;
            this.duration = duration;
            this.from = from;
            this.to = to;
            // The ground patch is sized to the starting radius, the largest the ring gets when it
            // closes inward.
            this.patch = VfxCanvas.patch(level, c, from);
        }

        /** A knight breaking out of the noose: both chains touching it burst into falling links. */
        void snap(ClientLevel level, int id) {
            // Finds the knight's index; with duplicate ids the last one wins. Ids not in this ring
            // leave the noose untouched.
            int n = this.ids.length;
            int at = -1;
            for (int i = 0; i < n; i++) {
                if (this.ids[i] == id) {
                    at = i;
                }
            }
            if (at < 0) {
                return;
            }
            // Recorded before the entity check, so the chains stop drawing even when the breaking
            // knight cannot be found.
            this.broken.add(id);
            RandomSource random = level.getRandom();
            Entity knight = entity(id);
            if (knight == null) {
                return;
            }
            // Both chains that touch this knight break at once.
            for (int side : new int[]{at - 1, at + 1}) {
                Entity other = entity(this.ids[(side + n) % n]);
                if (other == null) {
                    continue;
                }
                Vec3 a = knight.position();
                Vec3 b = other.position();
                for (int i = 0; i < ClientVfx.count(7); i++) {
                    // Each link bit appears at a random point along the chain, at the ring's
                    // height 0.4 above c.
                    Vec3 bit = a.lerp(b, random.nextDouble());
                    ClientVfx.spawn(new Mote(ATLAS, LINK, true).at(bit.x, this.c.y + 0.4, bit.z)
                            .vel((random.nextDouble() - 0.5) * 0.25, 0.2 + random.nextDouble() * 0.2,
                                    (random.nextDouble() - 0.5) * 0.25).gravity(0.05).drag(0.96)
                            .size(0.16).frame(random.nextInt(4))
                            .spin(random.nextDouble() * (float) (Math.PI * 2),
                                    (random.nextDouble() - 0.5) * 0.6)
                            .collide().color(CHAIN).life(28 + random.nextInt(10)));
                }
            }
            glint(knight.position().add(0, 1.0, 0), 1.4, PALE);
        }

        /** Ring radius: held at the start radius during the gather, then eased to the end radius. */
        private double radius(float time) {
            // The ring holds the starting radius until the gather ends.
            if (time < this.gather) {
                return this.from;
            }
            float p = Mth.clamp((time - this.gather) / this.duration, 0F, 1F);
            // p * p * (3 - 2p) is a smoothstep, so the ring starts and stops gently: from 8 to 3,
            // halfway through the time (p = 0.5) gives 5.5.
            return Mth.lerp(p * p * (3 - 2 * p), this.from, this.to);
        }

        @Override
        protected boolean alive() {
            // 6 ticks after the close give the envelope's fade-out time to finish.
            return this.age < this.gather + this.duration + 6;
        }

        @Override
        public void render(VfxCanvas c) {
            float time = time(c);
            float a = envelope(time, 8, this.gather + this.duration, 6);
            double r = radius(time);
            // A faint ground decal scaled with the ring.
            c.decal(ATLAS, true, CREST, this.patch, time * 0.01,
                    Math.max(0.2, r / this.from), 0.02, STEEL, 0.35F * a);
            // Warning ring at the current radius.
            c.strip(ATLAS, true, DOTS, WARNING, 0.55F * a).density(16).scroll(-time * 6)
                    .arc(this.c.x, this.c.y, this.c.z, Math.max(0, r - 0.3), r, time * 0.02,
                            (float) (Math.PI * 2), true);
            // Chains start drawing 8 ticks before the gather ends and reach full length as it
            // ends; before then only the decal and warning ring show.
            float draw = Mth.clamp((time - (this.gather - 8)) / 8F, 0F, 1F);
            if (draw <= 0) {
                return;
            }
            int n = this.ids.length;
            double y = this.c.y + 0.35;
            for (int i = 0; i < n; i++) {
                // j wraps, so the last knight's chain goes back to the first and closes the loop.
                int j = (i + 1) % n;
                if (this.broken.contains(this.ids[i]) || this.broken.contains(this.ids[j])) {
                    continue;
                }
                Entity ka = entity(this.ids[i]);
                Entity kb = entity(this.ids[j]);
                if (ka == null || kb == null) {
                    continue;
                }
                Vec3 pa = VfxCanvas.pos(ka, c.partial);
                Vec3 pb = VfxCanvas.pos(kb, c.partial);
                // Chain ends are taken at one shared height from the centre, not at each knight's
                // own height.
                Vec3 sa = new Vec3(pa.x, y, pa.z);
                Vec3 sb = new Vec3(pb.x, y, pb.z);
                // Each chain draws out from its knight, then wavers slightly.
                Vec3[] base = segment(sa, sb, draw);
                Vec3[] cord = new Vec3[base.length];
                for (int k = 0; k < base.length; k++) {
                    // u runs 0 to 1 along the chain; the max guards a single-point chain, and
                    // adding i to the phase keeps neighbouring chains from wavering in step.
                    double u = (double) k / Math.max(1, base.length - 1);
                    double bulge = Math.sin(u * Math.PI);
                    cord[k] = base[k].add(0, Math.sin(time * 1.7 + u * 8 + i) * 0.06 * bulge, 0);
                }
                c.strip(ATLAS, true, STREAK, STEEL, 0.35F * a).scroll(time * 8).path(cord, 0.9, false);
                c.strip(ATLAS, true, CHAIN_STRIP, CHAIN, 1F * a).density(32).scroll(time * 3)
                        .path(cord, 0.34, false);
                // A glint marks the knight end of each chain.
                c.sprite(ATLAS, true, GLINT, (int) (time * 0.4F + i) % 4, sa.x, sa.y, sa.z, 0.4, 0, METAL, a);
            }
        }

        /**
         * Assigned in the constructor from the starting radius.
         */
        private final VfxCanvas.Patch patch;
    }

    /**
     * The noose snapping shut: chain links fly out, a spectral wall collapses
     * inward, and a heavy impact follows.
     */
    private static final class NooseSnap extends VfxEffect {
        private final Vec3 c;
        private final float radius;

        NooseSnap(ClientLevel level, Vec3 c, float radius) {
            this.c = c;
            this.radius = radius;
            // Chain links fly outward and tumble under gravity.
            RandomSource random = level.getRandom();
            // All links spawn at once from the constructor, at 0.5 above the centre.
            for (int i = 0; i < ClientVfx.count(14); i++) {
                double a = random.nextDouble() * (float) (Math.PI * 2);
                double s = 0.15 + random.nextDouble() * 0.2;
                ClientVfx.spawn(new Mote(ATLAS, LINK, true).at(c.x, c.y + 0.5, c.z)
                        .vel(Math.cos(a) * s, 0.25 + random.nextDouble() * 0.2, Math.sin(a) * s)
                        .gravity(0.05).drag(0.96).size(0.18).frame(random.nextInt(4))
                        .spin(random.nextDouble() * (float) (Math.PI * 2), (random.nextDouble() - 0.5) * 0.6)
                        .collide().color(CHAIN).life(30 + random.nextInt(10)));
            }
        }

        @Override
        public boolean tick(ClientLevel level) {
            // The Impact is added five ticks in, after the wall has mostly collapsed, and uses the
            // snap radius for its size.
            if (this.age == 5) {
                // A heavy impact shortly after the snap.
                ClientVfx.add(new Impact(level, this.c, this.radius, true));
            }
            return super.tick(level);
        }

        @Override
        protected boolean alive() {
            // Eight ticks: the 6-tick collapse plus a short hold.
            return this.age < 8;
        }

        @Override
        public void render(VfxCanvas c) {
            float time = time(c);
            float p = Mth.clamp(time / 6F, 0F, 1F);
            // A spectral wall collapsing inward.
            double r = Mth.lerp(p * p, this.radius * 1.8, 0.3);
            c.strip(ATLAS, true, SPECTER, STEEL, 0.9F).density(12).scroll(-time * 16)
                    .wall(this.c.x, this.c.y, this.c.z, r, 1.2 + p * 1.5, time * 0.3,
                            (float) (Math.PI * 2), true);
            // A chain ring shrinking with the wall.
            c.strip(ATLAS, true, CHAIN_STRIP, CHAIN, 0.9F).density(32).lift(0.35)
                    .arc(this.c.x, this.c.y, this.c.z, Math.max(0, r - 0.17), r + 0.17, time * 0.3,
                            (float) (Math.PI * 2), false);
        }
    }

    /**
     * A fading ghost face left where a charging knight stood.
     */
    private static final class Afterimage extends VfxEffect {
        private final Vec3 p;
        private final double size;
        private final int life;

        /**
         * size is the entity height at spawn; life is in ticks.
         */
        Afterimage(Vec3 p, double size, int life) {
            this.p = p;
            this.size = size;
            this.life = life;
        }

        @Override
        protected boolean alive() {
            return this.age < this.life;
        }

        @Override
        public void render(VfxCanvas c) {
            // k goes 0 to 1 over life; the face is drawn at half the stored height and fades
            // linearly from alpha 0.5.
            float k = Mth.clamp(time(c) / this.life, 0F, 1F);
            c.faceDecal(ATLAS, true, GHOST_DECAL, this.p.x, this.p.y + this.size * 0.5, this.p.z,
                    this.size * 0.6, 0, STEEL, 0.5F * (1F - k));
        }
    }

    /**
     * A line of knights charging with lances: warning lanes on the ground and a
     * marked gap lane while they gather, then lances, afterimages and trails
     * through the charge.
     */
    private static final class Phalanx extends VfxEffect {

        private final Vec3 c, dir, side;
        private final int[] ids;
        private final Vec3[][] lanes;
        private final Vec3[] gapLane;
        private final int gather, charge;

        Phalanx(Vec3 c, float angle, int[] ids, float[] offsets, float gap, float back,
                float length, int gather, int charge) {
            this.c = c;
            // A unit vector in the horizontal plane at the given angle; side is dir turned a
            // quarter turn, giving the axis along which the lane offsets are measured.
            this.dir = new Vec3(Math.cos(angle), 0, Math.sin(angle));
            this.side = new Vec3(-this.dir.z, 0, this.dir.x);
            this.ids = ids;
            this.gather = gather;
            this.charge = charge;
            this.lanes = new Vec3[offsets.length][];
            for (int i = 0; i < offsets.length; i++) {
                // Each lane starts at its side offset from c, moved back against the charge
                // direction, and runs length blocks along dir.
                Vec3 start = c.add(this.side.scale(offsets[i])).subtract(this.dir.scale(back));
                this.lanes[i] = VfxCanvas.line(start, start.add(this.dir.scale(length)), 1);
            }
            // The gap lane is built like the others from its own side offset.
            Vec3 gapStart = c.add(this.side.scale(gap)).subtract(this.dir.scale(back));
            this.gapLane = VfxCanvas.line(gapStart, gapStart.add(this.dir.scale(length)), 1);
        }

        @Override
        public boolean tick(ClientLevel level) {
            int t = this.age - this.gather;
            // t counts ticks since the charge began; on every second tick of the charge each
            // knight leaves an afterimage and a wisp. For charge = 10 that is ticks 0, 2, 4, 6 and
            // 8, five afterimages per knight.
            if (t >= 0 && t < this.charge && t % 2 == 0) {
                RandomSource random = level.getRandom();
                for (int id : this.ids) {
                    Entity entity = entity(id);
                    if (entity == null) {
                        continue;
                    }
                    // Afterimages and ghost wisps trail each charging knight.
                    ClientVfx.add(new Afterimage(entity.position(),
                            entity.getBbHeight(), 10));
                    // Wisps drift backward against the charge direction.
                    wisp(entity.getX(), entity.getY() + 0.4, entity.getZ(),
                            -this.dir.x * 0.1, 0.05, -this.dir.z * 0.1, GHOST, random);
                }
            }
            if (t == 0) {
                // A glint ahead of each knight as the charge begins.
                for (int id : this.ids) {
                    Entity entity = entity(id);
                    if (entity != null) {
                        // The glint sits 2.8 blocks ahead of each knight and 1 above its position.
                        glint(entity.position().add(0, 1.0, 0).add(this.dir.scale(2.8)),
                                1.0, PALE);
                    }
                }
            }
            return super.tick(level);
        }

        @Override
        protected boolean alive() {
            // The extra 12 ticks cover the 10-tick lance falloff in render.
            return this.age < this.gather + this.charge + 12;
        }

        @Override
        public void render(VfxCanvas c) {
            float time = time(c);
            // The lanes brighten while the knights gather, then fade out over the charge.
            float wash;
            if (time < this.gather) {
                // During the gather the lanes fade in and brighten from 0.4 toward 0.8; at gather
                // end this meets the 0.8 starting value of the charge branch.
                wash = envelope(time, 6, this.gather, 1) * (0.4F + 0.4F * time / this.gather);
            } else {
                float cool = Mth.clamp((time - this.gather) / this.charge, 0F, 1F);
                wash = 0.8F * (1F - cool);
            }
            // Nearly invisible lanes are not drawn.
            if (wash > 0.01F) {
                for (Vec3[] lane : this.lanes) {
                    c.strip(ATLAS, true, LANE, WARNING, wash).density(8.0 / 0.85).scroll(-time * 14)
                            .lift(0.03).path(lane, 1.7, true);
                }
                c.strip(ATLAS, true, DOTS, GHOST, wash * 0.8F).density(16).scroll(time * 4).lift(0.03)
                        .path(this.gapLane, 0.5, true);
            }
            // Lances and trails appear only from 6 ticks before the charge.
            if (time < this.gather - 6) {
                return;
            }
            // rise grows the lance over those 6 ticks; falloff fades it over 10 ticks after the
            // charge ends.
            float rise = Mth.clamp((time - (this.gather - 6)) / 6F, 0F, 1F);
            float falloff = 1F - Mth.clamp((time - this.gather - this.charge) / 10F, 0F, 1F);
            boolean running = time >= this.gather && time < this.gather + this.charge;
            for (int id : this.ids) {
                Entity entity = entity(id);
                if (entity == null) {
                    continue;
                }
                Vec3 p = VfxCanvas.pos(entity, c.partial);
                // Named feet, but set 1.0 above the knight's position; the lance starts 0.4 behind
                // this point.
                Vec3 feet = p.add(0, 1.0, 0);
                // The lance extends forward from each knight.
                Vec3 base = feet.subtract(this.dir.scale(0.4));
                Vec3 tip = base.add(this.dir.scale(3.4 * rise));
                // The lance grows to 3.4 blocks; density is scaled inversely with its current
                // length, floored at 0.1 to avoid dividing by zero at rise = 0.
                c.strip(ATLAS, true, SHAFT, PALE, rise * falloff)
                        .density(118 / Math.max(0.1, 3.4 * rise)).beam(base, tip, 0.75);
                c.strip(ATLAS, true, STREAK, STEEL, 0.3F * rise * falloff).beam(base, tip.add(this.dir.scale(0.6)), 1.4);
                // running is true only during the charge window itself, so trails stop the instant
                // it ends while lances keep fading.
                if (running) {
                    // Air and ground trails behind each charging knight.
                    Vec3[] comet = VfxCanvas.line(p.add(0, 1.2, 0).subtract(this.dir.scale(7)), p.add(0, 1.2, 0), 1);
                    c.strip(ATLAS, true, STREAK, STEEL, 0.65F).fade(0, 1).scroll(-time * 20)
                            .path(comet, 2.2, false);
                    Vec3[] ground = VfxCanvas.line(p.subtract(this.dir.scale(9)), p, 1);
                    c.strip(ATLAS, true, STREAK, GHOST, 0.45F).fade(0, 0.9F).scroll(-time * 20)
                            .lift(0.04).path(ground, 1.4, true);
                }
            }
        }
    }

    /**
     * A giant sword formed above the knights by beams from their hands. It eases
     * after its goal position until it is locked over a landing point, then
     * falls, stands planted, and sends a ring of blades flying outward.
     */
    private static final class Oath extends VfxEffect {
        /**
         * Blade length in blocks when fully formed.
         */
        private static final double LENGTH = 8;
        /**
         * Ticks the sword stays planted after impact before its 10-tick fizzle.
         */
        private static final int PLANTED = 50;

        private final int[] ids;
        private final int gather, form;
        /**
         * goal is where messages want the sword; shown eases toward it each tick; previous is
         * shown one tick earlier, for interpolating between ticks in render.
         */
        private Vec3 goal, shown, previous, landing = Vec3.ZERO;
        private VfxCanvas.Patch patch;
        private float radius;
        private int lock, blades;
        private float bladeAngle, range, speed;
        /**
         * -1 means not yet; lockAge and fallAge record the age when lock and fall arrive, and
         * handle checks them to keep the order form, lock, fall.
         */
        int lockAge = -1, fallAge = -1;
        private int fall;

        Oath(int[] ids, Vec3 sword, int gather, int form) {
            this.ids = ids;
            this.goal = sword;
            this.shown = sword;
            this.previous = sword;
            this.gather = gather;
            this.form = form;
        }

        /**
         * Fixes the landing and blade ring; the patch is half a block wider than the warning
         * radius. Position messages no longer move the sword after this.
         */
        void lock(ClientLevel level, Vec3 landing, float radius, int lock, int blades, float angle, float range) {
            this.lockAge = this.age;
            this.landing = landing;
            this.radius = radius;
            this.lock = lock;
            this.blades = blades;
            this.bladeAngle = angle;
            this.range = range;
            this.patch = VfxCanvas.patch(level, landing, radius + 0.5);
            glint(this.shown, 2.0, OATH);
        }

        void fall(int fall, float speed) {
            this.fallAge = this.age;
            // Floored at 1 so render's progress division never divides by zero.
            this.fall = Math.max(1, fall);
            this.speed = speed;
        }

        /**
         * Age of the landing tick, compared as an int in tick.
         */
        private float impactAge() {
            return this.fallAge + this.fall;
        }

        @Override
        public boolean tick(ClientLevel level) {
            // The sword eases towards its goal position.
            this.previous = this.shown;
            // Each tick closes 35% of the remaining gap: a goal 10 blocks away is 3.5 closer after
            // one tick and 5.775 after two.
            this.shown = this.shown.lerp(this.goal, 0.35);
            RandomSource random = level.getRandom();
            // One golden wisp per tick after the gather, within 4 blocks below the shown position,
            // until the sword falls.
            if (this.fallAge < 0 && age > this.gather) {
                // Golden wisps rise around the sword while it is held up.
                Vec3 s = this.shown;
                double a = random.nextDouble() * (float) (Math.PI * 2);
                wisp(s.x + Math.cos(a) * 1.2, s.y - random.nextDouble() * 4,
                        s.z + Math.sin(a) * 1.2, 0, 0.03, 0, OATH, random);
            }
            // Runs once, on the landing tick.
            if (this.fallAge >= 0 && this.age == (int) impactAge()) {
                // The sword lands: a heavy impact, shards, and a ring of flying blades.
                ClientVfx.add(new Impact(level, this.landing, this.radius, true));
                shards(this.landing, 16, 0.25, OATH, random);
                for (int i = 0; i < this.blades; i++) {
                    // Blades are evenly spaced around a full turn from bladeAngle; render's
                    // warning lanes use the same spacing, so each blade flies along its lane. With
                    // zero blades neither loop runs.
                    double a = this.bladeAngle + i * (float) (Math.PI * 2) / this.blades;
                    Vec3 dir = new Vec3(Math.cos(a), 0, Math.sin(a));
                    Vec3 origin = this.landing.add(0, 0.8, 0).add(dir.scale(1.2));
                    // A blade stops at the first block in its way.
                    double reach = this.range;
                    // The block clip needs an entity for its context, so the local player is used;
                    // with no player the blade flies its full range.
                    Entity player = Minecraft.getInstance().player;
                    if (player != null) {
                        HitResult wall = level.clip(new ClipContext(origin,
                                origin.add(dir.scale(this.range)), ClipContext.Block.COLLIDER,
                                ClipContext.Fluid.NONE, player));
                        if (wall.getType() != HitResult.Type.MISS) {
                            // A hit shortens the blade's reach to the distance from its origin to
                            // the first block collider in its path.
                            reach = wall.getLocation().distanceTo(origin);
                        }
                    }
                    ClientVfx.add(new FlyingBlade(origin, dir, this.speed, reach));
                }
            }
            // Fires once as the planted time ends and the fizzle begins.
            if (this.fallAge >= 0 && this.age == (int) impactAge() + PLANTED) {
                // A last burst of shards as the planted sword fades.
                shards(this.landing.add(0, 2.0, 0), 14, 0.15, OATH, random);
            }
            return super.tick(level);
        }

        @Override
        protected boolean alive() {
            // After a fall the life runs to planted time plus the 10-tick fizzle; an unlocked or
            // unfallen sword is removed 120 ticks after forming ends.
            if (this.fallAge >= 0) {
                return this.age < impactAge() + PLANTED + 10;
            }
            return this.age < this.gather + this.form + 120;
        }

        @Override
        public void render(VfxCanvas c) {
            float time = time(c);
            // How far the sword has formed.
            float drawn = Mth.clamp((time - this.gather) / this.form, 0F, 1F);
            // Blends last tick's and this tick's eased positions so motion is smooth between
            // ticks.
            Vec3 s = this.previous.lerp(this.shown, c.partial);
            float fizzle = 1F;
            // Hilt position: above the sword point while forming, then dropping
            // from the locked height to its planted height over the landing point.
            Vec3 hilt = s.add(0, 2.4 * ease(drawn), 0);
            if (this.fallAge >= 0) {
                // f * f accelerates the drop from the sky point, 2.4 above the current position
                // but over the landing, to 6.4 above the landing point.
                float f = Mth.clamp((time - this.fallAge) / this.fall, 0F, 1F);
                Vec3 ground = this.landing.add(0, 6.4, 0);
                Vec3 sky = new Vec3(this.landing.x, s.y + 2.4, this.landing.z);
                hilt = sky.lerp(ground, f * f);
                float rest = time - impactAge();
                // fizzle fades the blade over 10 ticks once planted time passes.
                if (rest > PLANTED) {
                    fizzle = 1F - Mth.clamp((rest - PLANTED) / 10F, 0F, 1F);
                }
            }
            // The beams build up during the gather and fade once the fall starts.
            float beam = Mth.clamp((time - this.gather * 0.5F) / (this.gather * 0.5F), 0F, 1F);
            if (this.fallAge >= 0) {
                beam *= 1F - Mth.clamp((time - this.fallAge) / 4F, 0F, 1F);
            }
            if (beam > 0.01F) {
                // A beam from each knight's hand to the forming sword.
                Vec3 focus = hilt.subtract(0, 2.4 * ease(drawn), 0);
                for (int id : this.ids) {
                    Entity entity = entity(id);
                    if (entity == null) {
                        continue;
                    }
                    Vec3 from = hand(entity, c.partial);
                    c.strip(ATLAS, true, STREAK, OATH, 0.8F * beam).scroll(-time * 16).beam(from, focus, 0.35);
                    c.strip(ATLAS, true, STREAK, STEEL, 0.35F * beam).scroll(-time * 10).beam(from, focus, 0.9);
                    c.sprite(ATLAS, true, GLINT, (int) (time * 0.4F) % 4, from.x, from.y, from.z,
                            0.4, 0, OATH, beam);
                }
                c.sprite(ATLAS, true, GLINT, 2, focus.x, focus.y, focus.z, 0.6 + 1.6 * drawn,
                        time * 0.1, OATH, beam);
            }
            if (drawn > 0) {
                // Blade, width and pommel all scale with ease(drawn); the pommel sits 12% of the
                // blade length above the hilt.
                double l = LENGTH * ease(drawn);
                Vec3 tip = hilt.subtract(0, l, 0);
                Vec3 pommel = hilt.add(0, l * 0.12, 0);
                double width = 1.9 * ease(drawn);
                // Density is inverse to the pommel-to-tip distance, floored at 0.1; the dim steel
                // copy is 1.5 times wider behind the bright blade.
                c.strip(ATLAS, true, BLADE, STEEL, 0.35F * fizzle)
                        .density(128 / Math.max(0.1, pommel.distanceTo(tip))).beam(pommel, tip, width * 1.5);
                c.strip(ATLAS, true, BLADE, OATH, fizzle).density(128 / Math.max(0.1, pommel.distanceTo(tip)))
                        .beam(pommel, tip, width);
                c.strip(ATLAS, true, DOTS, OATH, 0.7F * drawn * fizzle).density(16).scroll(time * 6)
                        .arc(hilt.x, hilt.y - l * 0.18, hilt.z, 1.2, 1.5, time * 0.1, (float) (Math.PI * 2), false);
                c.strip(ATLAS, true, SPECTER, GHOST, 0.4F * drawn * fizzle).density(14).scroll(-time * 10)
                        .wall(hilt.x, tip.y, hilt.z, 0.9, l * 0.8, -time * 0.2, (float) (Math.PI * 2), false);
            }
            // Warnings show from the lock until 4 ticks after landing; the patch is checked
            // because only lock creates it.
            if (this.lockAge >= 0 && this.patch != null && (this.fallAge < 0 || time < impactAge() + 4)) {
                // Warning sigil, ring and blade lanes where the sword will land.
                float lock = time - this.lockAge;
                // Fades in over 3 ticks after the lock and out over 4 after lock + fall ticks.
                float a = envelope(lock, 3, this.lock + this.fall, 4);
                c.decal(ATLAS, true, OATH_SIGIL, this.patch, time * 0.03, 1, 0.03,
                        WARNING, (0.55F + 0.3F * Mth.sin(time * 0.8F)) * a);
                c.strip(ATLAS, true, DOTS, WARNING, 0.7F * a).density(16).scroll(-time * 8)
                        .arc(this.landing.x, this.landing.y, this.landing.z, this.radius - 0.3,
                                this.radius, 0, (float) (Math.PI * 2), true);
                for (int i = 0; i < this.blades; i++) {
                    double az = this.bladeAngle + i * (float) (Math.PI * 2) / this.blades;
                    Vec3 dir = new Vec3(Math.cos(az), 0, Math.sin(az));
                    // Lanes run from 1.2 out, where the blades start, to the full range, whether
                    // or not a blade's reach is later cut short by a wall.
                    Vec3[] bearing = VfxCanvas.line(this.landing.add(dir.scale(1.2)),
                            this.landing.add(dir.scale(this.range)), 1);
                    c.strip(ATLAS, true, LANE, WARNING, 0.4F * a).density(16 / 0.9).scroll(-time * 12)
                            .lift(0.04).path(bearing, 0.9, true);
                }
            }
        }
    }

    /**
     * One blade of the ring, flying straight out from the landing point until it
     * reaches its range or a wall, where it bursts into shards.
     */
    private static final class FlyingBlade extends VfxEffect {
        private final Vec3 origin, dir;
        private final float speed;
        private final double reach;
        private boolean burst;

        FlyingBlade(Vec3 origin, Vec3 dir, float speed, double reach) {
            this.origin = origin;
            this.dir = dir;
            // Floored at 0.05 so the divisions in alive and render stay finite.
            this.speed = Math.max(0.05F, speed);
            this.reach = reach;
        }

        @Override
        public boolean tick(ClientLevel level) {
            // The burst flag makes the shards spawn once, on the first tick the blade has covered
            // its reach.
            if (!this.burst && this.age * this.speed >= this.reach) {
                this.burst = true;
                // Shards where the blade stops.
                shards(this.origin.add(this.dir.scale(this.reach)), 4, 0.1, OATH, level.getRandom());
            }
            return super.tick(level);
        }

        @Override
        protected boolean alive() {
            // Flight time is reach / speed; 6 more ticks let the blade fade at its stopping point.
            return this.age < this.reach / this.speed + 6;
        }

        @Override
        public void render(VfxCanvas c) {
            float time = time(c);
            // The tip advances speed blocks per tick and stops at reach.
            double travelled = Math.min(this.reach, time * this.speed);
            // Simplifies to (time - reach / speed) / 6: full alpha during flight, then a linear
            // fade over the 6 ticks after arrival.
            float fade = 1F - Mth.clamp((float) ((time * this.speed - this.reach) / (this.speed * 6.0)), 0F, 1F);
            Vec3 tip = this.origin.add(this.dir.scale(travelled));
            // The blade is 1.7 blocks long behind its tip; the wake covers up to 6 blocks of path
            // behind the tip, ending at the pommel.
            Vec3 pommel = tip.subtract(this.dir.scale(1.7));
            // A streak along the last stretch of the flight.
            Vec3[] wake = VfxCanvas.line(this.origin.add(this.dir.scale(
                    Math.max(0, travelled - 6))), pommel, 0.8);
            c.strip(ATLAS, true, STREAK, STEEL, 0.6F * fade).fade(0, 1).scroll(-time * 16).path(wake, 0.7, false);
            c.strip(ATLAS, true, BLADE, OATH, fade)
                    .density(128 / 1.7).beam(pommel, tip, 0.55);
        }
    }
}
