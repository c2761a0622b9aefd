/*
 * Turns Lich effect messages into client-side visuals: handle reads an effect type and a tag of
 * parameters, builds one or more VfxEffect objects and registers them with ClientVfx, and
 * sometimes spawns loose Mote particles straight away. Each effect keeps an age counter that its
 * tick method advances once per tick; there it may spawn motes and decides whether to stay alive.
 * Its render method draws strips, sprites and decals on a VfxCanvas from a frame time.
 * Entity-bound effects look their entity up by id on each tick and frame, and stop or skip drawing
 * once it is gone. The blast, wisps and stars helpers are shared bursts reused by handle and by
 * effects that reach an impact tick.
 */
package com.gartavia.client.vfx;

import com.gartavia.lich.LichFx;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Client-side visual effects for the Lich, dispatched by effect type from the data tag sent by
 * the server.
 */
public final class LichVfx {

    /**
     * All sprites, strips and decals in this class come from this one atlas; the small integers
     * passed beside it pick a layer and frame within it.
     */
    private static final VfxAtlas ATLAS = VfxAtlas.LICH;

    /**
     * Packed RGB colours shared by the effects below; colours sent by the server arrive separately
     * in the "color" key.
     */
    private static final int TWILIGHT = 0x8A6BFF;
    private static final int SOUL_FIRE = 0x5CFFE0;
    private static final int DRAIN = 0xFF3F6E;
    private static final int VOID = 0xB04CFF;
    private static final int DANGER = 0xFF4A3A;
    private static final int STARLIGHT = 0xDCE6FF;

    /**
     * Holds only static dispatch and nested effect types, so it is never instantiated.
     */
    private LichVfx() {}

    /**
     * Every parameter is read with a default of 0, so a key missing from the tag yields a
     * zero-sized or zero-length effect rather than an exception. Several constructors clamp
     * durations for that reason.
     */
    static void handle(ClientLevel level, int type, CompoundTag extra) {
        switch (type) {
            // sigil
            case LichFx.SIGIL -> ClientVfx.add(new Sigil(level, ClientVfx.vec(extra, "c"),
                    extra.getFloatOr("r", 0f), extra.getIntOr("d", 0), extra.getIntOr("color", 0),
                    extra.getIntOr("kind", 0)));
            // sigil with a falling star
            case LichFx.STAR -> {
                // The centre, radius and duration are shared by both effects below, so the falling
                // star lands on the circle exactly when the circle's own duration ends.
                Vec3 c = ClientVfx.vec(extra, "c");
                float r = extra.getFloatOr("r", 0f);
                int d = extra.getIntOr("d", 0);
                // This case ignores any colour or kind in the tag and always draws a twilight
                // pentagram circle.
                ClientVfx.add(new Sigil(level, c, r, d, TWILIGHT, LichFx.SIGIL_PENTAGRAM));
                // The sigil's duration is passed as the star's fuse, which ties the impact tick to
                // the end of the circle's charge.
                ClientVfx.add(new FallingStar(c, r, extra.getFloatOr("h", 0f), d));
            }
            // beam
            case LichFx.BEAM -> ClientVfx.add(new Beam(ClientVfx.vec(extra, "a"), ClientVfx.vec(extra, "b"),
                    extra.getFloatOr("w", 0f), extra.getIntOr("windup", 0), extra.getIntOr("d", 0),
                    extra.getIntOr("color", 0)));
            // chain: cuts an existing tether between the pair, then starts a new one if a duration is given
            case LichFx.CHAIN -> {
                // Entity ids identify the tether; the match below is directional, so a chain from
                // B to A is not cut by a message naming A to B.
                int from = extra.getIntOr("from", 0);
                int to = extra.getIntOr("to", 0);
                // Matching chains are only flagged here. Each one emits its wisp burst and reports
                // itself dead on its own next tick, so the old tether vanishes with a puff.
                for (VfxEffect e : ClientVfx.effects()) {
                    if (e instanceof Chain ch && ch.from == from && ch.to == to) {
                        // Writing the nested class's private field is allowed because Chain is a
                        // member of this class.
                        ch.cut = true;
                    }
                }
                // A duration of 0 or less makes the message a pure cut with no replacement tether.
                if (extra.getIntOr("d", 0) > 0) {
                    ClientVfx.add(new Chain(from, to, extra.getIntOr("d", 0), extra.getIntOr("color", 0)));
                }
            }
            // orb
            case LichFx.ORB -> ClientVfx.add(new Orb(extra.getIntOr("id", 0), extra.getFloatOr("h", 0f),
                    extra.getFloatOr("s", 0f), extra.getIntOr("d", 0), extra.getIntOr("color", 0),
                    extra.getIntOr("style", 0)));
            // mark
            case LichFx.MARK -> ClientVfx.add(new Mark(extra.getIntOr("id", 0), extra.getFloatOr("r", 0f),
                    extra.getIntOr("d", 0)));
            // blast
            case LichFx.BLAST -> blast(level, ClientVfx.vec(extra, "c"), extra.getFloatOr("r", 0f),
                    extra.getIntOr("color", 0));
            // flame
            case LichFx.FLAME ->
                    ClientVfx.add(new Flame(ClientVfx.vec(extra, "c"), extra.getFloatOr("r", 0f),
                            extra.getFloatOr("h", 0f), extra.getIntOr("d", 0), extra.getIntOr("color", 0)));
            // prison
            case LichFx.PRISON -> ClientVfx.add(new Prison(ClientVfx.vec(extra, "c"),
                    extra.getFloatOr("r", 0f), extra.getFloatOr("h", 0f), extra.getIntOr("d", 0)));
            // vortex
            case LichFx.VORTEX -> ClientVfx.add(new Vortex(level, ClientVfx.vec(extra, "c"),
                    extra.getFloatOr("r", 0f), extra.getIntOr("d", 0)));
            // slash
            case LichFx.SLASH -> ClientVfx.add(new Slash(extra.getIntOr("id", 0), extra.getFloatOr("reach", 0f),
                    extra.getFloatOr("half", 0f), extra.getIntOr("windup", 0)));
            // blink
            case LichFx.BLINK -> {
                // The origin gets a larger spread of wisps and the destination a tighter burst of
                // stars, while the Blink effect draws the path between them.
                Vec3 a = ClientVfx.vec(extra, "a");
                Vec3 b = ClientVfx.vec(extra, "b");
                ClientVfx.add(new Blink(a, b));
                // A spread of 1.0 scatters wisps across a 1-block square horizontally and 1.6
                // blocks vertically around the origin.
                wisps(level, a, 1.0, ClientVfx.count(8), VOID);
                stars(level, b, 0.6, ClientVfx.count(5), STARLIGHT);
            }
            // rune wave
            case LichFx.RUNE_WAVE -> ClientVfx.add(new RuneWave(ClientVfx.vec(extra, "c"),
                    extra.getFloatOr("speed", 0f), extra.getFloatOr("max", 0f), extra.getFloatOr("th", 0f),
                    extra.getIntOr("delay", 0), extra.getIntOr("color", 0)));
            // Unknown type codes are ignored, so a newer server sending an unfamiliar effect
            // leaves the client unchanged.
            default -> {
            }
        }
    }

    // --- shared motes -------------------------------------------------------

