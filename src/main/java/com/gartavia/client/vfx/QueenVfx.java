/*
 * Draws the client-side visuals for the queen's attacks: handle reads an event id and a
 * CompoundTag payload, builds one of several VfxEffect subclasses and hands it to ClientVfx.
 * Effects tied to the queen keep only her entity id and resolve it through entity() on each tick
 * and render, skipping queen-relative parts while she cannot be found; Shell also ends then. Two
 * events act on effects already running: SHELL_BURST flags matching Shell effects dead, and
 * TRACE_NODE adds a node to an open Trace with the same id, creating one if none is found. The
 * static helpers draw glass geometry on a VfxCanvas or spawn Mote particles, all from the QUEEN
 * atlas. Each effect times itself from age in tick and alive, and from time(canvas) in render.
 */
package com.gartavia.client.vfx;

import com.gartavia.queen.QueenFx;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Client-side effects for the queen's attacks, chosen by event id.
 */
public final class QueenVfx {

    /**
     * Only static members exist, so the class is never instantiated.
     */
    private QueenVfx() {
    }

    /**
     * Every strip, decal, sprite and Mote here draws from this atlas. The index constants below
     * are grouped by texture kind, and the same number means different textures in different
     * groups: AURORA, SIGIL and SPARK are all 0.
     */
    private static final VfxAtlas ATLAS = VfxAtlas.QUEEN;

    // strip textures
    private static final int AURORA = 0;
    private static final int LINE = 1;
    private static final int RIME = 2;
    private static final int GLASS_STRIP = 3;
    private static final int PANEL = 4;
    private static final int SWIRL = 5;
    private static final int BEAM = 6;
    // decal and sprite textures
    private static final int SIGIL = 0;
    private static final int HEX = 1;
    private static final int FLOWER = 2;
    private static final int STAR = 3;
    // particle textures
    private static final int SPARK = 0;
    private static final int FLAKE = 1;
    private static final int PETAL = 2;
    private static final int MOTE = 3;
    private static final int SHARD = 4;
    private static final int RIFT = 5;

    /**
     * Colours are packed 0xRRGGBB with no alpha byte. Alpha is passed separately to each draw
     * call.
     */
    private static final int GREEN = 0x7CFFC4;
    private static final int CYAN = 0x6FE3FF;
    private static final int VIOLET = 0xB58CFF;
    private static final int ICE = 0xD8F4FF;
    private static final int PALE = 0xF2FAFF;
    private static final int DEEP = 0x3B5BC8;
    private static final int WARNING = 0xC8B4FF;
    private static final int GLASS = 0xA8E6FF;

    /** 1 is violet, anything else green. */
    private static int tint(int swap) {
        // Court passes r.nextInt(2), so its motes split about evenly between the two colours.
        // MirrorBeam passes the payload's tint field.
        return swap == 1 ? VIOLET : GREEN;
    }

    /**
     * Effects that follow the queen take her entity id and look it up again
     * each tick and frame.
     */
    static void handle(ClientLevel level, int event, CompoundTag d) {
        // Every payload read falls back to 0 when its key is missing, so a short payload still
        // builds an effect, just with zero values. Waltz, Coffin and MirrorBeam raise their tick
        // counts and blade count to at least 1, which keeps their divisions by those values
        // finite. Unknown event ids reach the empty default and add nothing.
        switch (event) {
            // Payload keys: id is the queen's entity id, c the centre, spin the spin length in
            // ticks, from and to the radii, n the blade count, a the start angle, speed the angle
            // added per tick, and len the blade length.
            case QueenFx.WALTZ -> ClientVfx.add(new Waltz(level,
                    d.getIntOr("id", 0), ClientVfx.vec(d, "c"), d.getIntOr("spin", 0),
                    d.getFloatOr("from", 0), d.getFloatOr("to", 0), d.getIntOr("n", 0),
                    d.getFloatOr("a", 0), d.getFloatOr("speed", 0), d.getFloatOr("len", 0)));
            case QueenFx.SHELL -> ClientVfx.add(new Shell(
                    d.getIntOr("id", 0), d.getIntOr("d", 0)));
            // Every live Shell with this id is flagged dead, not only the first one found. Its
            // alive() then returns false, and the burst is added at the payload's centre.
            case QueenFx.SHELL_BURST -> {
                int id = d.getIntOr("id", 0);
                for (VfxEffect e : ClientVfx.effects()) {
                    if (e instanceof Shell s && s.id == id) {
                        s.dead = true;
                    }
                }
                ClientVfx.add(new ShellBurst(level, ClientVfx.vec(d, "c"), d.getFloatOr("r", 0)));
            }
            case QueenFx.TRACE -> ClientVfx.add(
                    new Trace(d.getIntOr("id", 0), d.getIntOr("d", 0)));
            case QueenFx.TRACE_NODE -> {
                int id = d.getIntOr("id", 0);
                // The loop does not break, so when several open traces share the id, the last one
                // in iteration order receives the node.
                Trace trace = null;
                for (VfxEffect e : ClientVfx.effects()) {
                    if (e instanceof Trace t && t.id == id && !t.closed()) {
                        trace = t;
                    }
                }
                if (trace == null) {
                    // A node whose trace start was missed still should not vanish.
                    trace = new Trace(id, 2);
                    ClientVfx.add(trace);
                }
                // The delay is counted from this trace's current age, not from when the trace was
                // created.
                trace.node(level, ClientVfx.vec(d, "p"), d.getIntOr("delay", 0), d.getFloatOr("r", 0));
            }
            case QueenFx.COFFIN -> ClientVfx.add(new Coffin(level,
                    ClientVfx.vec(d, "c"), d.getFloatOr("r", 0), d.getIntOr("close", 0), d.getFloatOr("a", 0)));
            case QueenFx.COFFIN_SHATTER -> ClientVfx.add(new CoffinShatter(level,
                    ClientVfx.vec(d, "c"), d.getFloatOr("r", 0), d.getFloatOr("a", 0)));
            case QueenFx.COURT -> ClientVfx.add(
                    new Court(d.getIntOr("id", 0), d.getIntOr("d", 0)));
            // Rift takes only a position. All its timing comes from its own OPEN constant.
            case QueenFx.COURT_RIFT -> ClientVfx.add(new Rift(ClientVfx.vec(d, "p")));
            case QueenFx.PULSE -> ClientVfx.add(new Pulse(level,
                    ClientVfx.vec(d, "c"), d.getFloatOr("r", 0)));
            case QueenFx.MIRRORS -> ClientVfx.add(new Mirrors(level,
                    ClientVfx.vec(d, "c"), d.getFloatOr("r", 0), d.getFloatOr("a", 0),
                    d.getFloatOr("h", 0), d.getIntOr("life", 0)));
            case QueenFx.MIRROR_BEAM -> ClientVfx.add(new MirrorBeam(
                    ClientVfx.vec(d, "a"), ClientVfx.vec(d, "b"),
                    d.getIntOr("warn", 0), d.getIntOr("fire", 0), d.getIntOr("tint", 0)));
            default -> {
            }
        }
    }

