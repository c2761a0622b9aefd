/*
 * Turns yeti effect messages, each a YetiFx type code with a CompoundTag payload, into client-side
 * visual effects. handle reads the payload fields, builds one of the nested VfxEffect subclasses,
 * and registers it through ClientVfx.add; a snowball break also finds the matching Ball by its id
 * and flags it dead. Effects that follow the yeti look it up by entity id on every tick and
 * render, so they simply skip drawing or spawning while it is missing or dead but keep ageing. The
 * helpers puff, chunks and flakes spawn Mote particles, and crystal draws ice prisms for Landing,
 * Spikes and Shard. lit defines a checkerboard that Tiles and Spikes share, so the same half and
 * parity warn and then erupt on the same cells.
 */
package com.gartavia.client.vfx;

import com.gartavia.yeti.YetiFx;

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

/** Client effects for the yeti's attack cues. */
public final class YetiVfx {

    /**
     * The single texture atlas every strip, decal, sprite and mote in this class draws from.
     */
    private static final VfxAtlas ATLAS = VfxAtlas.YETI;
    /**
     * Texture indices into ATLAS for strips, bands and sprites; FLAKE_DECAL through BALL below
     * index decals, and FLAKE through CHUNK index mote frames.
     */
    private static final int MIST = 0, RIME = 1, TRACK = 2;
    private static final int WIND = 3, DASH = 4, FACET = 5;
    private static final int ICE = 6;
    private static final int FLAKE_DECAL = 0, TILE = 1, CRACK = 2, BALL = 3;
    private static final int FLAKE = 0, SHARD = 2, PUFF = 3, GLINT = 4, CHUNK = 5;
    /**
     * Packed colour values, passed wherever a call takes a colour argument.
     */
    private static final int FROST = 0xBFEFFF;
    private static final int GLACIER = 0x5FB8F0;
    private static final int DEEP = 0x2A5FA8;
    private static final int SNOW = 0xF4FBFF;
    private static final int SHADE = 0x8EA6C4;
    private static final int WARNING = 0x9FE0FF;
    private static final int ICE_BODY = 0x9ED8F5;

    /**
     * Holds only static helpers and nested effects, so it is never instantiated.
     */
    private YetiVfx() {}

    /**
     * Unknown type codes fall through to the empty default. Missing keys read as 0: with no
     * "windup", for example, Clap gets a windup of 0.
     */
    static void handle(ClientLevel level, int type, CompoundTag data) {
        switch (type) {
            case YetiFx.CLAP -> ClientVfx.add(new Clap(
                    data.getIntOr("id", 0), data.getFloatOr("reach", 0), data.getFloatOr("half", 0),
                    data.getIntOr("windup", 0)));
            case YetiFx.MARK -> ClientVfx.add(new Mark(level, ClientVfx.vec(data, "c"),
                    data.getFloatOr("r", 0), data.getIntOr("delay", 0)));
            case YetiFx.LANDING -> ClientVfx.add(new Landing(level, ClientVfx.vec(data, "c"),
                    data.getFloatOr("r", 0)));
            // "bid" tags the ball so that a later SNOWBALL_BREAK carrying the same value can find
            // it.
            case YetiFx.SNOWBALL -> ClientVfx.add(new Ball(level, data.getIntOr("bid", 0),
                    ClientVfx.vec(data, "p"), ClientVfx.vec(data, "v"), data.getFloatOr("speed", 0),
                    data.getFloatOr("from", 0), data.getFloatOr("to", 0), data.getIntOr("life", 0)));
            // Every live Ball whose id matches is flagged dead, which makes its alive() return
            // false. The burst is added whether or not a ball matched.
            case YetiFx.SNOWBALL_BREAK -> {
                int bid = data.getIntOr("bid", 0);
                for (VfxEffect effect : ClientVfx.effects()) {
                    if (effect instanceof Ball ball && ball.id == bid) ball.dead = true;
                }
                ClientVfx.add(new Burst(level, ClientVfx.vec(data, "p"), data.getFloatOr("r", 0)));
            }
            case YetiFx.TILES -> ClientVfx.add(new Tiles(level, ClientVfx.vec(data, "c"),
                    data.getFloatOr("size", 0), data.getIntOr("half", 0),
                    data.getIntOr("parity", 0), data.getIntOr("warn", 0)));
            case YetiFx.SPIKES -> ClientVfx.add(new Spikes(level, ClientVfx.vec(data, "c"),
                    data.getFloatOr("size", 0), data.getIntOr("half", 0), data.getIntOr("parity", 0)));
            case YetiFx.ROAR -> ClientVfx.add(new Blizzard(level,
                    data.getIntOr("id", 0), data.getIntOr("d", 0)));
            // Spawns n shards in evenly spaced horizontal directions, starting at angle "a". With
            // n = 4 and a = 0 the angles are 0, π/2, π and 3π/2, and each shard starts 1.5 blocks
            // out from c along its direction. If n is 0, nothing is spawned.
            case YetiFx.SHARDS -> {
                Vec3 c = ClientVfx.vec(data, "c");
                int n = data.getIntOr("n", 0);
                double offset = data.getFloatOr("a", 0);
                for (int i = 0; i < n; i++) {
                    double a = offset + Mth.TWO_PI * i / n;
                    Vec3 dir = new Vec3(Math.cos(a), 0, Math.sin(a));
                    ClientVfx.add(new Shard(level, c.add(dir.scale(1.5)), dir,
                            data.getFloatOr("speed", 0), data.getFloatOr("range", 0)));
                }
            }
            case YetiFx.LEAP -> ClientVfx.add(new Trail(data.getIntOr("id", 0),
                    data.getIntOr("d", 0)));
            default -> {}
        }
    }