    private static void blast(ClientLevel level, Vec3 c, float r, int color) {
        // The ring and flash are a tracked effect, while the shards and wisps below are loose
        // motes; both come from the same centre and radius.
        ClientVfx.add(new Blast(c, r, color));
        // The level's random source is used, so particle layouts vary between casts.
        RandomSource rng = level.getRandom();
        // Flying crystal shards arc out of the burst point.
        int shards = ClientVfx.count(6 + (int) (r * 2));
        // Shards start on a 0.4-block circle, 0.6 above the centre. They leave along their own
        // angle at 0.12 to 0.32 horizontal speed with 0.3 to 0.6 upward speed, then fall under
        // gravity.
        for (int i = 0; i < shards; i++) {
            double ang = rng.nextDouble() * Mth.TWO_PI;
            double speed = 0.12 + rng.nextDouble() * 0.2;
            // The atlas layer 2 motes pick one of four frames at random and spin randomly; collide
            // is set, unlike the wisps.
            ClientVfx.spawn(new Mote(ATLAS, 2, false).at(c.x + Math.cos(ang) * 0.4, c.y + 0.6,
                    c.z + Math.sin(ang) * 0.4)
                    .vel(Math.cos(ang) * speed, 0.3 + rng.nextDouble() * 0.3, Math.sin(ang) * speed)
                    .gravity(0.04).drag(0.97).size(0.18 + rng.nextDouble() * 0.12).frame(rng.nextInt(4))
                    .spin(rng.nextDouble() * Mth.TWO_PI, (rng.nextDouble() - 0.5) * 0.6)
                    .collide().life(34 + rng.nextInt(14)));
        }
        // Soul wisps rise from the ground where the burst struck.
        int souls = ClientVfx.count(4 + (int) r);
        // Each wisp starts anywhere up to 70% of the radius from the centre, so they fill the
        // struck area rather than its rim.
        for (int i = 0; i < souls; i++) {
            double ang = rng.nextDouble() * Mth.TWO_PI;
            double dist = rng.nextDouble() * r * 0.7;
            // The negative gravity makes these wisps rise a little faster over time, against their
            // drag.
            ClientVfx.spawn(new Mote(ATLAS, 1, true).at(c.x + Math.cos(ang) * dist, c.y + 0.3,
                    c.z + Math.sin(ang) * dist)
                    .vel(0, 0.08 + rng.nextDouble() * 0.08, 0).gravity(-0.004).drag(0.95)
                    .size(0.3 + rng.nextDouble() * 0.2).color(color).animate().life(20 + rng.nextInt(10)));
        }
    }

    /**
     * Scatters n wisps in a box of width spread around c, stretched 1.6 times vertically, with a
     * slight upward drift and short 14 to 21 tick lives.
     */
    private static void wisps(ClientLevel level, Vec3 c, double spread, int n, int color) {
        RandomSource rng = level.getRandom();
        for (int i = 0; i < n; i++) {
            ClientVfx.spawn(new Mote(ATLAS, 3, true)
                    .at(c.x + (rng.nextDouble() - 0.5) * spread, c.y + (rng.nextDouble() - 0.5) * spread * 1.6,
                            c.z + (rng.nextDouble() - 0.5) * spread)
                    .vel((rng.nextDouble() - 0.5) * 0.08, 0.03, (rng.nextDouble() - 0.5) * 0.08)
                    .drag(0.92).size(0.18 + rng.nextDouble() * 0.12).color(color).animate()
                    .life(14 + rng.nextInt(8)));
        }
    }

    /**
     * Like wisps but using atlas layer 0 in a cube of side spread, with more upward speed (0.04 to
     * 0.10) and shorter 10 to 15 tick lives.
     */
    private static void stars(ClientLevel level, Vec3 c, double spread, int n, int color) {
        RandomSource rng = level.getRandom();
        for (int i = 0; i < n; i++) {
            ClientVfx.spawn(new Mote(ATLAS, 0, true)
                    .at(c.x + (rng.nextDouble() - 0.5) * spread, c.y + (rng.nextDouble() - 0.5) * spread,
                            c.z + (rng.nextDouble() - 0.5) * spread)
                    .vel((rng.nextDouble() - 0.5) * 0.1, 0.04 + rng.nextDouble() * 0.06,
                            (rng.nextDouble() - 0.5) * 0.1)
                    .drag(0.9).size(0.25 + rng.nextDouble() * 0.2).color(color).animate()
                    .life(10 + rng.nextInt(6)));
        }
    }

    /** Kind-dispatched magic circle — the shared "I cast an area effect" language. */
    private static final class Sigil extends VfxEffect {

        /**
         * Circle centre, also the point the ground patch is built around.
         */
        private final Vec3 c;
        private final float radius;
        private final int duration;
        private final int color;
        private final int kind;
        /** Ground patch the decals are projected onto. */
        private final VfxCanvas.Patch patch;

        Sigil(ClientLevel level, Vec3 c, float radius, int duration, int color, int kind) {
            this.c = c;
            this.radius = radius;
            // Clamped to at least 1 because render divides by it to get charge progress.
            this.duration = Math.max(1, duration);
            this.color = color;
            this.kind = kind;
            // The ground patch is computed once at construction, so the decal stays on the terrain
            // sampled when the cast began.
            this.patch = VfxCanvas.patch(level, c, radius);
        }

        /**
         * Every fifth tick during the charge, one mote rises from a random point on the rim. For a
         * duration of 40 that is ticks 5, 10 up to 35, seven motes. Rift circles emit none.
         */
        @Override
        public boolean tick(ClientLevel level) {
            age++;
            if (kind != LichFx.SIGIL_RIFT && age % 5 == 0 && age < duration) {
                RandomSource rng = level.getRandom();
                double ang = rng.nextDouble() * Mth.TWO_PI;
                ClientVfx.spawn(new Mote(ATLAS, 0, true).at(c.x + Math.cos(ang) * radius, c.y + 0.2,
                        c.z + Math.sin(ang) * radius).vel(0, 0.06, 0).drag(0.96)
                        .size(0.22).color(color).animate().life(16));
            }
            return alive();
        }

        /**
         * The 6 extra ticks keep the effect alive for the flash that render draws after the charge
         * ends.
         */
        @Override
        protected boolean alive() {
            return age < duration + 6;
        }