    @Nullable
    private static Entity entity(int id) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null || id < 0) {
            return null;
        }
        Entity e = level.getEntity(id);
        return e == null || !e.isAlive() ? null : e;
    }

    /** A two-sided ice leaf from base to tip, bulging by side at 45% of its length. */
    private static void leaf(VfxCanvas c, Vec3 base, Vec3 tip, Vec3 side, int color, float alpha) {
        // Leaves at or below 1% alpha are skipped entirely.
        if (alpha <= 0.01F) {
            return;
        }
        // For example, base (0,0,0) and tip (2,0,0) give mid (0.9,0,0). The outer edge bends out
        // to mid+side and the inner edge to mid-side, so the band is widest, at twice the side
        // length, just before its middle.
        Vec3 mid = base.lerp(tip, 0.45);
        Vec3[] outer = {base, mid.add(side), tip};
        Vec3[] inner = {base, mid.subtract(side), tip};
        // dens = 128 / max(0.3, 2 × length). A 2-block leaf gives 128/4 = 32, and any leaf shorter
        // than 0.15 is held at 128/0.3 ≈ 427, so the value falls as the leaf grows.
        double dens = 128.0 / Math.max(0.3, base.distanceTo(tip) * 2.0);
        // The same band is drawn twice: first in the given colour at 0.82 of alpha with the
        // boolean false, then in CYAN at 0.35 of alpha with it true.
        c.strip(ATLAS, false, GLASS_STRIP, color, 0.82F * alpha).density(dens);
        c.band(outer, inner);
        c.strip(ATLAS, true, GLASS_STRIP, CYAN, 0.35F * alpha).density(dens);
        c.band(outer, inner);
    }

    /** A vertical glass pane between a and b, from bottom to top. */
    private static void pane(VfxCanvas c, Vec3 a, Vec3 b, double bottom, double top, int body, int glow,
            float alpha, double scroll) {
        // Panes shorter than 0.02 or at or below 1% alpha are skipped.
        if (top - bottom < 0.02 || alpha <= 0.01F) {
            return;
        }
        // Only the x and z of a and b are used; bottom and top supply the heights. The top edge is
        // passed as the outer row and the bottom edge as the inner row.
        Vec3[] outer = {new Vec3(a.x, top, a.z), new Vec3(b.x, top, b.z)};
        Vec3[] inner = {new Vec3(a.x, bottom, a.z), new Vec3(b.x, bottom, b.z)};
        // dens = 16 / max(0.2, height), so a 2-block pane gives 8 and anything under 0.2 tall is
        // held at 80.
        double dens = 16.0 / Math.max(0.2, top - bottom);
        c.strip(ATLAS, false, GLASS_STRIP, body, 0.5F * alpha).density(dens);
        c.band(outer, inner);
        // Only the glow pass scrolls. Callers stagger scroll per pane so neighbouring panes do not
        // move in step.
        c.strip(ATLAS, true, GLASS_STRIP, glow, 0.35F * alpha).density(dens).scroll(scroll);
        c.band(outer, inner);
    }

    private static void spark(double x, double y, double z, double vx, double vy, double vz, double size,
            int color, int life) {
        // A spark is a single SPARK mote with drag 0.92 and animate() in place of a fixed frame.
        // Callers pick its size and life in ticks.
        ClientVfx.spawn(new Mote(ATLAS, SPARK, true).at(x, y, z).vel(vx, vy, vz).drag(0.92).size(size)
                .animate().color(color).life(life));
    }

    private static void flakes(Vec3 at, int amount, double speed, int color, RandomSource random) {
        // ClientVfx.count(amount) sits in the loop condition, so it is evaluated on every pass
        // rather than once.
        for (int i = 0; i < ClientVfx.count(amount); i++) {
            double a = random.nextDouble() * Mth.TWO_PI;
            // Speed is scaled by 0.4 to 1.4. With speed 0.25, each flake leaves horizontally at
            // 0.1 to 0.35 in a random heading, rises at 0.04 to 0.16, and lives 18 to 31 ticks.
            double s = speed * (0.4 + random.nextDouble());
            ClientVfx.spawn(new Mote(ATLAS, FLAKE, true).at(at.x, at.y, at.z)
                    .vel(Math.cos(a) * s, 0.04 + random.nextDouble() * 0.12, Math.sin(a) * s)
                    .gravity(0.003).drag(0.93)
                    .size(0.14 + random.nextDouble() * 0.12).frame(random.nextInt(4))
                    .spin(random.nextDouble() * Mth.TWO_PI, (random.nextDouble() - 0.5) * 0.3)
                    .color(color).life(18 + random.nextInt(14)));
        }
    }

    private static void shards(Vec3 at, int amount, double speed, double lift, RandomSource random) {
        for (int i = 0; i < ClientVfx.count(amount); i++) {
            double a = random.nextDouble() * Mth.TWO_PI;
            // Shards fan out at 0.5 to 1.3 times speed, rise at lift plus up to 0.25, and fall
            // under gravity 0.045, which is fifteen times that of flakes. They call collide(), are
            // always ICE and live 24 to 37 ticks.
            double s = speed * (0.5 + random.nextDouble() * 0.8);
            ClientVfx.spawn(new Mote(ATLAS, SHARD, false).at(at.x, at.y, at.z)
                    .vel(Math.cos(a) * s, lift + random.nextDouble() * 0.25, Math.sin(a) * s)
                    .gravity(0.045).drag(0.95)
                    .size(0.18 + random.nextDouble() * 0.16).frame(random.nextInt(4))
                    .spin(random.nextDouble() * Mth.TWO_PI, (random.nextDouble() - 0.5) * 0.5)
                    .collide().color(ICE).life(24 + random.nextInt(14)));
        }
    }

    private static void motes(Vec3 at, double spread, int amount, int color, RandomSource random) {
        for (int i = 0; i < ClientVfx.count(amount); i++) {
            // Motes start anywhere in a cube of side spread centred on at. They have no horizontal
            // velocity, rise at 0.03 to 0.06 with drag 0.95, and live 16 to 25 ticks.
            ClientVfx.spawn(new Mote(ATLAS, MOTE, true)
                    .at(at.x + (random.nextDouble() - 0.5) * spread, at.y + (random.nextDouble() - 0.5) * spread,
                            at.z + (random.nextDouble() - 0.5) * spread)
                    .vel(0.0, 0.03 + random.nextDouble() * 0.03, 0.0)
                    .drag(0.95).size(0.16 + random.nextDouble() * 0.1).frame(random.nextInt(4))
                    .color(color).life(16 + random.nextInt(10)));
        }
    }

    /**
     * Spinning ice blades around a centre. Their tip radius swells from from to to and back over
     * spin ticks, while the whole group turns by speed radians per tick.
     */
    private static final class Waltz extends VfxEffect {
        private final int id;
        private final Vec3 c;
        private final int spin;
        private final double from;
        private final double to;
        private final int blades;
        private final double angle;
        private final double speed;
        private final double length;
        private final VfxCanvas.Patch patch;

        Waltz(ClientLevel level, int id, Vec3 c, int spin, double from, double to,
                int blades, double angle, double speed, double length) {
            this.id = id;
            this.c = c;
            // Clamped to at least 1 because radius() divides by spin and alive() is measured from
            // it.
            this.spin = Math.max(1, spin);
            this.from = from;
            this.to = to;
            // At least one blade, so the blade loops always run and the division by blades stays
            // finite.
            this.blades = Math.max(1, blades);
            this.angle = angle;
            this.speed = speed;
            this.length = length;
            // The floor patch sits half a block below the centre, with radius to + 1 so it covers
            // the widest blade circle plus a block.
            this.patch = VfxCanvas.patch(level, new Vec3(c.x, c.y - 0.5, c.z), to + 1.0);
            // A one-off puff of 14 flakes when the effect is created.
            QueenVfx.flakes(c, 14, 0.25, PALE, level.getRandom());
        }

        /** The outer radius at a given spin time — out to {@code to} and back to {@code from}. */
        private double radius(float spinT) {
            // The clamp holds times past spin at u = 1, so the radius settles back at from.
            float u = Mth.clamp(spinT / spin, 0.0F, 1.0F);
            // One triangle wave, smoothstepped so the radius eases at both ends.
            float tri = 1.0F - Math.abs(2.0F * u - 1.0F);
            // Worked example with spin 20: spinT 5 gives u 0.25, tri 0.5 and shaped 0.5 × 0.5 × 2
            // = 0.5, which is halfway between from and to. spinT 10 gives tri 1, so the radius is
            // exactly to. Times 0 and 20 both give from.
            float shaped = tri * tri * (3.0F - 2.0F * tri);
            return from + (to - from) * shaped;
        }

        @Override
        public boolean tick(ClientLevel level) {
            // While spinning, each blade tip sheds flakes.
            if (age < spin) {
                RandomSource r = level.getRandom();
                double radius = radius(age);
                // Matches the base angle in render, so the flakes appear where the blade tips are
                // drawn.
                double base = angle + speed * age;
                for (int i = 0; i < blades; i++) {
                    // Blades are spread evenly: with 3 blades, the offsets are 0, 2π/3 and 4π/3.
                    double az = base + Mth.TWO_PI * i / blades;
                    double x = c.x + Math.cos(az) * radius;
                    double z = c.z + Math.sin(az) * radius;
                    ClientVfx.spawn(new Mote(ATLAS, FLAKE, true)
                            .at(x, c.y, z)
                            .vel(-Math.sin(az) * 0.08, 0.02, Math.cos(az) * 0.08)
                            .drag(0.90)
                            .size(0.14 + r.nextDouble() * 0.08)
                            .frame(r.nextInt(4))
                            .spin(r.nextDouble() * Mth.TWO_PI, 0.3)
                            .color(PALE)
                            .life(12));
                }
            }
            return super.tick(level);
        }

        @Override
        protected boolean alive() {
            // The effect outlives the spin by 10 ticks. During that time tick sheds no flakes and
            // render's envelope gets its tail of 8.
            return age < spin + 10;
        }

        private void blade(VfxCanvas canvas, double azimuth, double radius, float alpha, float now) {
            Vec3 dir = new Vec3(Math.cos(azimuth), 0, Math.sin(azimuth));
            Vec3 side = new Vec3(-dir.z, 0, dir.x);
            // The root sits length behind the tip but never closer than 0.3 to the centre. For
            // example, radius 2 and length 3 put the root at 0.3, not at -1.
            Vec3 root = c.add(dir.scale(Math.max(0.3, radius - length)));
            Vec3 tip = c.add(dir.scale(radius));
            // The flat leaf bulges 0.38 sideways in the horizontal plane.
            QueenVfx.leaf(canvas, root, tip, side.scale(0.38), ICE, alpha);
            // A second, upright leaf gives the blade height.
            QueenVfx.leaf(canvas, root, tip, new Vec3(0, 0.26, 0), ICE, alpha);
            // A green arc trailing behind the blade.
            canvas.strip(ATLAS, true, SWIRL, GREEN, alpha * 0.55F)
                    .fade(0.0F, 1.0F).density(4).scroll(-now * 6.0)
                    .arc(c.x, c.y, c.z, Math.max(0.3, radius - length), radius,
                            azimuth - 0.7, 0.7, false);
        }

        @Override
        public void render(VfxCanvas canvas) {
            float now = time(canvas);
            float a = envelope(now, 3, spin, 8);
            // radius() clamps as well, so taking min with spin only keeps the float time within
            // range.
            double radius = radius(Math.min(now, spin));
            double base = angle + speed * now;

            // Floor sigils under the waltz.
            canvas.decal(ATLAS, true, SIGIL, patch, base,
                    Mth.clamp(radius / (to + 1.0), 0.2, 1.0), 0.04, CYAN, 0.55F * a);
            // A second, deeper-coloured sigil turns the other way at half speed and is drawn 5%
            // larger.
            canvas.decal(ATLAS, false, SIGIL, patch, -base * 0.5,
                    Mth.clamp(radius / (to + 1.0), 0.2, 1.0) * 1.05, 0.03, DEEP, 0.3F * a);

            for (int i = 0; i < blades; i++) {
                blade(canvas, base + Mth.TWO_PI * i / blades, radius, a, now);
            }

            // A spinning veil around the queen while the blades turn.
            Entity queen = QueenVfx.entity(id);
            if (queen != null && now < spin) {
                // Position is interpolated with the frame's partial tick, so the veil follows her
                // smoothly between ticks.
                Vec3 pos = VfxCanvas.pos(queen, canvas.partial);
                canvas.strip(ATLAS, true, AURORA, VIOLET, a * 0.45F)
                        .density(5).scroll(-now * 10.0)
                        .wall(pos.x, pos.y - 0.2, pos.z, 1.1, 2.6, base * 2, Mth.TWO_PI, false);
            }
        }
    }

    /**
     * A turning hexagonal glass shell around the queen. It ends after its duration, when she
     * cannot be resolved, or when a SHELL_BURST with her id flags it dead.
     */
    private static final class Shell extends VfxEffect {
        /**
         * Also used by ShellBurst to place its ring of sparks on the shell's corners.
         */
        private static final double RADIUS = 1.5;

        private final int id;
        private final int duration;
        /**
         * Set only by handle on SHELL_BURST, and read in alive().
         */
        private boolean dead;

        Shell(int id, int duration) {
            this.id = id;
            this.duration = duration;
        }

        @Override
        public boolean tick(ClientLevel level) {
            Entity queen = QueenVfx.entity(id);
            // Every other tick, one spark at a random point on a cylinder of radius RADIUS, 0 to 3
            // blocks above her feet, using her raw tick position rather than the interpolated one.
            if (queen != null && age % 2 == 0) {
                RandomSource r = level.getRandom();
                double a = r.nextDouble() * Mth.TWO_PI;
                QueenVfx.spark(queen.getX() + Math.cos(a) * RADIUS,
                        queen.getY() + r.nextDouble() * 3,
                        queen.getZ() + Math.sin(a) * RADIUS,
                        0, 0.01, 0, 0.30, PALE, 8);
            }
            return super.tick(level);
        }

        @Override
        protected boolean alive() {
            return !dead && age < duration + 2 && QueenVfx.entity(id) != null;
        }

        @Override
        public void render(VfxCanvas c) {
            Entity queen = QueenVfx.entity(id);
            if (queen == null) {
                return;
            }
            float now = time(c);
            // up drives the rise: it scales the radius from 0.6 × RADIUS to RADIUS, and the height
            // from 0 to 3.3 above a base 0.3 below her feet.
            float up = ease(now / 8);
            // Swings between 0.7 and 1.0 to modulate pane alpha.
            float breathe = 0.85F + 0.15F * Mth.sin(now * 0.7F);
            // Ramps up over the last eight ticks of the shell.
            float tell = Mth.clamp((now - (duration - 8.0F)) / 8.0F, 0.0F, 1.0F);

            Vec3 pos = VfxCanvas.pos(queen, c.partial);
            double radius = RADIUS * (0.6 + 0.4 * up);
            double turn = now * 0.03;
            // The angle steps below divide by the literal 6.0, so sides and that divisor must
            // change together.
            int sides = 6;
            double low = pos.y - 0.3;
            double high = low + 3.3 * up;

            for (int i = 0; i < sides; i++) {
                double a0 = turn + Mth.TWO_PI * i / 6.0;
                double a1 = turn + Mth.TWO_PI * (i + 1) / 6.0;
                // y is left at 0 because pane() and the seam beam take their heights from low and
                // high.
                Vec3 p0 = new Vec3(pos.x + Math.cos(a0) * radius, 0, pos.z + Math.sin(a0) * radius);
                Vec3 p1 = new Vec3(pos.x + Math.cos(a1) * radius, 0, pos.z + Math.sin(a1) * radius);

                // A glass pane on each side of the hexagon.
                QueenVfx.pane(c, p0, p1, low, high, GLASS, PALE, up * breathe, now * 3.0 + i * 20.0);

                // A bright seam at each corner.
                c.strip(ATLAS, true, LINE, CYAN, (0.6F + 0.4F * tell) * up)
                        .beam(new Vec3(p0.x, low, p0.z), new Vec3(p0.x, high, p0.z), 0.12);
            }

            // Sigil inside the shell, brightening as it nears its end.
            c.sprite(ATLAS, true, SIGIL, (int) (now / 2) % 4, pos.x, pos.y + 1.6, pos.z,
                    0.8 + 0.4 * tell, now * 0.05, WARNING, 0.4F * up + 0.4F * tell);
        }
    }

    /**
     * The one-off flash when a shell breaks. Debris is spawned once in the constructor, and render
     * then draws a flash and a ring on the ground for 16 ticks.
     */
    private static final class ShellBurst extends VfxEffect {
        private final Vec3 c;
        private final double radius;
        private final double ground;

        ShellBurst(ClientLevel level, Vec3 c, double radius) {
            this.c = c;
            this.radius = radius;
            // The ground height is looked up once at construction, and the ring and wall sit on it
            // rather than at c.y.
            this.ground = VfxCanvas.ground(level, c.x, c.z, c.y);
            RandomSource r = level.getRandom();
            QueenVfx.shards(c, 22, 0.35, 0.15, r);
            QueenVfx.flakes(c, 14, 0.35, PALE, r);
            // Six sparks start on the shell's hexagon corners at Shell.RADIUS and fly straight
            // outward at 0.25 per tick.
            for (int i = 0; i < 6; i++) {
                double a = Mth.TWO_PI * i / 6.0;
                QueenVfx.spark(c.x + Math.cos(a) * Shell.RADIUS, c.y, c.z + Math.sin(a) * Shell.RADIUS,
                        Math.cos(a) * 0.25, 0, Math.sin(a) * 0.25, 0.6, CYAN, 10);
            }
        }

        @Override
        protected boolean alive() {
            // fade below reaches 0 at tick 14, so the last two ticks draw nothing visible.
            return age < 16;
        }

        @Override
        public void render(VfxCanvas canvas) {
            float now = time(canvas);
            float t = ease(now / 10);
            float fade = 1.0F - Mth.clamp(now / 14, 0.0F, 1.0F);
            // For example, with a payload radius of 4, the ring grows from 0.8 toward 4.8 as t
            // goes from 0 to 1, while the LINE wall shrinks from 1.4 to 0.2 tall.
            double r = 0.8 + this.radius * t;
            // A flash where the shell broke, and a ring spreading out on the ground.
            canvas.faceDecal(ATLAS, true, STAR, c.x, c.y, c.z, 1.0 + this.radius * 0.6 * t,
                    now * 0.06, PALE, 0.9F * fade);
            canvas.strip(ATLAS, true, SWIRL, VIOLET, fade)
                    .density(4).scroll(now * 6.0)
                    .arc(c.x, ground, c.z, Math.max(0.2, r - 0.9), r, 0.0, Mth.TWO_PI, true);
            canvas.strip(ATLAS, true, LINE, CYAN, 0.8F * fade)
                    .density(4).wall(c.x, ground, c.z, r, 1.2 * (1.0 - t) + 0.2, 0, Mth.TWO_PI, true);
        }
    }

    // ===================================================================
    // Trace
    // ===================================================================

    /**
     * A line of nodes laid out from the queen; each node blooms once its delay
     * has passed.
     */
    private static final class Trace extends VfxEffect {
        private final int id;
        private final int duration;
        private final List<double[]> nodes = new ArrayList<>(); // x, y, z, bloom tick, radius, bloomed
        @Nullable
        private Vec3 head;
        /**
         * The age at which the newest node arrived. render shows the beam only within 4 ticks of
         * it.
         */
        private int last;

        Trace(int id, int duration) {
            this.id = id;
            this.duration = duration;
        }

        boolean closed() {
            // Two ticks after its duration, handle stops routing TRACE_NODE events to this trace,
            // even though it may stay alive for pending blooms.
            return age > duration + 2;
        }

        void node(ClientLevel level, Vec3 p, int delay, double r) {
            // The bloom tick is stored as absolute age + delay. For example, a node with delay 6
            // arriving at age 10 blooms once age reaches 16.
            nodes.add(new double[]{p.x, p.y, p.z, age + delay, r, 0});
            head = p;
            last = age;
            RandomSource random = level.getRandom();
            ClientVfx.spawn(new Mote(ATLAS, MOTE, true).at(p.x, p.y + 0.15, p.z)
                    .vel((random.nextDouble() - 0.5) * 0.05, 0.04, (random.nextDouble() - 0.5) * 0.05)
                    .size(0.20).frame(random.nextInt(4)).color(CYAN).life(14));
        }

        @Override
        public boolean tick(ClientLevel level) {
            for (double[] n : nodes) {
                // The flag in n[5] makes each node spawn exactly one Bloom. The Bloom is a
                // separate effect, so it keeps running after the trace ends.
                if (n[5] == 0 && age >= n[3]) {
                    n[5] = 1;
                    ClientVfx.add(new Bloom(level, new Vec3(n[0], n[1], n[2]), n[4]));
                }
            }

            // Flakes drift along the line from her eyes to the newest node.
            Entity queen = QueenVfx.entity(id);
            // One flake per tick at a random point on the line from her eyes to the newest node,
            // stopping after the duration.
            if (queen != null && head != null && age <= duration) {
                RandomSource r = level.getRandom();
                Vec3 mouth = queen.getEyePosition();
                double f = r.nextDouble();
                Vec3 p = mouth.lerp(head, f);
                ClientVfx.spawn(new Mote(ATLAS, FLAKE, true).at(p.x, p.y, p.z)
                        .vel((r.nextDouble() - 0.5) * 0.06, -0.02, (r.nextDouble() - 0.5) * 0.06)
                        .size(0.12).frame(r.nextInt(4)).color(PALE).life(10));
            }
            return super.tick(level);
        }

        @Override
        protected boolean alive() {
            // Any node still waiting to bloom keeps the trace alive past duration + 4, however
            // long its delay.
            for (double[] n : nodes) {
                if (n[5] == 0) {
                    return true;
                }
            }
            return age < duration + 4;
        }

        @Override
        public void render(VfxCanvas c) {
            float now = time(c);

            // Bloomed nodes leave the ribbon, so it shortens as nodes open, and it vanishes when
            // fewer than two remain.
            List<Vec3> live = new ArrayList<>();
            for (double[] n : nodes) {
                if (n[5] == 0) {
                    live.add(new Vec3(n[0], n[1], n[2]));
                }
            }

            // A ribbon through the nodes that have not bloomed yet.
            if (live.size() >= 2) {
                Vec3[] pts = live.toArray(new Vec3[0]);
                c.strip(ATLAS, true, RIME, CYAN, 0.85F)
                        .density(3).fade(1.0F, 0.6F).lift(0.03).path(pts, 1.3, true);
                c.strip(ATLAS, false, RIME, DEEP, 0.35F)
                        .density(3).lift(0.02).path(pts, 1.6, true);
            }

            // The beam from her eyes to the newest node, while nodes keep arriving.
            Entity queen = QueenVfx.entity(id);
            // The 4-tick window after the newest node makes the beam drop out as soon as nodes
            // stop arriving, even before the duration ends.
            if (queen != null && head != null && age <= duration && age - last <= 4) {
                // Uses the interpolated position plus eye height, unlike tick's getEyePosition, so
                // the beam moves smoothly between frames.
                Vec3 mouth = VfxCanvas.pos(queen, c.partial).add(0, queen.getEyeHeight(), 0);
                Vec3 tip = head.add(0, 0.1, 0);
                c.strip(ATLAS, true, AURORA, GREEN, 0.40F).density(3).scroll(-now * 14.0)
                        .beam(mouth, tip, 1.1);
                c.strip(ATLAS, true, BEAM, PALE, 0.9F).density(4).scroll(-now * 22.0)
                        .beam(mouth, tip, 0.4);
                c.sprite(ATLAS, true, SIGIL, (int) (now / 2) % 4,
                        tip.x, tip.y + 0.2, tip.z, 0.7, now * 0.1, CYAN, 0.9F);
            }
        }
    }

    /**
     * A frost flower that opens where a trace node lands, then withers.
     */
    private static final class Bloom extends VfxEffect {
        /**
         * The full lifetime in ticks. render's fade reaches 0 at tick 22, so the last two ticks
         * draw nothing visible.
         */
        private static final int LIFE = 24;

        private final Vec3 p;
        private final double radius;
        private final double rotation;

        Bloom(ClientLevel level, Vec3 p, double radius) {
            this.p = p;
            this.radius = radius;
            RandomSource r = level.getRandom();
            this.rotation = r.nextDouble() * Mth.TWO_PI;
            // A small puff half a block up and a spark one block up, spawned once on creation.
            QueenVfx.flakes(p.add(0, 0.5, 0), 4, 0.15, PALE, r);
            QueenVfx.spark(p.x, p.y + 1.0, p.z, 0, 0.03, 0, 0.5, PALE, 8);
        }

        @Override
        protected boolean alive() {
            return age < LIFE;
        }

        @Override
        public void render(VfxCanvas c) {
            float now = time(c);
            float bloom = ease(now / 5);
            // Withering runs from tick 12 to tick 22; for example, tick 17 gives 0.5.
            float wither = Mth.clamp((now - 12) / 10f, 0.0F, 1.0F);
            float fade = 1.0F - wither;
            // The flower decal grows from 0.4 to 1.3 times the node radius as bloom goes from 0 to
            // 1.
            double size = radius * (0.4 + 0.9 * bloom);

            c.flatDecal(ATLAS, true, FLOWER, p.x, p.y + 0.04, p.z, size,
                    rotation + now * 0.03, GREEN, 0.8F * fade);

            int petals = 5;
            for (int i = 0; i < petals; i++) {
                double a = rotation + Mth.TWO_PI * i / 5.0;
                Vec3 dir = new Vec3(Math.cos(a), 0, Math.sin(a));
                Vec3 side = new Vec3(-dir.z, 0, dir.x).scale(0.22 + 0.10 * bloom);
                Vec3 root = p.add(0, 0.02, 0);
                double grow = 0.25 + 0.70 * bloom;
                // Odd petals stand 10% taller, so the five alternate in height.
                double lift = 1.0 + 0.1 * (i % 2);
                // Tip height is lift × (0.3 + 0.7 × bloom) × (1 − 0.6 × wither). A fully open even
                // petal stands 1.0 high, an odd one 1.1, and once fully withered they sink to 0.4
                // and 0.44.
                Vec3 tip = root.add(dir.scale(grow)).add(0, lift * (0.3 + 0.7 * bloom) * (1.0 - 0.6 * wither), 0);
                QueenVfx.leaf(c, root, tip, side, ICE, fade);
            }
        }
    }

    // ===================================================================
    // Coffin
    // ===================================================================

    /**
     * Six walls rising and leaning in around a point. Once LOCK of the close
     * time has passed they switch to the warning colour and pulse.
     */
    private static final class Coffin extends VfxEffect {
        /**
         * With close 30, for example, p passes 0.6 at tick 18, and from then on the walls and
         * sigil use WARNING.
         */
        private static final double LOCK = 0.6;

        private final Vec3 c;
        private final double radius;
        private final int close;
        private final double angle;
        /**
         * Each corner has its own floor height, so walls follow uneven ground rather than the
         * centre's height.
         */
        private final double[] floors = new double[6]; // ground height under each corner
        private final VfxCanvas.Patch patch;

        Coffin(ClientLevel level, Vec3 c, double radius, int close, double angle) {
            this.c = c;
            this.radius = radius;
            // At least 1, since tick and render divide by close.
            this.close = Math.max(1, close);
            this.angle = angle;
            // The patch is 1.15 times the coffin radius; the floor sigil's scale in render is set
            // to match.
            this.patch = VfxCanvas.patch(level, c, radius * 1.15);
            for (int i = 0; i < 6; i++) {
                double a = angle + Mth.TWO_PI * i / 6.0;
                // Each corner's ground is probed starting one block above the centre height.
                this.floors[i] = VfxCanvas.ground(level, c.x + Math.cos(a) * radius,
                        c.z + Math.sin(a) * radius, c.y + 1);
            }
        }

        @Override
        public boolean tick(ClientLevel level) {
            if (age % 3 == 0) {
                RandomSource r = level.getRandom();
                int k = r.nextInt(6);
                double a = angle + Mth.TWO_PI * k / 6.0;
                // Sparks climb with progress: close 30 at age 15 puts a spark 1.5 above its
                // corner's floor.
                double y = floors[k] + 3.0 * age / close;
                QueenVfx.spark(c.x + Math.cos(a) * radius, y,
                        c.z + Math.sin(a) * radius, 0, 0.02, 0, 0.35, PALE, 8);
            }
            return super.tick(level);
        }

        @Override
        protected boolean alive() {
            // The coffin itself ends one tick after close. Its breaking is a separate
            // COFFIN_SHATTER event.
            return age < close + 1;
        }

        @Override
        public void render(VfxCanvas canvas) {
            float now = time(canvas);
            float p = Mth.clamp(now / close, 0.0F, 1.0F);
            boolean locked = p >= LOCK;
            // The throb's frequency rises from 0.5 to 2.0 as p goes from 0 to 1.
            float throb = 0.75F + 0.25F * Mth.sin(now * (0.5F + p * 1.5F));

            // Hex sigil on the floor, at the coffin's radius within the 1.15x patch.
            int seal = locked ? WARNING : CYAN;
            // 0.8695652173913044 is 1 / 1.15, which brings the sigil back to the coffin's own
            // radius inside the larger patch.
            canvas.decal(ATLAS, true, HEX, patch, angle, 0.8695652173913044, 0.04, seal,
                    (0.35F + 0.5F * p) * throb);

            int sides = 6;
            // Walls rise to 3.2 high, and their tops lean in to 70% of the radius at p = 1.
            double fall = 3.2 * ease(p);
            double topRadius = radius * (1.0 - 0.3 * p);
            for (int i = 0; i < sides; i++) {
                // j wraps around, so the sixth wall joins corner 5 back to corner 0.
                int j = (i + 1) % sides;
                double a0 = angle + Mth.TWO_PI * i / 6.0;
                double a1 = angle + Mth.TWO_PI * j / 6.0;

                // Bottom vertices sit 0.05 below each corner's floor so the wall meets the ground.
                Vec3 low0 = new Vec3(c.x + Math.cos(a0) * radius, floors[i] - 0.05, c.z + Math.sin(a0) * radius);
                Vec3 low1 = new Vec3(c.x + Math.cos(a1) * radius, floors[j] - 0.05, c.z + Math.sin(a1) * radius);
                Vec3 hi0 = new Vec3(c.x + Math.cos(a0) * topRadius, low0.y + fall, c.z + Math.sin(a0) * topRadius);
                Vec3 hi1 = new Vec3(c.x + Math.cos(a1) * topRadius, low1.y + fall, c.z + Math.sin(a1) * topRadius);

                // Each wall: an ice panel with a glowing layer over it.
                Vec3[] topEdge = {hi0, hi1};
                Vec3[] botEdge = {low0, low1};
                // For example, the full 3.2 height gives 16 / 3.2 = 5, and heights under 0.3 are
                // held at about 53.
                double tileV = 16.0 / Math.max(0.3, fall);
                canvas.strip(ATLAS, false, PANEL, ICE, 0.75F).density(tileV);
                canvas.band(topEdge, botEdge);
                // The glow stays faint cyan while open and pulses in the
                // warning colour once locked.
                canvas.strip(ATLAS, true, PANEL, locked ? WARNING : CYAN, locked ? 0.55F * throb : 0.3F)
                        .density(tileV).scroll(now * 2.0);
                canvas.band(topEdge, botEdge);
            }
        }
    }

    /**
     * The coffin breaking: shards out through each wall and a flash on the floor.
     */
    private static final class CoffinShatter extends VfxEffect {
        private final Vec3 c;
        private final double radius;
        private final double angle;
        private final double ground;

        CoffinShatter(ClientLevel level, Vec3 c, double radius, double angle) {
            this.c = c;
            this.radius = radius;
            this.angle = angle;
            this.ground = VfxCanvas.ground(level, c.x, c.z, c.y + 1);
            RandomSource r = level.getRandom();

            // Shards from the middle of each of the six walls.
            for (int i = 0; i < 6; i++) {
                // Adding 0.5 to i aims at the middle of each wall rather than a corner, 85% of the
                // way out and 1.2 above ground.
                double a = angle + Mth.TWO_PI * (i + 0.5) / 6;
                Vec3 at = new Vec3(c.x + Math.cos(a) * radius * 0.85, ground + 1.2, c.z + Math.sin(a) * radius * 0.85);
                QueenVfx.shards(at, 5, 0.20, 0.20, r);
            }
            // Flakes and cyan motes burst from the middle of the coffin, 1.5 above its centre.
            QueenVfx.flakes(c.add(0, 1.5, 0), 16, 0.30, PALE, r);
            QueenVfx.motes(c.add(0, 1.5, 0), 2.0, 8, CYAN, r);
        }

        @Override
        protected boolean alive() {
            // fade reaches 0 at tick 16, so the last two ticks draw nothing visible.
            return age < 18;
        }

        @Override
        public void render(VfxCanvas canvas) {
            float now = time(canvas);
            float fade = 1.0F - Mth.clamp(now / 16, 0.0F, 1.0F);
            float grow = ease(now / 8);

            // Floor sigils flaring and fading.
            canvas.flatDecal(ATLAS, true, HEX, c.x, ground + 0.05, c.z,
                    radius * (1.0 + 0.6 * grow), angle, PALE, 0.9F * fade);
            canvas.flatDecal(ATLAS, true, STAR, c.x, ground + 0.06, c.z,
                    radius * 0.9, angle + now * 0.05, VIOLET, 0.6F * fade);

            // An expanding, sinking wall of light.
            canvas.strip(ATLAS, true, LINE, CYAN, 0.8F * fade).density(4)
                    .wall(c.x, ground, c.z, radius * (1.0 + 0.8 * grow), 2.5 * (1.0 - grow) + 0.2,
                            angle, Mth.TWO_PI, true);
        }
    }

    // ===================================================================
    // Court
    // ===================================================================

    /**
     * A crest above the queen and two aurora veils around her while the court lasts.
     */
    private static final class Court extends VfxEffect {
        private final int id;
        private final int duration;

        Court(int id, int duration) {
            this.id = id;
            this.duration = duration;
        }

        @Override
        public boolean tick(ClientLevel level) {
            // Each tick, one rising mote at a random point on a 2.5-block ring around her feet,
            // coloured green or violet at random through tint.
            Entity queen = QueenVfx.entity(id);
            if (queen != null) {
                RandomSource r = level.getRandom();
                double a = r.nextDouble() * Mth.TWO_PI;
                ClientVfx.spawn(new Mote(ATLAS, MOTE, true)
                        .at(queen.getX() + Math.cos(a) * 2.5, queen.getY() + r.nextDouble() * 0.5,
                                queen.getZ() + Math.sin(a) * 2.5)
                        .vel(0, 0.08, 0).drag(0.96).size(0.20)
                        .frame(r.nextInt(4)).color(tint(r.nextInt(2))).life(20));
            }
            return super.tick(level);
        }

        @Override
        protected boolean alive() {
            // The six extra ticks leave room for the envelope's fade-out tail of 6.
            return age < duration + 6;
        }

        @Override
        public void render(VfxCanvas c) {
            Entity queen = QueenVfx.entity(id);
            if (queen == null) {
                // While she cannot be resolved, nothing is drawn, but the effect still runs until
                // its own timer ends.
                return;
            }
            float now = time(c);
            float fade = envelope(now, 6, duration, 6);
            Vec3 pos = VfxCanvas.pos(queen, c.partial);

            // The crest hovers 1.2 above her bounding box and pulses between 1.2 and 2.0 in size.
            c.flatDecal(ATLAS, true, SIGIL, pos.x, pos.y + queen.getBbHeight() + 1.2, pos.z,
                    1.6 + 0.4 * Mth.sin(now * 0.2F), now * 0.08, VIOLET, 0.8F * fade);

            // The two veils turn in opposite directions and scroll opposite ways. The green one
            // sits inside at radius 2.6, and the violet one sits outside at 3.4.
            c.strip(ATLAS, true, AURORA, GREEN, 0.6F * fade).density(4).scroll(-now * 8.0)
                    .wall(pos.x, pos.y - 0.5, pos.z, 2.6, 3.4, now * 0.04, Mth.TWO_PI, false);
            c.strip(ATLAS, true, AURORA, VIOLET, 0.45F * fade).density(3).scroll(now * 6.0)
                    .wall(pos.x, pos.y + 0.2, pos.z, 3.4, 2.4, -now * 0.03, Mth.TWO_PI, false);
        }
    }

    // ===================================================================
    // Rift
    // ===================================================================

    /** A vertical tear that opens over OPEN ticks, bursts, then fades. */
    private static final class Rift extends VfxEffect {
        /**
         * Also sets the lifetime: the rift lives OPEN + 10 = 34 ticks.
         */
        private static final int OPEN = 24;

        private final Vec3 p;

        Rift(Vec3 p) {
            this.p = p;
        }

        @Override
        public boolean tick(ClientLevel level) {
            RandomSource r = level.getRandom();

            // Sparks drawn in toward the rift while it opens.
            if (age < OPEN) {
                double a = r.nextDouble() * Mth.TWO_PI;
                double radius = 1.6;
                // Each spark starts on a 1.6-block ring, up to a block above or below, moving
                // inward toward the rift at 0.10.
                QueenVfx.spark(p.x + Math.cos(a) * radius, p.y + (r.nextDouble() - 0.5) * 2.0,
                        p.z + Math.sin(a) * radius, -Math.cos(a) * 0.10, 0, -Math.sin(a) * 0.10,
                        0.30, CYAN, 10);
            }
            // This runs only on the tick where age equals OPEN, so the burst fires once.
            if (age == OPEN) {
                // Burst as it finishes opening.
                QueenVfx.shards(p, 10, 0.20, 0.10, r);
                QueenVfx.flakes(p, 8, 0.25, PALE, r);
            }
            return super.tick(level);
        }

        @Override
        protected boolean alive() {
            return age < OPEN + 10;
        }

        @Override
        public void render(VfxCanvas c) {
            float now = time(c);
            float open = ease(now / OPEN);
            // Fading starts at tick 24 and ends at tick 34, when alive() also ends.
            float fade = 1.0F - Mth.clamp((now - OPEN) / 10f, 0.0F, 1.0F);

            // The tear spans 1.1 above and below p once fully open, 2.2 blocks in all, and its
            // beams widen with open.
            Vec3 lo = p.add(0, -1.1 * open, 0);
            Vec3 hi = p.add(0, 1.1 * open, 0);
            c.strip(ATLAS, true, AURORA, VIOLET, 0.6F * fade).density(4).scroll(-now * 10.0)
                    .beam(lo, hi, 0.4 + 0.8 * open);
            c.strip(ATLAS, true, BEAM, PALE, 0.9F * fade).density(4).scroll(now * 12.0)
                    .beam(lo, hi, 0.15 + 0.15 * open);
            c.sprite(ATLAS, true, SWIRL, (int) (now / 3) % 4, p.x, p.y, p.z,
                    0.8 + 0.6 * open, 0, CYAN, 0.8F * fade);
        }
    }

    // ===================================================================
    // Pulse
    // ===================================================================

    /**
     * An expanding ring of light from a point.
     */
    private static final class Pulse extends VfxEffect {
        private final Vec3 c;
        private final double radius;

        Pulse(ClientLevel level, Vec3 c, double radius) {
            this.c = c;
            this.radius = radius;
            // Motes fill a cube whose side equals the pulse radius, half a block above the centre.
            QueenVfx.motes(c.add(0, 0.5, 0), radius, 14, GREEN, level.getRandom());
        }

        @Override
        protected boolean alive() {
            // fade reaches 0 at tick 16, so the last two ticks draw nothing visible.
            return age < 18;
        }

        @Override
        public void render(VfxCanvas canvas) {
            float now = time(canvas);
            float t = ease(now / 12);
            float fade = 1.0F - Mth.clamp(now / 16, 0.0F, 1.0F);
            // For example, radius 5 grows the ring from 0.8 toward 5.8, while the wall shrinks
            // from 1.8 to 0.9 tall.
            double r = 0.8 + this.radius * t;

            canvas.strip(ATLAS, true, AURORA, GREEN, 0.8F * fade)
                    .density(4).scroll(-now * 8.0)
                    .wall(c.x, c.y, c.z, r, 1.8 * (1.0 - 0.5 * t), 0, Mth.TWO_PI, true);
            canvas.strip(ATLAS, true, SWIRL, VIOLET, 0.7F * fade)
                    .density(4).arc(c.x, c.y, c.z, Math.max(0.2, r - 1.0), r, now * 0.05, Mth.TWO_PI, true);
        }
    }

    // ===================================================================
    // Mirrors
    // ===================================================================

    /**
     * Six glass mirrors rising in a ring, each with a crest at its top and a
     * sigil at its base.
     */
    private static final class Mirrors extends VfxEffect {
        /**
         * Each mirror's base point is stored at its own ground height.
         */
        private final Vec3[] mirrors = new Vec3[6];
        /**
         * The radial angle of each mirror from the ring centre. render turns it a quarter circle
         * to lay the glass along the ring.
         */
        private final double[] facing = new double[6];
        private final double[] floors = new double[6];
        private final int life;
        private final double height;

        Mirrors(ClientLevel level, Vec3 c, double radius, double angle, double height, int life) {
            this.life = life;
            this.height = height;
            RandomSource r = level.getRandom();
            for (int i = 0; i < 6; i++) {
                double a = angle + Mth.TWO_PI * i / 6.0;
                double x = c.x + Math.cos(a) * radius;
                double z = c.z + Math.sin(a) * radius;
                // Ground is probed from two blocks above the centre height at each mirror's
                // position.
                floors[i] = VfxCanvas.ground(level, x, z, c.y + 2);
                mirrors[i] = new Vec3(x, floors[i], z);
                facing[i] = a;
                // Four shards kick up at the foot of each mirror when they appear.
                QueenVfx.shards(new Vec3(x, floors[i] + 0.3, z), 4, 0.12, 0.25, r);
            }
        }

        @Override
        public boolean tick(ClientLevel level) {
            // Sparks rising along a random mirror.
            if (age % 4 == 0) {
                RandomSource r = level.getRandom();
                int k = r.nextInt(6);
                Vec3 m = mirrors[k];
                // Every fourth tick, one spark on a random mirror, up to 2.6 above its base
                // whatever the mirror height.
                QueenVfx.spark(m.x, m.y + r.nextDouble() * 2.6, m.z,
                        0, 0.01, 0, 0.30, PALE, 8);
            }
            return super.tick(level);
        }

        @Override
        protected boolean alive() {
            // Eight ticks past life let render's fade run from 1 down to 0.
            return age < life + 8;
        }

        @Override
        public void render(VfxCanvas c) {
            float now = time(c);
            float up = ease(now / 10);
            float fade = 1.0F - Mth.clamp((now - life) / 8f, 0.0F, 1.0F);

            for (int i = 0; i < 6; i++) {
                Vec3 m = mirrors[i];
                // Each mirror spans 1.6 blocks along the ring's tangent.
                double a = facing[i] + Math.PI / 2.0;
                Vec3 side = new Vec3(Math.cos(a) * 0.8, 0, Math.sin(a) * 0.8);
                Vec3 l = m.add(side);
                Vec3 r = m.subtract(side);

                // A glass pane with a glowing frame around it.
                double bottom = m.y + 0.05;
                // The pane rises over its ease to height + 1.5 above its base, so it stands 1.5
                // above the crest placed at height.
                double top = bottom + (height + 1.5) * up;
                QueenVfx.pane(c, l, r, bottom, top, GLASS, PALE, fade, now * 4.0 + i * 16.0);

                // The frame runs up the left edge, across the top and down the right edge, leaving
                // the bottom open.
                c.strip(ATLAS, true, LINE, CYAN, 0.8F * fade).path(new Vec3[]{
                        new Vec3(l.x, bottom, l.z), new Vec3(l.x, top, l.z),
                        new Vec3(r.x, top, r.z), new Vec3(r.x, bottom, r.z)}, 0.12, false);
                // Crest at the mirror's height.
                c.sprite(ATLAS, true, SIGIL, (int) (now / 2 + i) % 4, m.x, m.y + height,
                        m.z, 0.5, 0, VIOLET, 0.6F * fade * up);
                // Floor sigil at its base.
                c.flatDecal(ATLAS, true, SIGIL, m.x, floors[i] + 0.04, m.z,
                        1.1, now * 0.04 + i, CYAN, 0.45F * fade);
            }
        }
    }

    /**
     * A beam between two points: a flickering warning line for {@code warn}
     * ticks, then a wavy beam for {@code fire} ticks.
     */
    private static final class MirrorBeam extends VfxEffect {
        private final Vec3 a;
        private final Vec3 b;
        private final int warn;
        private final int fire;
        private final int color;

        private boolean flashed;

        MirrorBeam(Vec3 a, Vec3 b, int warn, int fire, int tint) {
            this.a = a;
            this.b = b;
            // Both clamped to at least 1; render divides by warn.
            this.warn = Math.max(1, warn);
            this.fire = Math.max(1, fire);
            // Resolved once here, so the same colour is used for the firing motes and the beam.
            this.color = QueenVfx.tint(tint);
        }

        @Override
        public boolean tick(ClientLevel level) {
            // flashed makes the firing burst happen once, on the first tick where age reaches
            // warn.
            if (age >= warn && !flashed) {
                flashed = true;
                RandomSource r = level.getRandom();
                // On firing: a flash at both ends and motes along the beam.
                QueenVfx.spark(a.x, a.y, a.z, 0, 0, 0, 1.0, PALE, 8);
                QueenVfx.spark(b.x, b.y, b.z, 0, 0, 0, 1.2, PALE, 10);
                // Each pass spawns one mote near a random point along the beam. About ten are
                // spawned, as scaled by ClientVfx.count.
                for (int i = 0; i < ClientVfx.count(10); i++) {
                    Vec3 p = a.lerp(b, r.nextDouble());
                    QueenVfx.motes(p, 0.6, 1, color, r);
                }
            }
            return super.tick(level);
        }

        @Override
        protected boolean alive() {
            // The beam lasts warn + fire ticks plus 6 for sheet's fade.
            return age < warn + fire + 6;
        }

        @Override
        public void render(VfxCanvas c) {
            float now = time(c);

            if (now < warn) {
                // Warning line, flickering faster as it nears firing.
                float k = now / warn;
                float throb = 0.6F + 0.4F * Mth.sin(now * (1.0F + k * 2.0F));
                c.strip(ATLAS, true, LINE, WARNING, (0.35F + 0.5F * k) * throb)
                        .density(4).scroll(now * 8.0)
                        .beam(a, b, 0.10 + 0.15 * k);
                return;
            }

            float hot = now - warn;
            // sheet stays 1 for fire ticks after firing, then falls to 0 over the next 6.
            float sheet = 1.0F - Mth.clamp((hot - fire) / 6f, 0.0F, 1.0F);
            float charge = ease(hot / 2);

            // A wavy path along the beam, pinned at both ends.
            int points = Mth.clamp((int) (a.distanceTo(b) * 1.5), 6, 48);
            Vec3[] helix = new Vec3[points + 1];
            for (int i = 0; i <= points; i++) {
                double f = i / (double) points;
                // The sin(f × π) factor is 0 at both ends, so the wave's height, at most 0.22, is
                // largest mid-beam. Subtracting now × 0.9 moves the crests along the beam over
                // time.
                double wave = Math.sin(f * 9.0 - now * 0.9) * 0.22 * Math.sin(f * Math.PI);
                helix[i] = a.lerp(b, f).add(0, wave, 0);
            }
            // All three layers widen with charge after firing. The two aurora paths scroll in
            // opposite directions around a straight core beam.
            c.strip(ATLAS, true, AURORA, color, 0.8F * sheet).density(3).scroll(-now * 16.0)
                    .path(helix, 1.4 * charge, false);
            c.strip(ATLAS, true, AURORA, CYAN, 0.4F * sheet).density(2).scroll(now * 10.0)
                    .path(helix, 2.0 * charge, false);
            c.strip(ATLAS, true, BEAM, PALE, sheet).density(4).scroll(-now * 24.0)
                    .beam(a, b, 0.4 * charge);
        }
    }
}