    /**
     * Returns null when there is no client level, the id is negative, no entity has that id, or
     * the entity is not alive. Callers treat null as "skip this frame or tick".
     */
    @Nullable
    private static Entity entity(int id) {
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null || id < 0) return null;
        Entity entity = level.getEntity(id);
        return entity != null && entity.isAlive() ? entity : null;
    }

    /**
     * Checkerboard test that also forces the centre cell on. floorMod keeps negative sums at 0 or
     * 1: ix = -1, iz = 0 gives 1, so that cell is lit under parity 1. With parity 1 the centre sum
     * is 0 and fails the test, but the second clause still lights it.
     */
    private static boolean lit(int ix, int iz, int parity) {
        return Math.floorMod(ix + iz, 2) == parity || (ix == 0 && iz == 0);
    }

    /** An ice prism of two crossed planes with a frosted overlay. */
    private static void crystal(VfxCanvas c, double x, double y, double z, double height,
                                double width, double yaw, double lean, float alpha) {
        // Prisms that are too short or too faint to show are skipped entirely.
        if (height < 0.05 || alpha <= 0.01f) return;
        Vec3 base = new Vec3(x, y - 0.1, z);
        // The tip leans along yaw by lean × height. With lean 0.35 and height 2, the tip sits 0.7
        // blocks sideways and 2 blocks up from the base.
        Vec3 tip = base.add(Math.cos(yaw) * lean * height, height, Math.sin(yaw) * lean * height);
        // Density is inversely proportional to height: height 1 gives 128, and height 2 gives 64.
        double dens = 128.0 / height;
        // Two planes at yaw + 45° and yaw + 135°, crossing at right angles. Each spans width,
        // centred on the base.
        for (int k = 0; k < 2; k++) {
            double a = yaw + Math.PI * 0.25 + k * Math.PI * 0.5;
            Vec3 side = new Vec3(Math.cos(a) * width * 0.5, 0, Math.sin(a) * width * 0.5);
            Vec3[] outer = {base.add(side), tip};
            Vec3[] inner = {base.subtract(side), tip};
            // Each plane is drawn twice over the same band: first the body at 88% of alpha with
            // the flag off, then a FROST overlay at 30% of alpha with the flag on.
            c.strip(ATLAS, false, ICE, ICE_BODY, 0.88f * alpha).density(dens);
            c.band(outer, inner);
            c.strip(ATLAS, true, ICE, FROST, 0.3f * alpha).density(dens);
            c.band(outer, inner);
        }
    }

    /**
     * Puff size is randomised to 70–130% of size, and life runs 18–29 ticks. The mote starts with
     * a random frame 0–3 and a random angle, and spins at a rate within ±0.05.
     */
    private static void puff(double x, double y, double z, double vx, double vy, double vz,
                             double size, int color, RandomSource random) {
        ClientVfx.spawn(new Mote(ATLAS, PUFF, false).at(x, y, z).vel(vx, vy, vz)
                .gravity(-0.002).drag(0.9).size(size * (0.7 + random.nextDouble() * 0.6))
                .grow(0.6).frame(random.nextInt(4))
                .spin(random.nextDouble() * Mth.TWO_PI, (random.nextDouble() - 0.5) * 0.1)
                .color(color).life(18 + random.nextInt(12)));
    }

    /**
     * The loop bound is ClientVfx.count(amount), evaluated on each pass. Horizontal speed is speed
     * × 0.4 to 1.4 in a random direction, with upward speed 0.2 to 0.5. Chunks start 0.3 above c,
     * collide with blocks and live 26–39 ticks.
     */
    private static void chunks(Vec3 c, int amount, double speed, RandomSource random) {
        for (int i = 0; i < ClientVfx.count(amount); i++) {
            double a = random.nextDouble() * Mth.TWO_PI;
            double s = speed * (0.4 + random.nextDouble());
            ClientVfx.spawn(new Mote(ATLAS, CHUNK, false).at(c.x, c.y + 0.3, c.z)
                    .vel(Math.cos(a) * s, 0.2 + random.nextDouble() * 0.3, Math.sin(a) * s)
                    .gravity(0.05).drag(0.96).size(0.18 + random.nextDouble() * 0.15)
                    .frame(random.nextInt(4))
                    .spin(random.nextDouble() * Mth.TWO_PI, (random.nextDouble() - 0.5) * 0.4)
                    .collide().color(SNOW).life(26 + random.nextInt(14)));
        }
    }

    /**
     * Like chunks, but flakes start at c itself, use a lighter gravity and an upward speed of 0.05
     * to 0.2, skip collision and live 20–33 ticks.
     */
    private static void flakes(Vec3 c, int amount, double speed, RandomSource random) {
        for (int i = 0; i < ClientVfx.count(amount); i++) {
            double a = random.nextDouble() * Mth.TWO_PI;
            double s = speed * (0.4 + random.nextDouble());
            ClientVfx.spawn(new Mote(ATLAS, FLAKE, true).at(c.x, c.y, c.z)
                    .vel(Math.cos(a) * s, 0.05 + random.nextDouble() * 0.15, Math.sin(a) * s)
                    .gravity(0.004).drag(0.93).size(0.16 + random.nextDouble() * 0.12)
                    .frame(random.nextInt(4))
                    .spin(random.nextDouble() * Mth.TWO_PI, (random.nextDouble() - 0.5) * 0.3)
                    .color(FROST).life(20 + random.nextInt(14)));
        }
    }

    /**
     * Clap has two phases. While age < windup, each tick draws frost flakes inward toward both
     * hands. At age == windup it snapshots the yeti's position and yaw once and sprays puffs
     * across a cone of ±half. render draws hand glints during the windup and then an expanding arc
     * from the snapshot. The effect ends 16 ticks after windup.
     */
    private static final class Clap extends VfxEffect {
        private final int id;
        private final double reach;
        private final double half;
        private final int windup;
        /**
         * Origin and yaw are fixed at firing, so the arc stays where the clap happened even if the
         * yeti moves afterwards.
         */
        private Vec3 origin = Vec3.ZERO;
        private double yaw;
        /**
         * Set only when the yeti is present on the exact tick age == windup. If it is missing
         * then, the burst and the arc never happen.
         */
        private boolean fired;

        Clap(int id, double reach, double half, int windup) {
            this.id = id;
            this.reach = reach;
            // Stored in radians; the arc spans 2 × half. For example, 60° gives a 120° wedge.
            this.half = Math.toRadians(half);
            this.windup = windup;
        }

        /**
         * Each hand sits 2 blocks ahead of the yeti, offset sideways by spread × side (side is −1
         * or +1), at 55% of the bounding-box height. Spread eases from 2.6 to 0.4 by k², so the
         * hands close slowly at first. At k = 0.5, k² = 0.25 and spread is 2.6 − 0.25 × 2.2 =
         * 2.05. k comes from the tick age, so partial only moves the yeti's base position.
         */
        private Vec3 hand(Entity yeti, float partial, int side) {
            Vec3 p = VfxCanvas.pos(yeti, partial);
            double yawRad = Math.toRadians(yeti.getViewYRot(partial));
            // At yaw 0, forward is (0, 0, 1) and the sideways vector (−forward.z, 0, forward.x) is
            // (−1, 0, 0).
            Vec3 forward = new Vec3(-Math.sin(yawRad), 0, Math.cos(yawRad));
            Vec3 right = new Vec3(-forward.z, 0, forward.x);
            float k = Mth.clamp(age / (float) windup, 0, 1);
            double spread = Mth.lerp(k * k, 2.6, 0.4);
            return p.add(forward.scale(2.0)).add(right.scale(spread * side))
                    .add(0, yeti.getBbHeight() * 0.55, 0);
        }

        @Override
        public boolean tick(ClientLevel level) {
            Entity yeti = entity(id);
            RandomSource random = level.getRandom();
            if (yeti != null && age < windup) {
                for (int side = -1; side <= 1; side += 2) {
                    Vec3 h = hand(yeti, 1, side);
                    double a = random.nextDouble() * Mth.TWO_PI;
                    // Flakes spawn on a 1.6-radius ring around the hand with vertical jitter of up
                    // to ±0.8. Their velocity is −0.12 × offset, so they head back toward the hand
                    // and drag slows them on the way.
                    Vec3 off = new Vec3(Math.cos(a), random.nextDouble() - 0.5, Math.sin(a))
                            .scale(1.6);
                    ClientVfx.spawn(new Mote(ATLAS, FLAKE, true)
                            .at(h.x + off.x, h.y + off.y, h.z + off.z)
                            .vel(-off.x * 0.12, -off.y * 0.12, -off.z * 0.12).drag(0.9)
                            .size(0.18).frame(random.nextInt(4)).color(FROST).life(8));
                }
            }
            // The equality combined with fired confines the burst to a single tick.
            if (yeti != null && age == windup && !fired) {
                fired = true;
                origin = yeti.position();
                yaw = Math.toRadians(yeti.getYRot());
                Vec3 forward = new Vec3(-Math.sin(yaw), 0, Math.cos(yaw));
                for (int i = 0; i < ClientVfx.count(18); i++) {
                    // The angle is uniform within ±half, and yRot turns the forward vector by it
                    // about the vertical axis.
                    double a = (random.nextDouble() - 0.5) * 2 * half;
                    Vec3 dir = forward.yRot((float) a);
                    double s = 0.35 + random.nextDouble() * 0.35;
                    // Puffs start 1.5 blocks out along their direction and 1.0 to 2.5 above the
                    // origin, then move outward at 0.35 to 0.7.
                    puff(origin.x + dir.x * 1.5, origin.y + 1.0 + random.nextDouble() * 1.5,
                            origin.z + dir.z * 1.5, dir.x * s, 0.02, dir.z * s, 0.9, SNOW, random);
                }
                flakes(origin.add(forward.scale(2.0)).add(0, 2.5, 0), 14, 0.3, random);
            }
            // The keep-alive answer comes from VfxEffect.tick.
            return super.tick(level);
        }

        @Override
        protected boolean alive() {
            // The effect keeps 16 ticks after the windup for the arc to expand and fade.
            return age < windup + 16;
        }

        @Override
        public void render(VfxCanvas c) {
            float t = time(c);
            Entity yeti = entity(id);
            if (t < windup && yeti != null) {
                float k = t / windup;
                for (int side = -1; side <= 1; side += 2) {
                    Vec3 h = hand(yeti, c.partial, side);
                    // The glint frame advances every 2 time units and cycles 0–3. Size grows from
                    // 0.8 to 1.8, and the spin sign follows side, so the two hands turn opposite
                    // ways.
                    c.sprite(ATLAS, true, GLINT, (int) (t / 2f) % 4, h.x, h.y, h.z,
                            0.8 + k, t * 0.1 * side, FROST, 0.5f + 0.5f * k);
                }
                return;
            }
            // Without the snapshot from the firing tick there is no origin to draw the arc from.
            if (!fired) return;
            float local = t - windup;
            // k reaches 1 after 8 units. Alpha a holds at 1 until local 4, then falls to 0 at
            // local 14; at local 9, a = 1 − 0.5 = 0.5.
            float k = Mth.clamp(local / 8f, 0, 1);
            float a = 1 - Mth.clamp((local - 4) / 10f, 0, 1);
            // The forward vector (−sin yaw, cos yaw) equals (cos(yaw + π/2), sin(yaw + π/2)), so
            // facing is the forward direction in the cos/sin angle convention used for every other
            // angle here.
            double facing = this.yaw + Math.PI * 0.5;
            // The outer edge grows from 1.5 to reach. The mist band's inner edge trails 2.2 behind
            // it but never goes below 0.8.
            double outer = 1.5 + (reach - 1.5) * ease(k);
            c.strip(ATLAS, true, MIST, FROST, 0.9f * a).density(4).scroll(-local * 8)
                    .arc(origin.x, origin.y, origin.z, Math.max(0.8, outer - 2.2), outer,
                            facing - half, half * 2, true);
            c.strip(ATLAS, true, RIME, GLACIER, a).density(3)
                    .arc(origin.x, origin.y, origin.z, outer - 0.5, outer + 0.4,
                            facing - half, half * 2, true);
        }
    }

    /**
     * Warning marker over a ground patch taken once at construction. A dashed ring shrinks from
     * 1.5 × radius to radius as k goes from 0 to 1 over delay, and the flake decal strengthens
     * alongside it. The effect lasts delay + 2 ticks.
     */
    private static final class Mark extends VfxEffect {
        private final Vec3 c;
        private final double radius;
        private final int delay;
        private final VfxCanvas.Patch patch;

        Mark(ClientLevel level, Vec3 c, double radius, int delay) {
            this.c = c;
            this.radius = radius;
            // Flooring delay at 1 keeps t / delay finite; a delay of 0 becomes 1.
            this.delay = Math.max(1, delay);
            this.patch = VfxCanvas.patch(level, c, radius);
        }

        @Override
        protected boolean alive() {
            return age < delay + 2;
        }

        @Override
        public void render(VfxCanvas canvas) {
            float t = time(canvas);
            float k = Mth.clamp(t / delay, 0, 1);
            // Pulse oscillates between 0.5 and 1.0 and multiplies the decal alpha.
            float pulse = 0.75f + 0.25f * Mth.sin(t * 0.8f);
            canvas.decal(ATLAS, true, FLAKE_DECAL, patch, t * 0.05, 0.5 + 0.5 * ease(k), 0.03,
                    WARNING, (0.35f + 0.5f * k) * pulse);
            // With radius 4, the ring starts at 6 and closes to 4 when k reaches 1.
            double r = radius * (1.5 - 0.5 * k);
            canvas.strip(ATLAS, true, DASH, WARNING, 0.5f + 0.4f * k).density(3)
                    .scroll(t * 5)
                    .arc(c.x, c.y, c.z, r - 0.2, r + 0.2, -t * 0.08, Mth.TWO_PI, true);
        }
    }

    /**
     * Follows the yeti for duration ticks. Each tick adds SHADE puffs in a 2.5-wide, 2-high box
     * around its feet, and each frame draws a spinning wind wall sized from its bounding box.
     */
    private static final class Trail extends VfxEffect {
        private final int id;
        private final int duration;

        Trail(int id, int duration) {
            this.id = id;
            this.duration = duration;
        }

        @Override
        public boolean tick(ClientLevel level) {
            Entity yeti = entity(id);
            if (yeti != null) {
                RandomSource random = level.getRandom();
                for (int i = 0; i < ClientVfx.count(3); i++) {
                    puff(yeti.getX() + (random.nextDouble() - 0.5) * 2.5,
                            yeti.getY() + random.nextDouble() * 2.0,
                            yeti.getZ() + (random.nextDouble() - 0.5) * 2.5, 0, 0, 0, 0.8, SHADE, random);
                }
            }
            return super.tick(level);
        }

        @Override
        protected boolean alive() {
            return age < duration;
        }

        @Override
        public void render(VfxCanvas c) {
            Entity yeti = entity(id);
            if (yeti == null) return;
            Vec3 p = VfxCanvas.pos(yeti, c.partial);
            float t = time(c);
            c.strip(ATLAS, true, WIND, FROST, 0.55f).density(6).scroll(-t * 30)
                    .wall(p.x, p.y, p.z, yeti.getBbWidth() * 0.7, yeti.getBbHeight() * 0.8,
                            t * 0.3, Mth.TWO_PI, false);
        }
    }

    /**
     * All particles (puffs, chunks and flakes) are spawned once in the constructor. render then
     * draws an expanding ring until t = 12, a pair of crack decals over a 1.2 × radius patch, and
     * eight crystals that rise and sink.
     */
    private static final class Landing extends VfxEffect {
        private static final int LIFE = 46;
        private final Vec3 c;
        private final double radius;
        private final double rotation;
        private final VfxCanvas.Patch patch;
        private final double[] spikes;

        Landing(ClientLevel level, Vec3 c, double radius) {
            this.c = c;
            this.radius = radius;
            RandomSource random = level.getRandom();
            this.rotation = random.nextDouble() * Mth.TWO_PI;
            this.patch = VfxCanvas.patch(level, c, radius * 1.2);
            this.spikes = new double[8];
            for (int i = 0; i < spikes.length; i++) {
                // Eight spikes spaced 45° apart, each jittered by up to 0.4 radians.
                spikes[i] = Mth.TWO_PI * i / spikes.length + random.nextDouble() * 0.4;
            }
            for (int i = 0; i < ClientVfx.count(16); i++) {
                double a = random.nextDouble() * Mth.TWO_PI;
                double s = 0.25 + random.nextDouble() * 0.3;
                // Puffs start on a unit ring 0.4 above c and move outward at 0.25 to 0.55.
                puff(c.x + Math.cos(a), c.y + 0.4, c.z + Math.sin(a), Math.cos(a) * s, 0.04,
                        Math.sin(a) * s, 1.1, SNOW, random);
            }
            chunks(c, 12, 0.25, random);
            flakes(c.add(0, 1, 0), 10, 0.25, random);
        }

        @Override
        protected boolean alive() {
            return age < LIFE;
        }

        @Override
        public void render(VfxCanvas canvas) {
            float t = time(canvas);
            float k = Mth.clamp(t / 10f, 0, 1);
            float a = 1 - k;
            // The ring starts at radius 0.8 and widens by up to radius × 1.3, scaled by ease(k).
            // Its alpha a drops to 0 by t = 10.
            double r = 0.8 + radius * 1.3 * ease(k);
            if (t < 12) {
                canvas.strip(ATLAS, true, TILE, GLACIER, a).density(3)
                        .arc(c.x, c.y, c.z, r - 0.6, r + 0.4, rotation, Mth.TWO_PI, true);
                canvas.strip(ATLAS, true, MIST, FROST, 0.8f * a).density(4).scroll(t * 6)
                        .arc(c.x, c.y, c.z, Math.max(0.3, r - 2.2), r - 0.4, -rotation,
                                Mth.TWO_PI, true);
            }
            float scar = envelope(t, 1, 14, 32);
            canvas.decal(ATLAS, true, CRACK, patch, rotation, 1.0, 0.03,
                    FROST, 0.8f * scar);
            canvas.decal(ATLAS, false, CRACK, patch, rotation, 1.08, 0.02,
                    DEEP, 0.45f * scar);
            // grow ramps from 0 to 1 over t 0–4, holds, then falls from t 14 to 24. At t = 19 it
            // is 1 × (1 − 0.5) = 0.5.
            float grow = Mth.clamp(t / 4f, 0, 1) * (1 - Mth.clamp((t - 14) / 10f, 0, 1));
            for (int i = 0; i < spikes.length; i++) {
                double ang = spikes[i];
                // Spikes stand at 75% of radius. Each probes its own ground height from c.y + 1,
                // so they follow uneven terrain.
                double x = c.x + Math.cos(ang) * radius * 0.75;
                double z = c.z + Math.sin(ang) * radius * 0.75;
                double y = VfxCanvas.ground(canvas.level, x, z, c.y + 1);
                // Heights cycle 1.1, 1.4, 1.7 by i % 3 (scaled by grow), and width is 45% of
                // height.
                double h = (1.1 + (i % 3) * 0.3) * grow;
                crystal(canvas, x, y, z, h, h * 0.45, ang, 0.35, 1f);
            }
        }
    }

    /**
     * Rolling snowball that hugs the ground one step per tick. It dies when the next ground height
     * is too high a step or when a break message flags it, and otherwise lives life + 4 ticks. It
     * keeps up to 18 recent positions for its trail, and its radius goes from "from" to "to" over
     * life.
     */
    private static final class Ball extends VfxEffect {
        private static final int TRAIL = 18;
        private final int id;
        private final ClientLevel level;
        private final Vec3 dir;
        private final double speed;
        private final double from;
        private final double to;
        private final int life;
        private final List<Vec3> trail = new ArrayList<>();
        private Vec3 pos;
        private Vec3 prev;
        private double travelled;
        private boolean dead;

        Ball(ClientLevel level, int id, Vec3 start, Vec3 dir, double speed,
             double from, double to, int life) {
            this.level = level;
            this.id = id;
            this.pos = start;
            this.prev = start;
            // Direction is flattened to the horizontal plane and normalised, so speed is distance
            // per tick.
            this.dir = new Vec3(dir.x, 0, dir.z).normalize();
            this.speed = speed;
            this.from = from;
            this.to = to;
            this.life = life;
            trail.add(start);
            chunks(start, 8, 0.2, level.getRandom());
        }

        /**
         * t / life is capped at 1, so after life the radius stays at "to". With from 0.5, to 1.5,
         * life 40 and t 10, the radius is 0.75.
         */
        private double radius(float t) {
            return Mth.lerp(Math.min(1.0, t / life), from, to);
        }

        @Override
        public boolean tick(ClientLevel level) {
            prev = pos;
            Vec3 next = pos.add(dir.scale(speed));
            double r = radius(age);
            // The ground is sampled at the next step with a probe height of pos.y + r/2, then
            // dropped by 0.04.
            double y = VfxCanvas.ground(level, next.x, next.z, pos.y + r * 0.5) - 0.04;
            // A rise of more than 1.1 + 0.3r blocks stops the ball (1.4 blocks at r = 1). On that
            // tick pos stays put, but it is still appended to the trail.
            if (y > pos.y + 1.1 + r * 0.3) {
                dead = true;
            } else {
                pos = new Vec3(next.x, y, next.z);
                travelled += speed;
            }
            trail.add(pos);
            // Only the 18 newest positions are kept.
            if (trail.size() > TRAIL) trail.remove(0);
            RandomSource random = level.getRandom();
            // Spawns 1 + ⌊r⌋ chunks per tick (2 at r = 1.7) behind the ball, spread up to ±0.8r
            // across its path.
            for (int i = 0; i < 1 + (int) r; i++) {
                double lateral = (random.nextDouble() - 0.5) * r * 1.6;
                Vec3 back = pos.subtract(dir.scale(r * 0.8))
                        .add(-dir.z * lateral, 0, dir.x * lateral);
                ClientVfx.spawn(new Mote(ATLAS, CHUNK, false).at(back.x, back.y + 0.2, back.z)
                        .vel((random.nextDouble() - 0.5) * 0.12, 0.12 + r * 0.04,
                                (random.nextDouble() - 0.5) * 0.12)
                        .gravity(0.05).size(0.12 + r * 0.06 + random.nextDouble() * 0.1)
                        .frame(random.nextInt(4)).collide().color(SNOW).life(18));
            }
            // A puff is thrown ahead of the ball on every fourth tick.
            if (age % 4 == 0) {
                Vec3 front = pos.add(dir.scale(r * 0.9));
                puff(front.x, front.y + 0.2, front.z, dir.x * 0.1, 0.05, dir.z * 0.1,
                        0.4 + r * 0.25, SNOW, random);
            }
            return super.tick(level);
        }

        @Override
        protected boolean alive() {
            return !dead && age < life + 4;
        }

        @Override
        public void render(VfxCanvas c) {
            float t = time(c);
            // Interpolated between the last two tick positions so the ball moves smoothly between
            // ticks.
            Vec3 p = prev.lerp(pos, c.partial);
            double r = radius(t);
            if (trail.size() >= 2) {
                Vec3[] points = trail.toArray(new Vec3[0]);
                // The newest trail point is swapped for the interpolated position, so the trail
                // ends exactly at the drawn ball.
                points[points.length - 1] = p;
                c.strip(ATLAS, false, SHARD, SNOW, 0.85f).density(3).fade(0, 1)
                        .lift(0.02).path(points, r * 1.4, true);
            }
            double travel = travelled + speed * c.partial;
            // The sign of dir projected on the camera's left vector chooses which way the texture
            // turns. The roll angle is distance over radius, as for a rolling circle: 3 blocks at
            // r = 1.5 gives 2 radians.
            double side = dir.x * c.left.x() + dir.z * c.left.z();
            double roll = -travel / r * Math.signum(side); // texture rolls in the travel direction
            // The centre is raised by r so the ball rests on the ground it follows.
            c.faceDecal(ATLAS, false, BALL, p.x, p.y + r, p.z, r * 1.08, roll, SNOW, 1f);
            c.faceDecal(ATLAS, true, BALL, p.x, p.y + r, p.z, r * 1.12, roll, FROST, 0.25f);
        }
    }

    /**
     * Break effect. Its particles are all spawned in the constructor, and render draws a ground
     * ring for 12 ticks that widens from 0.6 × radius and fades as k rises.
     */
    private static final class Burst extends VfxEffect {
        private final Vec3 at;
        private final double radius;

        Burst(ClientLevel level, Vec3 at, double radius) {
            this.at = at;
            this.radius = radius;
            RandomSource random = level.getRandom();
            for (int i = 0; i < ClientVfx.count(18); i++) {
                double a = random.nextDouble() * Mth.TWO_PI;
                double s = 0.15 + random.nextDouble() * 0.25;
                // Puffs start on a ring at 60% of the radius, with vertical jitter of up to
                // ±radius/2, and take a size of 70% of the radius.
                puff(at.x + Math.cos(a) * radius * 0.6,
                        at.y + (random.nextDouble() - 0.5) * radius,
                        at.z + Math.sin(a) * radius * 0.6,
                        Math.cos(a) * s, 0.05, Math.sin(a) * s, radius * 0.7, SNOW, random);
            }
            chunks(at, 20, 0.3, random);
            flakes(at, 12, 0.3, random);
        }

        @Override
        protected boolean alive() {
            return age < 12;
        }

        @Override
        public void render(VfxCanvas c) {
            float t = time(c);
            float k = Mth.clamp(t / 10f, 0, 1);
            double ground = VfxCanvas.ground(c.level, at.x, at.z, at.y);
            double r = radius * (0.6 + 1.2 * ease(k));
            c.strip(ATLAS, true, TILE, FROST, 1 - k).density(3)
                    .arc(at.x, ground, at.z, r - 0.5, r + 0.3, 0, Mth.TWO_PI, true);
        }
    }

    /**
     * Precomputes a (2·half + 1)² grid of cells spaced size apart, with each cell's ground height
     * and its lit flag. The grid is drawn for warn + 8 ticks.
     */
    private static final class Tiles extends VfxEffect {
        private final double size;
        private final int half;
        private final int parity;
        private final int warn;
        private final double[] xs;
        private final double[] ys;
        private final double[] zs;
        private final boolean[] lit;

        Tiles(ClientLevel level, Vec3 c, double size, int half, int parity, int warn) {
            this.size = size;
            this.half = half;
            this.parity = parity;
            this.warn = Math.max(1, warn);
            // With half = 2 this is 25 cells.
            int n = (half * 2 + 1) * (half * 2 + 1);
            xs = new double[n];
            ys = new double[n];
            zs = new double[n];
            lit = new boolean[n];
            // k runs with ix as the outer loop and iz as the inner one, indexing all four arrays
            // together.
            int k = 0;
            for (int ix = -half; ix <= half; ix++) {
                for (int iz = -half; iz <= half; iz++) {
                    xs[k] = c.x + ix * size;
                    zs[k] = c.z + iz * size;
                    ys[k] = VfxCanvas.ground(level, xs[k], zs[k], c.y + 1);
                    lit[k] = lit(ix, iz, parity);
                    k++;
                }
            }
        }

        @Override
        protected boolean alive() {
            return age < warn + 8;
        }

        @Override
        public void render(VfxCanvas c) {
            float t = time(c);
            float k = Mth.clamp(t / warn, 0, 1);
            float fade = envelope(t, 4, warn, 8);
            float flicker = 0.8f + 0.2f * Mth.sin(t * (0.6f + k * 1.4f));
            for (int i = 0; i < xs.length; i++) {
                // Lit cells brighten with k and flicker faster as it rises. They sit 0.03 above
                // the ground and are larger (0.48 vs 0.46 of size), so they draw over the dim DEEP
                // cells.
                if (lit[i]) {
                    c.flatDecal(ATLAS, true, TILE, xs[i], ys[i] + 0.03, zs[i],
                            size * 0.48, 0, WARNING, (0.3f + 0.6f * k) * flicker * fade);
                } else {
                    c.flatDecal(ATLAS, true, TILE, xs[i], ys[i] + 0.02, zs[i],
                            size * 0.46, 0, DEEP, 0.35f * fade);
                }
            }
        }
    }

    /**
     * For each lit cell, records a flat tile flash plus one main spike and two smaller spikes,
     * with a staggered start delay. Each spike is stored as {x, y, z, height, yaw, lean, delay}.
     */
    private static final class Spikes extends VfxEffect {
        private static final int LIFE = 22;
        private final double size;
        private final List<double[]> spikes = new ArrayList<>();
        private final List<double[]> tiles = new ArrayList<>();

        Spikes(ClientLevel level, Vec3 c, double size, int half, int parity) {
            this.size = size;
            RandomSource random = level.getRandom();
            for (int ix = -half; ix <= half; ix++) {
                for (int iz = -half; iz <= half; iz++) {
                    if (!lit(ix, iz, parity)) continue;
                    double x = c.x + ix * size;
                    double z = c.z + iz * size;
                    double y = VfxCanvas.ground(level, x, z, c.y + 1);
                    tiles.add(new double[]{x, y, z});
                    double delay = random.nextDouble() * 1.5; // a staggered eruption
                    // The main spike is jittered up to ±0.3 around the cell centre, with height
                    // 1.5–2.2, a random yaw and lean 0.06–0.16.
                    spikes.add(new double[]{x + (random.nextDouble() - 0.5) * 0.6, y,
                            z + (random.nextDouble() - 0.5) * 0.6, 1.5 + random.nextDouble() * 0.7,
                            random.nextDouble() * Mth.TWO_PI, 0.06 + random.nextDouble() * 0.1,
                            delay});
                    for (int s = 0; s < 2; s++) {
                        double a = random.nextDouble() * Mth.TWO_PI;
                        double r = size * (0.22 + random.nextDouble() * 0.15);
                        // Side spikes sit 22–37% of size out from the centre. Their yaw equals
                        // their placement angle, so crystal's tip leans outward, by 0.25–0.45, and
                        // they start 0.5 later than the main spike.
                        spikes.add(new double[]{x + Math.cos(a) * r, y, z + Math.sin(a) * r,
                                0.6 + random.nextDouble() * 0.5, a,
                                0.25 + random.nextDouble() * 0.2, delay + 0.5});
                    }
                    // About 40% of lit cells also get a glint.
                    if (random.nextFloat() < 0.4f) {
                        ClientVfx.spawn(new Mote(ATLAS, GLINT, true).at(x, y + 1, z)
                                .vel(0, 0.05, 0).size(0.4).animate().color(FROST).life(10));
                    }
                }
            }
        }

        @Override
        protected boolean alive() {
            return age < LIFE;
        }

        @Override
        public void render(VfxCanvas c) {
            float t = time(c);
            // The tile flash fades out over the first 6 units.
            float flash = 1 - Mth.clamp(t / 6f, 0, 1);
            for (double[] tile : tiles) {
                c.flatDecal(ATLAS, true, TILE, tile[0], tile[1] + 0.04, tile[2],
                        size * 0.5, 0, FROST, 0.4f * flash);
            }
            for (double[] s : spikes) {
                // Each spike runs on its own clock: it rises over 2.5 units, holds, then sinks
                // from local 12 to 19. The largest delay is 2.0, so everything finishes by 21,
                // inside LIFE.
                float local = (float) (t - s[6]);
                float rise = Mth.clamp(local / 2.5f, 0, 1);
                float sink = Mth.clamp((local - 12) / 7f, 0, 1);
                if (rise <= 0.01f || sink >= 0.99f) continue;
                // Overshoot peaks at 1.15 when rise is 0.5 and returns to 1 at full rise.
                float overshoot = 1 + 0.15f * Mth.sin(rise * Mth.PI); // a little vertical bounce
                double h = s[3] * ease(rise) * overshoot * (1 - sink);
                // Width comes from the spike's full height rather than the animated h, and alpha
                // fades only to 0.5 while the spike sinks.
                crystal(c, s[0], s[1], s[2], h, s[3] * 0.42, s[4], s[5], 1 - sink * 0.5f);
            }
        }
    }

    /**
     * Roar storm around the yeti. The constructor throws 24 puffs out from a 2-block ring. Each
     * tick adds flakes circling 3–8 blocks out, and render draws two rotating wind walls and a
     * ground decal, faded by the envelope.
     */
    private static final class Blizzard extends VfxEffect {
        private final int id;
        private final int duration;

        Blizzard(ClientLevel level, int id, int duration) {
            this.id = id;
            this.duration = duration;
            Entity yeti = entity(id);
            if (yeti != null) {
                RandomSource random = level.getRandom();
                for (int i = 0; i < ClientVfx.count(24); i++) {
                    double a = random.nextDouble() * Mth.TWO_PI;
                    double s = 0.3 + random.nextDouble() * 0.3;
                    puff(yeti.getX() + Math.cos(a) * 2, yeti.getY() + 0.5 + random.nextDouble() * 2,
                            yeti.getZ() + Math.sin(a) * 2, Math.cos(a) * s, 0.02, Math.sin(a) * s,
                            1.2, SNOW, random);
                }
            }
        }

        @Override
        public boolean tick(ClientLevel level) {
            Entity yeti = entity(id);
            if (yeti != null) {
                RandomSource random = level.getRandom();
                for (int i = 0; i < ClientVfx.count(4); i++) {
                    double a = random.nextDouble() * Mth.TWO_PI;
                    double r = 3 + random.nextDouble() * 5;
                    double x = yeti.getX() + Math.cos(a) * r;
                    double z = yeti.getZ() + Math.sin(a) * r;
                    ClientVfx.spawn(new Mote(ATLAS, FLAKE, true)
                            .at(x, yeti.getY() + random.nextDouble() * 5, z)
                            .vel(-Math.sin(a) * 0.35, -0.02, Math.cos(a) * 0.35)
                            .drag(0.97).size(0.18 + random.nextDouble() * 0.12)
                            .frame(random.nextInt(4))
                            .spin(random.nextDouble() * Mth.TWO_PI, 0.2)
                            .color(FROST).life(20));
                }
            }
            return super.tick(level);
        }

        @Override
        protected boolean alive() {
            return age < duration;
        }

        @Override
        public void render(VfxCanvas c) {
            Entity yeti = entity(id);
            if (yeti == null) return;
            float t = time(c);
            float a = envelope(t, 8, duration - 10, 10);
            Vec3 p = VfxCanvas.pos(yeti, c.partial);
            // Two layered storm sheets of different size and speed.
            c.strip(ATLAS, true, WIND, FROST, 0.6f * a).density(5).scroll(-t * 24)
                    .wall(p.x, p.y, p.z, 4.5, 4.5, t * 0.12, Mth.TWO_PI, false);
            c.strip(ATLAS, true, WIND, SNOW, 0.45f * a).density(4).scroll(-t * 18)
                    .wall(p.x, p.y + 0.5, p.z, 6.5, 3.5, t * 0.09 + 1.0, Mth.TWO_PI, false);
            // The decal sits just above the ground, probed from half a block above the yeti's
            // position.
            double ground = VfxCanvas.ground(c.level, p.x, p.z, p.y + 0.5);
            c.flatDecal(ATLAS, true, FLAKE_DECAL, p.x, ground + 0.05, p.z, 5.5, t * 0.04,
                    GLACIER, 0.45f * a);
        }
    }

    /**
     * Ice shard sliding along the ground. It spawns snapped to the ground, follows terrain each
     * tick, and dies with a glint when it meets a step higher than 1.1 or has covered range. It
     * keeps its 7 most recent positions as a trail.
     */
    private static final class Shard extends VfxEffect {
        private final Vec3 dir;
        private final double speed;
        private final double range;
        private final List<Vec3> trail = new ArrayList<>();
        private Vec3 pos;
        private Vec3 prev;
        private double travelled;
        private boolean dead;

        Shard(ClientLevel level, Vec3 start, Vec3 dir, double speed, double range) {
            this.pos = new Vec3(start.x, VfxCanvas.ground(level, start.x, start.z, start.y + 0.5),
                    start.z);
            this.prev = pos;
            this.dir = dir;
            this.speed = speed;
            this.range = range;
            trail.add(pos);
        }

        @Override
        public boolean tick(ClientLevel level) {
            prev = pos;
            Vec3 next = pos.add(dir.scale(speed));
            double y = VfxCanvas.ground(level, next.x, next.z, pos.y + 0.1);
            // Range is checked before moving. With speed 0.5 and range 6, the shard moves on 12
            // ticks and dies on the 13th.
            if (y > pos.y + 1.1 || travelled >= range) {
                dead = true;
                ClientVfx.spawn(new Mote(ATLAS, GLINT, true).at(pos.x, pos.y + 0.5, pos.z)
                        .size(0.6).animate().color(FROST).life(8));
            } else {
                pos = new Vec3(next.x, y, next.z);
                travelled += speed;
            }
            // On the dying tick pos is unchanged but still appended, and alive() is false from
            // then on.
            trail.add(pos);
            if (trail.size() > 7) trail.remove(0);
            return super.tick(level);
        }

        @Override
        protected boolean alive() {
            return !dead;
        }

        @Override
        public void render(VfxCanvas c) {
            Vec3 p = prev.lerp(pos, c.partial);
            if (trail.size() >= 2) {
                Vec3[] points = trail.toArray(new Vec3[0]);
                points[points.length - 1] = p;
                c.strip(ATLAS, true, FACET, FROST, 0.8f).density(4).fade(0, 1)
                        .lift(0.05).path(points, 0.9, true);
            }
            // atan2(dir.z, dir.x) matches crystal's cos/sin yaw convention, so the prism's tip
            // leans along the shard's travel direction.
            crystal(c, p.x, p.y, p.z, 1.0, 0.45, Math.atan2(dir.z, dir.x), 0.55, 1f);
            // The glint frame steps once every half block travelled and cycles 0–3.
            c.sprite(ATLAS, true, GLINT, (int) (travelled * 2) % 4, p.x, p.y + 0.9, p.z,
                    0.5, 0, SNOW, 0.6f);
        }
    }
}