        /**
         * Rift circles take an early branch; every other kind draws the shared circle layout
         * below.
         */
        @Override
        public void render(VfxCanvas c) {
            // p is the charge fraction from 0 to 1. The envelope call takes a 4-tick fade-in and a
            // 6-tick tail after duration, matching alive().
            float t = time(c);
            float p = Mth.clamp(t / duration, 0, 1);
            float a = envelope(t, 4, duration, 6);

            // Rift circles skip the circle's brightening, inner ring, wall and flash.
            if (kind == LichFx.SIGIL_RIFT) {
                // A fast-spinning decal that grows to full size over the cast.
                float rise = ease(p);
                // The decal turns at 0.25 per time unit, versus 0.02 for the plain circle, and its
                // scale grows from half to full with the eased charge.
                c.decal(ATLAS, true, 2, patch, -t * 0.25, 0.5 + 0.5 * rise, 0.02,
                        color, 0.9f * a);
                // One scrolling ring around the edge.
                c.strip(ATLAS, true, 0, color, 0.8f * a).scroll(t * 3).arc(this.c.x, this.c.y,
                        this.c.z, radius - 0.35, radius, 0, Mth.TWO_PI, true);
                // Nothing below applies to a rift.
                return;
            }

            // The magic circle: a ground decal that brightens as the cast charges, with a
            // scrolling ring around its edge.
            int layer = kind == LichFx.SIGIL_PENTAGRAM ? 1 : kind == LichFx.SIGIL_SKULL ? 3 : 0;
            // Pentagram uses layer 1, skull layer 3, and any other kind layer 0. Its alpha climbs
            // from 0.35 to 0.9 of the envelope as the charge fills.
            c.decal(ATLAS, true, layer, patch, -t * 0.02, 1.0, 0.02,
                    color, (0.35f + 0.55f * p) * a);
            // The outer ring is 0.45 wide at the rim; Math.max keeps its inner edge at 0 for
            // circles under 0.45 radius.
            c.strip(ATLAS, true, 0, color, 0.9f * a).scroll(t * 1.5).lift(0.01)
                    .arc(this.c.x, this.c.y, this.c.z, Math.max(0, radius - 0.45), radius, 0, Mth.TWO_PI, true);
            // A counter-scrolling inner ring for larger circles.
            double inner = radius * 0.55;
            // The inner ring is drawn only when radius * 0.55 exceeds 0.6, which means radius
            // above about 1.09. Radius 2 gives a ring from 0.8 to 1.1.
            if (inner > 0.6) {
                // It scrolls the opposite way to the outer ring and at a different speed, so the
                // two read as counter-rotating.
                c.strip(ATLAS, true, 0, STARLIGHT, 0.55f * a).scroll(-t * 2).lift(0.015)
                        .arc(this.c.x, this.c.y, this.c.z, inner - 0.3, inner, 0, Mth.TWO_PI, true);
            }
            // As the cast completes, a wall of energy rises around the edge.
            if (p > 0.6f) {
                // Maps the last 40% of the charge onto 0..1. At p = 0.8, rise = 0.5 and the wall
                // stands 0.3 + 0.7 = 1.0 high, reaching 1.7 at full charge.
                float rise = (p - 0.6f) / 0.4f;
                c.strip(ATLAS, true, 0, color, 0.7f * rise * a)
                        .scroll(t * 2.5).edges(0, 1).wall(this.c.x, this.c.y, this.c.z, radius, 0.3 + rise * 1.4, 0, Mth.TWO_PI, true);
            }
            // On detonation the whole surface flashes and dims.
            if (t > duration) {
                // k runs from 0 to 1 over the 6 ticks after the charge ends, growing the white
                // flash by up to 15% while its alpha falls to 0.
                float k = (t - duration) / 6f;
                c.decal(ATLAS, true, layer, patch, -t * 0.02, 1.0 + k * 0.15, 0.03,
                        0xFFFFFF, 0.8f * (1f - k));
            }
        }
    }

    /** Capability climax: a star falls from the sky, burst on impact. */
    private static final class FallingStar extends VfxEffect {

        /**
         * Ticks spent falling before the fuse, and ticks the impact column lingers after it.
         */
        private static final int FALL = 10;
        private static final int AFTER = 14;

        private final Vec3 c;
        private final float radius;
        private final float height;
        /**
         * The tick on which the star lands; handle passes the sigil's duration here.
         */
        private final int fuse;

        FallingStar(Vec3 c, float radius, float height, int fuse) {
            this.c = c;
            this.radius = radius;
            this.height = height;
            this.fuse = fuse;
        }

        /**
         * Age is incremented before the comparison, so the impact fires on tick fuse and a fuse of
         * 0 or less never fires it.
         */
        @Override
        public boolean tick(ClientLevel level) {
            age++;
            // On impact it reuses the shared blast in twilight and adds starlight one block up,
            // spread across the full radius.
            if (age == fuse) {
                blast(level, c, radius, TWILIGHT);
                stars(level, c.add(0, 1, 0), radius, ClientVfx.count(6), STARLIGHT);
            }
            return alive();
        }

        /**
         * The effect outlives the impact by AFTER ticks so the column can fade.
         */
        @Override
        protected boolean alive() {
            return age < fuse + AFTER;
        }

        @Override
        public void render(VfxCanvas c) {
            float t = time(c);
            // The fall window is the FALL ticks ending at the fuse; before it nothing is drawn.
            float dt = fuse - FALL;
            if (t >= dt && t < fuse) {
                // The star streaks down: an accelerating head with a trail above it.
                float k = (t - dt) / FALL;
                // Squaring the linear progress makes the head accelerate. Halfway through the
                // fall, k = 0.25 and the head is 12 of its 16 blocks above the centre.
                k = k * k;
                double y = this.c.y + 16 * (1 - k);
                Vec3 head = new Vec3(this.c.x, y, this.c.z);
                // Trail above the head.
                c.strip(ATLAS, true, 3, TWILIGHT, 0.95f).density(64.0 / 3)
                        .beam(head, head.add(0, 6, 0), 1.1);
                c.strip(ATLAS, true, 3, 0xFFFFFF, 0.8f).density(32)
                        .beam(head, head.add(0, 4, 0), 0.45);
                c.sprite(ATLAS, true, 0, 1, head.x, head.y, head.z, 1.1, t * 0.3, STARLIGHT, 1.0f);
                c.sprite(ATLAS, true, 3, 2, head.x, head.y, head.z, 0.8, -t * 0.2, TWILIGHT, 0.8f);
                // During the fall, the impact branch below must not also draw.
                return;
            }
            if (t >= fuse) {
                // Impact: a fading column rises from the point of impact.
                float k = (t - fuse) / AFTER;
                float fade = 1f - k;
                Vec3 base = this.c;
                c.strip(ATLAS, true, 1, TWILIGHT, 0.9f * fade).scroll(-t * 10)
                        .beam(base, base.add(0, height, 0), radius * 1.3 * (1 - k * 0.6));
                c.strip(ATLAS, true, 1, 0xFFFFFF, 0.8f * fade).scroll(-t * 14)
                        .beam(base, base.add(0, height * 1.1, 0), radius * 0.45);
                // The flash sprite sits 0.8 above the impact point and shrinks from 1.6 to 0.6
                // times the radius.
                c.sprite(ATLAS, true, 0, 1, base.x, base.y + 0.8, base.z, radius * (1.6 - k), t * 0.2, STARLIGHT, fade);
            }
        }
    }

    /**
     * A straight beam from a to b, charged for windup ticks and then fired until duration. The
     * impact burst at b happens in tick on the windup tick.
     */
    private static final class Beam extends VfxEffect {

        private final Vec3 a;
        private final Vec3 b;
        private final float width;
        private final int windup;
        private final int duration;
        private final int color;

        Beam(Vec3 a, Vec3 b, float width, int windup, int duration, int color) {
            this.a = a;
            this.b = b;
            this.width = width;
            this.windup = windup;
            this.duration = duration;
            this.color = color;
        }

        /**
         * As with the falling star, a windup of 0 or less never triggers the impact burst because
         * age is at least 1 when checked.
         */
        @Override
        public boolean tick(ClientLevel level) {
            age++;
            if (age == windup) {
                // Impact at the far end: sparks and starlight.
                RandomSource rng = level.getRandom();
                // Sparks leave b in a ring at 0.2 horizontal speed with 0.15 to 0.35 upward speed,
                // then fall and collide.
                int sparks = ClientVfx.count(6);
                for (int i = 0; i < sparks; i++) {
                    double ang = rng.nextDouble() * Mth.TWO_PI;
                    ClientVfx.spawn(new Mote(ATLAS, 2, false).at(b.x, b.y, b.z)
                            .vel(Math.cos(ang) * 0.2, 0.15 + rng.nextDouble() * 0.2, Math.sin(ang) * 0.2)
                            .gravity(0.04).size(0.14 + rng.nextDouble() * 0.1).frame(rng.nextInt(4))
                            .spin(ang, 0.3).collide().life(26));
                }
                stars(level, b, 0.5, ClientVfx.count(3), STARLIGHT);
            }
            return alive();
        }

        @Override
        protected boolean alive() {
            // Duration counts from the start of the windup, not from the moment the beam fires.
            return age < duration;
        }

        @Override
        public void render(VfxCanvas c) {
            float t = time(c);
            // With a windup of 0, this branch is skipped entirely, so the division by windup below
            // never sees zero.
            if (t < windup) {
                // Charging: a thin streak flickers in and fattens, a muzzle bloom blossoms at the
                // source.
                float k = t / windup;
                // Alpha flickers between 0.7 and 1.0 and ramps in over the first 3 ticks. The
                // streak widens from 0.35 to 0.5 as the charge fills.
                float flicker = 0.7f + 0.3f * Mth.sin(t * 1.9f);
                c.strip(ATLAS, true, 0, color, 0.8f * flicker * Math.min(1f, t / 3f))
                        .scroll(t * 6).density(24).beam(a, b, 0.35 + k * 0.15);
                c.sprite(ATLAS, true, 0, 1, a.x, a.y, a.z, 0.3 + k * 0.6, t * 0.4, STARLIGHT, k);
                // The target-end sprite cycles through four frames, advancing one frame every 2
                // ticks.
                c.sprite(ATLAS, true, 3, (int) ((t / 2) % 4), b.x, b.y, b.z, 0.35, 0, color, 0.6f * k);
                return;
            }
            // The firing phase lasts duration minus windup; Math.max guards the division when the
            // two are equal.
            float life = duration - windup;
            float fade = Mth.clamp(1f - (t - windup) / Math.max(1, life), 0, 1);
            // Fire: blossom wide then narrow to a searing core.
            double w = width * (0.6 + fade * 0.6);
            c.strip(ATLAS, true, 0, color, 0.45f * fade).scroll(-t * 8).beam(a, b, w * 2.4);
            c.strip(ATLAS, true, 1, color, 0.95f * fade).scroll(-t * 16).beam(a, b, w * 1.4);
            c.strip(ATLAS, true, 1, 0xFFFFFF, 0.85f * fade).scroll(-t * 22).beam(a, b, w * 0.5);
            // Blooms at both ends.
            c.sprite(ATLAS, true, 0, 1, a.x, a.y, a.z, w * 1.6, t * 0.3, STARLIGHT, fade);
            // The target bloom is larger and tinted with the beam colour, while the source bloom
            // stays starlight.
            c.sprite(ATLAS, true, 0, 1, b.x, b.y, b.z, w * 2.0, -t * 0.3, color, fade);
        }
    }

    /** Live soul tether between two entities; follows them every frame. */
    private static final class Chain extends VfxEffect {

        private final int from;
        private final int to;
        private final int duration;
        private final int color;
        /**
         * Set by handle when a later message names the same pair. It is read on the next tick and
         * frame and ends the tether.
         */
        private boolean cut;

        Chain(int from, int to, int duration, int color) {
            this.from = from;
            this.to = to;
            this.duration = duration;
            this.color = color;
        }

        /**
         * A missing entity at either end ends the tether silently, without the wisp burst that a
         * cut produces.
         */
        @Override
        public boolean tick(ClientLevel level) {
            age++;
            Entity fromEntity = level.getEntity(from);
            Entity toEntity = level.getEntity(to);
            if (fromEntity == null || toEntity == null) {
                return false;
            }
            if (cut) {
                // The cut burst appears midway between the two entities' feet, lifted 1.2 blocks,
                // with a 1.5-block spread.
                Vec3 mid = fromEntity.position().add(toEntity.position()).scale(0.5).add(0, 1.2, 0);
                wisps(level, mid, 1.5, ClientVfx.count(6), color);
                return false;
            }
            // Soul motes drift from the target toward the source.
            if (age % 4 == 0) {
                RandomSource rng = level.getRandom();
                Vec3 start = toEntity.position().add(0, toEntity.getBbHeight() * 0.6, 0);
                Vec3 end = fromEntity.position().add(0, fromEntity.getBbHeight() * 0.6, 0);
                // If both points coincide, normalize returns a zero vector under Minecraft's Vec3,
                // so the mote only drifts up.
                Vec3 dir = end.subtract(start).normalize().scale(0.25);
                ClientVfx.spawn(new Mote(ATLAS, 1, true).at(start.x + (rng.nextDouble() - 0.5) * 0.4,
                        start.y, start.z + (rng.nextDouble() - 0.5) * 0.4)
                        .vel(dir.x, dir.y + 0.02, dir.z).drag(1.0).size(0.22).color(color)
                        .animate().life(14));
            }
            return alive();
        }

        @Override
        protected boolean alive() {
            // The cut flag also ends life here, so alive() agrees with the early returns in tick.
            return !cut && age < duration;
        }

        @Override
        public void render(VfxCanvas c) {
            Entity fromEntity = c.level.getEntity(from);
            Entity toEntity = c.level.getEntity(to);
            // A cut chain stops drawing at once, even before tick removes it.
            if (fromEntity == null || toEntity == null || cut) {
                return;
            }
            float t = time(c);
            // Fades in over 4 ticks and out over the last 5 ticks of the duration.
            float fade = envelope(t, 4, duration - 5, 5);
            // Positions come from interpolated entity positions, so the cord follows moving
            // entities smoothly between ticks.
            Vec3 pa = VfxCanvas.pos(fromEntity, c.partial).add(0, fromEntity.getBbHeight() * 0.6, 0);
            Vec3 pb = VfxCanvas.pos(toEntity, c.partial).add(0, toEntity.getBbHeight() * 0.6, 0);
            // A loose, breathing cord: the sag hangs and the coils sway out of plane.
            Vec3 d = pb.subtract(pa);
            // The cross product with up gives a horizontal direction perpendicular to the cord for
            // the sideways coil.
            Vec3 plane = d.cross(new Vec3(0, 1, 0));
            // For a nearly vertical cord the cross product vanishes, so the x axis is used instead
            // to keep normalize defined.
            if (plane.lengthSqr() < 1.0e-6) plane = new Vec3(1, 0, 0);
            plane = plane.normalize();
            // 18 segments give 19 points; both ends sit exactly on the entities because sin(0) and
            // sin(pi) are zero.
            int segs = 18;
            Vec3[] pts = new Vec3[segs + 1];
            for (int i = 0; i <= segs; i++) {
                double s = (double) i / segs;
                // The sag peaks mid-cord at 0.4 to 0.8 blocks, breathing slowly. The coil swings
                // up to 0.25 sideways as a wave travelling along the cord.
                double sag = Math.sin(s * Math.PI) * (0.6 + 0.2 * Math.sin(t * 0.3));
                double coil = Math.sin(s * Math.PI) * Math.sin(t * 0.45 + s * 8) * 0.25;
                pts[i] = pa.add(d.scale(s)).add(plane.scale(coil)).add(0, -sag, 0);
            }
            // Two strips sharing the same sagging path, scrolling in opposite directions.
            c.strip(ATLAS, true, 2, color, 0.95f * fade).density(28).scroll(t * 3)
                    .path(pts, 0.55, false);
            // The wider, fainter strip doubles as a glow around the narrower one.
            c.strip(ATLAS, true, 0, color, 0.35f * fade).density(20).scroll(-t * 5)
                    .path(pts, 1.0, false);
        }
    }

    /** An orb attached to an entity, drawn in one of four styles. */
    private static final class Orb extends VfxEffect {

        private final int id;
        private final float height;
        private final float size;
        private final int duration;
        private final int color;
        private final int style;

        Orb(int id, float height, float size, int duration, int color, int style) {
            this.id = id;
            this.height = height;
            this.size = size;
            this.duration = duration;
            this.color = color;
            this.style = style;
        }

        @Override
        public boolean tick(ClientLevel level) {
            age++;
            // The orb is anchored to this entity and dies as soon as the id no longer resolves.
            Entity e = level.getEntity(id);
            if (e == null) {
                return false;
            }
            // Only void orbs pull motes in, one every other tick.
            if (style == LichFx.ORB_VOID && age % 2 == 0) {
                RandomSource rng = level.getRandom();
                double ang = rng.nextDouble() * Mth.TWO_PI;
                // Motes start 3 to 5 blocks out horizontally and up to 1.5 above or below the
                // orb's centre.
                double r = 3 + rng.nextDouble() * 2;
                Vec3 c = e.position().add(0, height, 0);
                Vec3 from = c.add(Math.cos(ang) * r, (rng.nextDouble() - 0.5) * 3, Math.sin(ang) * r);
                // Dividing the offset by 14 sets the speed so that 14 ticks of travel at that
                // speed cover the distance, matching the 14-tick life so motes fade as they reach
                // the centre.
                Vec3 vel = c.subtract(from).scale(1 / 14.0);
                ClientVfx.spawn(new Mote(ATLAS, 3, true).at(from.x, from.y, from.z)
                        .vel(vel.x, vel.y, vel.z).drag(1.0).size(0.2).color(VOID).animate().life(14));
            }
            return alive();
        }

        @Override
        protected boolean alive() {
            return age < duration;
        }

        @Override
        public void render(VfxCanvas c) {
            Entity ent = c.level.getEntity(id);
            if (ent == null) {
                return;
            }
            float t = time(c);
            // grow scales the orb from half to full size across its duration. breathe swings
            // between 0.76 and 1.0, so an orb of size 1 halfway through draws at 0.57 to 0.75.
            float grow = Mth.clamp(t / duration, 0, 1);
            // Fades in over 4 ticks and out over the last 3.
            float fade = envelope(t, 4, duration - 3, 3);
            Vec3 at = VfxCanvas.pos(ent, c.partial);
            double x = at.x;
            double y = at.y + height;
            double z = at.z;
            float breathe = 0.88f + 0.12f * Mth.sin(t * 0.6f);
            double s = size * (0.5 + grow * 0.5) * breathe;
            // Star, soul and shield styles have their own branches; any other style value falls
            // through to the void branch.
            if (style == LichFx.ORB_STAR) {
                // Facing decal, a star core and five orbiting shards.
                c.faceDecal(ATLAS, true, 1, x, y, z, s * 2.4, t * 0.05, color, 0.55f * fade);
                c.sprite(ATLAS, true, 0, 1, x, y, z, s * 1.7, t * 0.2, STARLIGHT, fade);
                for (int i = 0; i < 5; i++) {
                    // Five shards are spaced a fifth of a turn apart, orbiting at twice the core
                    // size and bobbing twice per revolution.
                    double ang = t * 0.18 + i * Mth.TWO_PI / 5.0;
                    double or = s * 2.0;
                    c.sprite(ATLAS, true, 0, 2, x + Math.cos(ang) * or,
                            y + Math.sin(ang * 2) * s * 0.4, z + Math.sin(ang) * or, s * 0.5, ang, color, 0.9f * fade);
                }
            } else if (style == LichFx.ORB_SOUL) {
                // Soul charge: animated soul core with three orbiting skulls.
                c.faceDecal(ATLAS, true, 0, x, y, z, s * 2.6, -t * 0.06, color, 0.5f * fade);
                // The core and each skull step through four frames; each skull is offset by i so
                // they do not animate in unison.
                c.sprite(ATLAS, true, 1, (int) (t / 2) % 4, x, y, z, s * 1.7, 0, color, fade);
                for (int i = 0; i < 3; i++) {
                    double ang = t * 0.15 + i * Mth.TWO_PI / 3.0;
                    double or = s * 2.1;
                    c.sprite(ATLAS, false, 4, (int) (t / 3 + i) % 4, x + Math.cos(ang) * or,
                            y + Math.sin(ang * 1.5) * s * 0.4, z + Math.sin(ang) * or, s * 0.55, 0, 0xFFFFFF, fade);
                }
            } else if (style == LichFx.ORB_SHIELD) {
                // Facing decal, two counter-scrolling bands and six orbiting crystals.
                c.faceDecal(ATLAS, true, 0, x, y, z, s * 1.5, t * 0.08, color, 0.7f * fade);
                // Two walls at different heights and radii, with opposite edge fades, scroll in
                // opposite directions to form the shield's bands.
                c.strip(ATLAS, true, 0, color, 0.8f * fade).scroll(t * 4)
                        .edges(1, 0.2f).wall(x, y - 0.4, z, s * 1.1, 0.6, 0, Mth.TWO_PI, false);
                c.strip(ATLAS, true, 0, STARLIGHT, 0.6f * fade).scroll(-t * 5)
                        .edges(0.2f, 1).wall(x, y + 0.5, z, s * 0.9, 0.5, 0, Mth.TWO_PI, false);
                for (int i = 0; i < 6; i++) {
                    // Six crystals orbit at 1.3 times the size, turning opposite to the bands'
                    // first scroll, each bobbing with its own phase.
                    double ang = -t * 0.12 + i * Mth.TWO_PI / 6.0;
                    double or = s * 1.3;
                    c.sprite(ATLAS, false, 2, i % 4, x + Math.cos(ang) * or, y + Math.sin(t * 0.2 + i) * 0.3,
                            z + Math.sin(ang) * or, s * 0.3, 0, 0xFFE8A0, fade);
                }
            } else {
                // Void: two counter-rotating rift decals around a white core; wisps are drawn in
                // from around it in tick().
                c.faceDecal(ATLAS, true, 2, x, y, z, s * 2.2, -t * 0.2, VOID, 0.85f * fade);
                c.faceDecal(ATLAS, true, 2, x, y, z, s * 1.4, t * 0.3, STARLIGHT, 0.4f * fade);
                // breathe is applied a second time here, so the white core pulses more strongly
                // than the rest of the orb.
                c.sprite(ATLAS, true, 0, 1, x, y, z, s * 1.2 * breathe, t * 0.5, 0xFFFFFF, fade);
            }
        }
    }

    /** A living ground rune that rides an entity's position. */
    private static final class Mark extends VfxEffect {

        private final int id;
        private final float radius;
        private final int duration;

        Mark(int id, float radius, int duration) {
            this.id = id;
            this.radius = radius;
            // Clamped to at least 1 because render divides by it.
            this.duration = Math.max(1, duration);
        }

        @Override
        public boolean tick(ClientLevel level) {
            age++;
            Entity e = level.getEntity(id);
            // Unlike the other entity-bound effects, this also ends when the entity is no longer
            // alive.
            return e != null && e.isAlive() && alive();
        }

        @Override
        protected boolean alive() {
            return age < duration;
        }

        @Override
        public void render(VfxCanvas c) {
            // Render checks only that the entity exists, not that it is alive.
            Entity e = c.level.getEntity(id);
            if (e == null) {
                return;
            }
            float t = time(c);
            float p = Mth.clamp(t / duration, 0, 1);
            float fade = envelope(t, 4, duration - 3, 3);
            Vec3 pos = VfxCanvas.pos(e, c.partial);
            // The reticle projects onto the surface under the target.
            double floor = VfxCanvas.ground(c.level, pos.x, pos.z, pos.y);
            // The pulse quickens as the mark charges.
            float pulse = 0.75f + 0.25f * Mth.sin(t * (0.3f + p * 0.9f));
            // A pulsing ground decal with a scrolling danger ring around it.
            c.flatDecal(ATLAS, true, 3, pos.x, floor + 0.02, pos.z, radius * 0.7, 0, DANGER, 0.7f * pulse * fade);
            // The danger ring is 0.4 wide at the rim; the countdown arc sits inside it, from 0.75
            // to 0.45 in from the rim.
            c.strip(ATLAS, true, 0, DANGER, 0.85f * fade).scroll(t * 2)
                    .arc(pos.x, floor, pos.z, radius - 0.4, radius, 0, Mth.TWO_PI, true);
            // Countdown: an inner arc that shrinks as the mark charges.
            double sweep = Mth.TWO_PI * (1.0 - p);
            c.strip(ATLAS, true, 0, 0xFFFFFF, 0.7f * fade).lift(0.01)
                    .arc(pos.x, floor, pos.z, radius - 0.75, radius - 0.45, -Math.PI / 2, sweep, true);
            // A bobbing skull icon with a glow above the target.
            double hy = pos.y + e.getBbHeight() + 0.7 + Math.sin(t * 0.25) * 0.12;
            // The skull steps through four frames, one every 3 ticks.
            c.sprite(ATLAS, false, 4, (int) (t / 3) % 4, pos.x, hy, pos.z, 0.45 + 0.1 * pulse, 0, 0xFFFFFF, fade);
            c.sprite(ATLAS, true, 3, 2, pos.x, hy, pos.z, 0.8 * pulse, 0, DRAIN, 0.5f * fade);
        }
    }

    /**
     * A detonation: an expanding ground ring and shockwave wall that reach full size in 7 ticks
     * and fade out over the effect's life, plus flashes at the centre.
     */
    private static final class Blast extends VfxEffect {

        /**
         * The ring reaches full size at tick 7 but fades over all 16 ticks. There is no tick
         * override, so aging relies on the base effect.
         */
        private static final int LIFE = 16;

        private final Vec3 c;
        private final float radius;
        private final int color;

        Blast(Vec3 c, float radius, int color) {
            this.c = c;
            this.radius = radius;
            this.color = color;
        }

        @Override
        protected boolean alive() {
            return age < LIFE;
        }

        @Override
        public void render(VfxCanvas c) {
            float t = time(c);
            float k = t / LIFE;
            float fade = 1f - k;
            // The radius never drops below 0.4, so very small or zero radius blasts still show a
            // visible ring.
            double r = Math.max(0.4, radius * ease(t / 7f));
            // The expanding ground ring.
            c.strip(ATLAS, true, 0, color, 0.9f * fade).scroll(t * 3)
                    .arc(this.c.x, this.c.y, this.c.z, Math.max(0, r - 0.6), r, 0, Mth.TWO_PI, true);
            // The shockwave wall along the ring, shrinking in height as it fades.
            c.strip(ATLAS, true, 0, color, 0.6f * fade).scroll(-t * 4).edges(0, 1)
                    .wall(this.c.x, this.c.y, this.c.z, r, 1.4 * fade + 0.2, 0, Mth.TWO_PI, true);
            // The centre flash shrinks from 1.2 to 0.2 of its base scale while the tinted glow
            // grows from 0.6 to 1.6.
            c.sprite(ATLAS, true, 0, 1, this.c.x, this.c.y + 0.8, this.c.z,
                    radius * 0.8 * (1.2f - k), t * 0.2, STARLIGHT, fade);
            c.sprite(ATLAS, true, 3, 2, this.c.x, this.c.y + 0.8, this.c.z,
                    radius * 0.9 * (0.6f + k), 0, color, 0.7f * fade);
        }
    }

    /** A rising flame column that grows quickly and fades over its duration. */
    private static final class Flame extends VfxEffect {

        private final Vec3 c;
        private final float radius;
        private final float height;
        private final int duration;
        private final int color;

        Flame(Vec3 c, float radius, float height, int duration, int color) {
            this.c = c;
            this.radius = radius;
            this.height = height;
            // Clamped to at least 2 ticks because render divides by it.
            this.duration = Math.max(2, duration);
            this.color = color;
        }

        @Override
        public boolean tick(ClientLevel level) {
            age++;
            // Every other tick an ember starts at 60% of the radius, somewhere in the lower 40% of
            // the column, and rises at 0.25 to 0.4 per tick.
            if (age % 2 == 0) {
                RandomSource rng = level.getRandom();
                double ang = rng.nextDouble() * Mth.TWO_PI;
                ClientVfx.spawn(new Mote(ATLAS, 1, true)
                        .at(c.x + Math.cos(ang) * radius * 0.6, c.y + rng.nextDouble() * height * 0.4,
                                c.z + Math.sin(ang) * radius * 0.6)
                        .vel(0, 0.25 + rng.nextDouble() * 0.15, 0).drag(0.93)
                        .size(0.25 + rng.nextDouble() * 0.2).color(color).animate().life(16));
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
            // The column reaches full height in 3 ticks and fades linearly over the whole
            // duration.
            float grow = Mth.clamp(t / 3f, 0, 1);
            float fade = Mth.clamp(1f - t / duration, 0, 1);
            double h = height * grow;
            Vec3 base = this.c;
            // The column: a wide flame strip with a white core.
            Vec3 top = base.add(0, h, 0);
            // Density is 128 divided by the height, floored at one block, which keeps the texture
            // repeat roughly constant as the column grows.
            c.strip(ATLAS, true, 3, color, 0.9f * fade).density(128.0 / Math.max(1.0, h)).beam(base, top, radius * 2);
            c.strip(ATLAS, true, 1, 0xFFFFFF, 0.6f * fade).scroll(-t * 12).beam(base, top, radius * 0.6);
            // Flame sprites climbing the column and shrinking toward the top.
            int licks = Math.max(2, (int) (h / (radius * 0.9)));
            for (int i = 0; i < licks; i++) {
                // Every lick climbs one spacing every 4 ticks, then wraps, so the stack appears to
                // rise forever.
                double rise = t * 0.25 % 1.0;
                double y = base.y + (i + rise) * (radius * 0.9);
                // Higher licks shrink to as little as 40% of full size toward the top.
                double shrink = 1 - (i + rise) / (licks + 1.0) * 0.6;
                c.sprite(ATLAS, true, 1, (int) (t / 2 + i) % 4, base.x, y + radius * 0.5, base.z,
                        radius * 1.1 * shrink, 0, color, fade);
            }
            // A scrolling ring around the base.
            c.strip(ATLAS, true, 0, color, 0.8f * fade).scroll(t * 3)
                    .arc(base.x, base.y, base.z, radius, radius * 1.6, 0, Mth.TWO_PI, true);
        }
    }

    /**
     * Barred prison: a floor ring, stacked bands alternating scroll direction, a top ring and a
     * slowly turning circle of flickering vertical bars.
     */
    private static final class Prison extends VfxEffect {

        /**
         * Number of evenly spaced vertical bars in the cage.
         */
        private static final int BARS = 14;

        private final Vec3 c;
        private final float radius;
        private final float height;
        private final int duration;

        Prison(Vec3 c, float radius, float height, int duration) {
            this.c = c;
            this.radius = radius;
            this.height = height;
            this.duration = duration;
        }

        @Override
        public boolean tick(ClientLevel level) {
            age++;
            // Every third tick one soul-fire mote rises from a random point on the rim.
            if (age % 3 == 0) {
                RandomSource rng = level.getRandom();
                double ang = rng.nextDouble() * Mth.TWO_PI;
                ClientVfx.spawn(new Mote(ATLAS, 1, true).at(c.x + Math.cos(ang) * radius,
                        c.y + 0.2, c.z + Math.sin(ang) * radius).vel(0, 0.12, 0).drag(0.95)
                        .size(0.3).color(SOUL_FIRE).animate().life(18));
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
            // The bars shoot up, hold, and fade out over the last 10 ticks.
            float up = ease(t / 6f);
            float fade = Math.min(up, Mth.clamp((duration - t) / 10f, 0, 1));
            double h = height * up;
            // The floor ring.
            c.strip(ATLAS, true, 0, SOUL_FIRE, 0.9f * fade).scroll(t * 2)
                    .arc(this.c.x, this.c.y, this.c.z, radius - 0.6, radius + 0.2, 0, Mth.TWO_PI, true);
            // Horizontal bands stacked up the cage, alternating scroll direction.
            int hoops = Math.max(1, (int) Math.round(h / 1.4));
            double step = h / hoops;
            for (int k = 0; k < hoops; k++) {
                double dir = (k % 2 == 1) ? -1 : 1;
                // Each 0.5-high band starts 0.25 below the middle of its step, so it is centred
                // there; odd bands scroll the other way.
                c.strip(ATLAS, true, 2, SOUL_FIRE, 0.75f * fade).density(26).scroll(t * 2 * dir)
                        .wall(this.c.x, this.c.y + k * step + step * 0.5 - 0.25, this.c.z, radius, 0.5, 0, Mth.TWO_PI, false);
            }
            // The top ring.
            c.strip(ATLAS, true, 0, STARLIGHT, 0.7f * fade).scroll(-t * 2)
                    .arc(this.c.x, this.c.y + h, this.c.z, radius - 0.35, radius, 0, Mth.TWO_PI, false);
            // The bars.
            double spin = t * 0.015;
            for (int i = 0; i < BARS; i++) {
                double ang = spin + i * Mth.TWO_PI / BARS;
                Vec3 bot = new Vec3(this.c.x + Math.cos(ang) * radius, this.c.y, this.c.z + Math.sin(ang) * radius);
                // Each bar gets its own flicker phase and scroll offset so neighbours do not pulse
                // in step.
                float flicker = 0.7f + 0.3f * Mth.sin(t * 0.5f + i * 1.7f);
                c.strip(ATLAS, true, 1, SOUL_FIRE, 0.8f * fade * flicker).scroll(-t * 9 + i * 13)
                        .beam(bot, bot.add(0, h, 0), 0.32);
            }
        }
    }

    /**
     * A gravity well: motes spiral inward, two counter-rotating decals spread on the floor, and
     * rings contract toward the centre.
     */
    private static final class Vortex extends VfxEffect {

        private final Vec3 c;
        private final float radius;
        private final int duration;
        /** Ground patch the floor decals are projected onto. */
        private final VfxCanvas.Patch patch;

        Vortex(ClientLevel level, Vec3 c, float radius, int duration) {
            this.c = c;
            this.radius = radius;
            this.duration = duration;
            // The patch is sampled once from the terrain at construction time.
            this.patch = VfxCanvas.patch(level, c, radius);
        }

        @Override
        public boolean tick(ClientLevel level) {
            age++;
            RandomSource rng = level.getRandom();
            // Spawns a few motes every tick for the whole duration.
            int n = ClientVfx.count(2);
            for (int i = 0; i < n; i++) {
                double ang = rng.nextDouble() * Mth.TWO_PI;
                // Motes start in the outer 30% of the radius, between 0.3 and 1.1 above the
                // centre.
                double r = radius * (0.7 + rng.nextDouble() * 0.3);
                // The inward speed is r / 20, so the radial motion alone reaches the centre in 20
                // ticks, matching the life. The swirl adds a perpendicular component at 80% of
                // that speed.
                double inward = r / 20.0;
                double swirl = inward * 0.8;
                double px = c.x + Math.cos(ang) * r;
                double pz = c.z + Math.sin(ang) * r;
                // The velocity adds an inward pull along (-cos, -sin) to a counter-clockwise
                // tangent along (-sin, cos), producing the spiral.
                ClientVfx.spawn(new Mote(ATLAS, 1, true).at(px, c.y + 0.3 + rng.nextDouble() * 0.8, pz)
                        .vel(-Math.cos(ang) * inward - Math.sin(ang) * swirl, 0,
                                -Math.sin(ang) * inward + Math.cos(ang) * swirl)
                        .drag(1.0).size(0.25).color(VOID).animate().life(20));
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
            // Fades in over 8 ticks and out over the last 6.
            float fade = envelope(t, 8, duration - 6, 6);
            // The main decal grows from 40% to full scale, reaching full scale as its ease input
            // reaches 1 at time 15.
            c.decal(ATLAS, true, 2, patch, -t * 0.09, 0.4 + 0.6 * ease(t / 15f), 0.02, VOID, 0.75f * fade);
            c.decal(ATLAS, true, 2, patch, t * 0.05, 0.55, 0.03, STARLIGHT, 0.35f * fade);
            // Three rings contracting toward the centre, brightening as they close in.
            for (int i = 0; i < 3; i++) {
                // Each ring's scale runs from 1 down to 0 every 33.3 time units, with the three
                // offset by a third of that cycle. The alpha factor climbs from 0.5 at the rim to
                // 1.0 at the centre.
                float k = 1f - ((t * 0.03f + i / 3f) % 1f);
                double r = radius * k;
                c.strip(ATLAS, true, 0, VOID, 0.6f * fade * (1 - k * 0.5f)).scroll(t * 4).lift(0.01)
                        .arc(this.c.x, this.c.y, this.c.z, Math.max(0, r - 0.4), r, t * 0.05, Mth.TWO_PI, true);
            }
        }
    }

    /** A crescent slash in front of an entity, following its yaw. */
    private static final class Slash extends VfxEffect {

        /**
         * Number of ticks the strike lasts after the windup.
         */
        private static final int LIFE = 9;

        private final int id;
        private final float reach;
        private final float half;
        private final int windup;

        Slash(int id, float reach, float half, int windup) {
            this.id = id;
            this.reach = reach;
            this.half = half;
            this.windup = windup;
        }

        @Override
        public boolean tick(ClientLevel level) {
            age++;
            // The slash is tied to its entity and dies when the id no longer resolves.
            Entity e = level.getEntity(id);
            if (e == null) {
                return false;
            }
            if (age == windup) {
                // A fan of starlight motes along the slash.
                float yaw = e.getYRot();
                for (int i = -2; i <= 2; i++) {
                    // Adding 90 to Minecraft's yaw turns it into the angle whose cosine and sine
                    // give the x and z of the facing direction. The five motes span 0.8 of the
                    // half-angle either side of it.
                    double ang = Math.toRadians(yaw + 90 + i * half * 0.4f);
                    // The motes sit at 90% of the reach, 1.1 blocks up.
                    Vec3 pt = e.position().add(Math.cos(ang) * reach * 0.9, 1.1, Math.sin(ang) * reach * 0.9);
                    stars(level, pt, 0.3, 1, STARLIGHT);
                }
            }
            return alive();
        }

        @Override
        protected boolean alive() {
            // Alive for the windup plus the strike's LIFE ticks.
            return age < windup + LIFE;
        }

        @Override
        public void render(VfxCanvas c) {
            Entity e = c.level.getEntity(id);
            if (e == null) {
                return;
            }
            float t = time(c);
            Vec3 pos = VfxCanvas.pos(e, c.partial);
            // The arc is centred on the entity's interpolated facing.
            float yaw = Mth.rotLerp(c.partial, e.yRotO, e.getYRot());
            // The arc starts half an arc-width to one side of the facing and sweeps the full 2 *
            // half degrees.
            double start = Math.toRadians(yaw + 90 - half);
            double sweep = Math.toRadians(half * 2);
            if (t < windup) {
                // The warning: an outline of the arc on the ground, filling outward as it charges.
                float k = t / windup;
                c.strip(ATLAS, true, 0, DANGER, 0.85f).scroll(t * 3)
                        .arc(pos.x, pos.y, pos.z, reach - 0.4, reach, start, sweep, true);
                c.strip(ATLAS, true, 3, DANGER, 0.3f).density(10).lift(0.01)
                        .arc(pos.x, pos.y, pos.z, 0.5, 0.5 + (reach - 0.5) * k, start, sweep, true);
                return;
            }
            // The strike: three stacked arcs sweeping across the slash and fading out.
            float k = (t - windup) / LIFE;
            // The ease input reaches 1 at a third of the strike, so the slash should finish
            // sweeping early and then linger.
            float reveal = ease(k * 3);
            // The alpha holds at full for the first quarter of the strike, then falls linearly to
            // zero at its end.
            float fade = Mth.clamp(1f - (k - 0.25f) / 0.75f, 0, 1);
            // lead is the moving tip of the slash. Each arc is drawn backwards from it by the
            // revealed sweep, so it grows from the start edge.
            double lead = start + sweep * reveal;
            double tangent = reach * 0.65;
            // The density is 128 over the revealed arc length at 0.65 reach. The 0.5 floor keeps
            // the divisor non-zero when nothing is revealed yet.
            double density = 128.0 / Math.max(0.5, tangent * sweep * reveal);
            // A wide void body, a white outer edge, and a lower twilight arc.
            c.strip(ATLAS, true, 3, VOID, 0.95f * fade).density(density)
                    .arc(pos.x, pos.y + 1.1, pos.z, reach * 0.3, reach, lead, -sweep * reveal, false);
            c.strip(ATLAS, true, 3, 0xFFFFFF, 0.8f * fade).density(density)
                    .arc(pos.x, pos.y + 1.12, pos.z, reach * 0.8, reach, lead, -sweep * reveal, false);
            c.strip(ATLAS, true, 3, TWILIGHT, 0.5f * fade).density(density)
                    .arc(pos.x, pos.y + 0.7, pos.z, reach * 0.4, reach * 0.92, lead, -sweep * reveal, false);
        }
    }

    /** The short path between blink ends plus flashes at both ends. */
    private static final class Blink extends VfxEffect {

        /**
         * The bridge and flashes last this many ticks. There is no tick override, so aging relies
         * on the base effect.
         */
        private static final int LIFE = 10;

        private final Vec3 a;
        private final Vec3 b;

        Blink(Vec3 a, Vec3 b) {
            this.a = a;
            this.b = b;
        }

        @Override
        protected boolean alive() {
            return age < LIFE;
        }

        @Override
        public void render(VfxCanvas c) {
            float t = time(c);
            // fade runs from 1 to 0 over LIFE ticks.
            float fade = 1f - t / LIFE;
            // A bright bridge that thins out, a shrinking flash at the origin and a growing one
            // at the destination.
            double len = Math.max(1, a.distanceTo(b));
            // The outer beam thins from 1.4 to 0.2 wide as it fades.
            c.strip(ATLAS, true, 3, VOID, 0.9f * fade).density(128.0 / len).beam(b, a, 1.2 * fade + 0.2);
            c.strip(ATLAS, true, 3, 0xFFFFFF, 0.7f * fade).density(128.0 / len).beam(b, a, 0.4);
            // The origin flash shrinks from 1.3 to 0, while the destination flash grows from 0.2
            // to 1.5; both fade together.
            c.faceDecal(ATLAS, true, 2, a.x, a.y, a.z, 1.3 * fade, -t * 0.4, VOID, fade);
            c.faceDecal(ATLAS, true, 2, b.x, b.y, b.z, 1.3 * (1 - fade) + 0.2, t * 0.4, TWILIGHT, fade);
        }
    }

    /**
     * One expanding ring with a low wall along its outer edge, fading as it nears its maximum
     * radius. {@code delay} staggers multiple enqueued rings into a burst.
     */
    private static final class RuneWave extends VfxEffect {

        private final Vec3 c;
        private final float speed;
        private final float max;
        private final float thickness;
        private final int delay;
        private final int color;

        RuneWave(Vec3 c, float speed, float max, float thickness, int delay, int color) {
            this.c = c;
            this.speed = speed;
            this.max = max;
            this.thickness = thickness;
            this.delay = delay;
            this.color = color;
        }

        @Override
        public boolean tick(ClientLevel level) {
            age++;
            // local is the wave's own age after the delay, so staggered rings sent together start
            // one after another.
            int local = age - delay;
            // Every third local tick one mote spawns on the current ring radius and drifts outward
            // and up.
            if (local > 0 && local % 3 == 0) {
                RandomSource rng = level.getRandom();
                double ang = rng.nextDouble() * Mth.TWO_PI;
                double r = local * speed;
                ClientVfx.spawn(new Mote(ATLAS, 0, true).at(c.x + Math.cos(ang) * r, c.y + 0.4,
                        c.z + Math.sin(ang) * r).vel(Math.cos(ang) * 0.05, 0.08, Math.sin(ang) * 0.05)
                        .drag(0.94).size(0.25).color(color).animate().life(12));
            }
            return alive();
        }

        @Override
        protected boolean alive() {
            // Ends once the ring radius passes max plus thickness. With speed 0.5, max 8,
            // thickness 1 and delay 4, that is local < 18, so age < 22.
            return (age - delay) * speed < max + thickness;
        }

        @Override
        public void render(VfxCanvas c) {
            float local = time(c) - delay;
            // Nothing is drawn during the delay.
            if (local <= 0) {
                return;
            }
            double r = local * speed;
            // The alpha factor falls from 1 to 0.35 as the ring nears its end radius, never
            // reaching zero before the effect ends.
            float fade = 0.35f + 0.65f * Mth.clamp(1f - (float) (r / (max + thickness)), 0, 1);
            // The band is centred on r. Its inner edge is floored at 0 while the ring is still
            // smaller than half its thickness.
            double inner = Math.max(0, r - thickness * 0.5);
            double outer = r + thickness * 0.5;
            // The ring and the 0.9-high rim wall scroll in opposite directions at different
            // speeds.
            c.strip(ATLAS, true, 0, color, 0.9f * fade).scroll(local * 2)
                    .arc(this.c.x, this.c.y, this.c.z, inner, outer, 0, Mth.TWO_PI, true);
            // A low wall along the outer rim.
            c.strip(ATLAS, true, 1, color, 0.7f * fade).scroll(-local * 8).edges(0, 1)
                    .wall(this.c.x, this.c.y, this.c.z, outer, 0.9, 0, Mth.TWO_PI, true);
        }
    }
}
