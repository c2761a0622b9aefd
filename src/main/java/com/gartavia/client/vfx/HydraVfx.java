/*
 * Turns hydra boss effect packets, each a type id plus an NBT tag, into client-side visuals.
 * handle switches on the type, reads the fields it needs from the tag and either queues VfxEffect
 * objects through ClientVfx.add or spawns Mote particles directly. Each nested effect advances its
 * own age in tick and draws itself through a VfxCanvas in render. Several effects hold only entity
 * ids and look up the boss or one of its heads again on every tick and frame, returning false from
 * tick once that lookup fails. The ember, flame, smoke and ash helpers build particles on the
 * shared HYDRA atlas, and burst and the STOMP branch stack several effects around one centre
 * point.
 */
package com.gartavia.client.vfx;

import com.gartavia.hydra.HydraFx;

import javax.annotation.Nullable;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import twilightforest.entity.boss.Hydra;
import twilightforest.entity.boss.HydraHead;

public final class HydraVfx {
    /**
     * Every strip, sprite, decal and mote below draws from this one atlas, and the int constants
     * that follow are indices into it, grouped by the kind of call that uses them.
     */
    private static final VfxAtlas ATLAS = VfxAtlas.HYDRA;
    /**
     * Indices passed to strip and sprite calls. FIREWALL is also drawn as a sprite, with its frame
     * cycled through four values, for example by age / 2 % 4.
     */
    private static final int FLAME_STRIP = 0, MAGMA_STRIP = 1, SCORCH_STRIP = 2, HEAT = 3, FIREWALL = 4;
    /**
     * Decal images for VfxCanvas.decal. POOL is also passed as a strip index by the magma rings
     * and crack seams.
     */
    private static final int SCORCH = 0, POOL = 1, SIGIL = 2, JAWS = 3;
    /**
     * Mote kinds. BLOB is also used as a sprite for the shell body.
     */
    private static final int EMBER = 0, FLAME = 1, BLOB = 2, SMOKE = 3, BURST = 4, ASH = 5;
    /**
     * Packed RGB colours passed to color, strip and sprite calls. SCALE is used only by the regrow
     * motes and bloom.
     */
    private static final int FIRE = 0xFF7A2A, GOLD = 0xFFD25A, MAGMA = 0xFF5A1E, WARNING = 0xFFB03A, CHAR = 0x2A1A14, SCALE = 0x3FD0A8;

    /** head mouth position: 3.0 along the view, one block up from the head */
    private static final double MOUTH = 3.0;

    /**
     * Holds no state, so the class has no instances and every entry point is static.
     */
    private HydraVfx() {}

    /**
     * Compares the type with the HydraFx constants. Each branch reads its fields with the getXOr
     * accessors, so a missing key becomes 0, and reads vectors through ClientVfx.vec under a short
     * key. Most effect constructors clamp a zero duration or life up to 1, so the later divisions
     * by it in render stay finite. An unknown type falls through to the empty default and draws
     * nothing.
     */
    static void handle(ClientLevel level, int type, CompoundTag tag) {
        switch (type) {
            // Breath keeps the hydra's entity id and a head index rather than entity references,
            // and resolves the head again each tick and frame.
            case HydraFx.BREATH -> ClientVfx.add(new Breath(tag.getIntOr("id", 0), tag.getIntOr("head", 0), tag.getIntOr("windup", 0), tag.getIntOr("d", 0), tag.getFloatOr("len", 0.0F)));
            case HydraFx.FAN -> ClientVfx.add(new Fan(ClientVfx.vec(tag, "c"), tag.getFloatOr("in", 0.0F), tag.getFloatOr("out", 0.0F), tag.getFloatOr("yaw", 0.0F), tag.getFloatOr("sweep", 0.0F), tag.getIntOr("d", 0)));
            case HydraFx.BITE -> ClientVfx.add(new Bite(level, ClientVfx.vec(tag, "c"), tag.getFloatOr("r", 0.0F), tag.getIntOr("d", 0)));
            // Every layer shares centre c and is scaled from r. For example, r = 2 gives a scorch
            // of radius 2.4, a pillar 1.1 wide and 8 high, shock rings reaching 5 and 3.2, and
            // cracks up to 4.8 long.
            case HydraFx.STOMP -> { // heavy eruption: a bigger burst with a ring of flames and smoke thrown outward
                Vec3 c = ClientVfx.vec(tag, "c");
                float radius = tag.getFloatOr("r", 0.0F);
                ClientVfx.add(new Scorch(level, c, radius * 1.2F, 90));
                ClientVfx.add(new Flash(level, c, radius));
                ClientVfx.add(new Pillar(c, radius * 0.55F, 8.0F, 18, FIRE));
                ClientVfx.add(new Shock(c, radius * 2.5F, 12, GOLD));
                ClientVfx.add(new Shock(c, radius * 1.6F, 16, MAGMA));
                ClientVfx.add(new Cracks(level, c, radius * 2.4F, 9, 90));
                RandomSource r = level.getRandom();
                // n is taken once from ClientVfx.count, so the ring spacing stays even for
                // whatever count it returns.
                for (int i = 0, n = ClientVfx.count(14); i < n; i++) {
                    // The angle is an even step of i·2π/n plus up to 0.3 rad of jitter, and the
                    // speed lies between 0.18 and 0.30. With n = 14 the step is about 0.45 rad.
                    double a = i * Mth.TWO_PI / n + r.nextDouble() * 0.3, s = 0.18 + r.nextDouble() * 0.12;
                    // Both particles travel outward along the same angle. Flames start at 0.4 r,
                    // and smoke starts at 0.7 r and moves at half the flame's horizontal speed.
                    flame(c.x + Math.cos(a) * radius * 0.4, c.y + 0.3, c.z + Math.sin(a) * radius * 0.4, Math.cos(a) * s, 0.06, Math.sin(a) * s, 0.7, r);
                    smoke(c.x + Math.cos(a) * radius * 0.7, c.y + 0.4, c.z + Math.sin(a) * radius * 0.7, Math.cos(a) * s * 0.5, 0.05, Math.sin(a) * s * 0.5, r);
                }
                // Embers are scattered inside the full radius, with an upward speed factor of 0.35
                // passed as up.
                embers(level, c, radius, ClientVfx.count(12), 0.35);
            }
            // BURST uses the same layering as STOMP at a smaller scale, through the shared helper.
            case HydraFx.BURST -> burst(level, ClientVfx.vec(tag, "c"), tag.getFloatOr("r", 0.0F));
            case HydraFx.WAVE -> ClientVfx.add(new Wave(level, ClientVfx.vec(tag, "c"), tag.getFloatOr("speed", 0.0F), tag.getFloatOr("max", 0.0F), tag.getFloatOr("th", 0.0F), tag.getIntOr("delay", 0)));
            case HydraFx.ROAR -> ClientVfx.add(new Roar(tag.getIntOr("id", 0), tag.getIntOr("d", 0)));
            case HydraFx.SHELL -> ClientVfx.add(new Shell(level, ClientVfx.vec(tag, "o"), ClientVfx.vec(tag, "v"), tag.getDoubleOr("g", 0.0), tag.getIntOr("t", 0), ClientVfx.vec(tag, "l"), tag.getFloatOr("r", 0.0F)));
            case HydraFx.WARN -> ClientVfx.add(new Warn(level, ClientVfx.vec(tag, "c"), tag.getFloatOr("r", 0.0F), tag.getIntOr("d", 0), tag.getIntOr("color", 0)));
            // A repeated AURA packet lengthens an existing aura instead of adding a second one.
            case HydraFx.AURA -> {
                int id = tag.getIntOr("id", 0);
                boolean found = false;
                // Scans every live effect without breaking early, so each Aura with this id is
                // updated. left only ever grows: left 5 with d = 40 becomes 40, while left 60 with
                // d = 40 stays 60.
                for (VfxEffect effect : ClientVfx.effects()) if (effect instanceof Aura aura && aura.id == id) {
                    aura.left = Math.max(aura.left, tag.getIntOr("d", 0));
                    found = true;
                }
                // A new Aura is made only when no effect with this id was found.
                if (!found) ClientVfx.add(new Aura(id, tag.getIntOr("d", 0)));
            }
            case HydraFx.REGROW -> ClientVfx.add(new Regrow(tag.getIntOr("id", 0), tag.getIntOr("head", 0)));
            case HydraFx.POOL -> ClientVfx.add(new Pool(level, ClientVfx.vec(tag, "c"), tag.getFloatOr("r", 0.0F), tag.getIntOr("d", 0)));
            case HydraFx.CROWN -> ClientVfx.add(new Crown(tag.getIntOr("id", 0), tag.getIntOr("windup", 0), tag.getIntOr("d", 0)));
            default -> {}
        }
    }

    /**
     * Returns null when the id is not loaded or is not a Hydra, when n lies outside hc, or when
     * that slot's headEntity is null. The range check comes before indexing, so a head index from
     * a stale packet cannot overrun the array.
     */
    @Nullable
    private static HydraHead head(ClientLevel level, int id, int n) {
        Entity entity = level.getEntity(id);
        return entity instanceof Hydra hydra && n >= 0 && n < hydra.hc.length ? hydra.hc[n].headEntity : null;
    }

    /**
     * Ember motes use a small negative gravity value, opposite in sign to the falling BLOB motes.
     * Size is 0.12 to 0.20 and life is 16 to 29 ticks.
     */
    private static void ember(double x, double y, double z, double vx, double vy, double vz, RandomSource r) {
        ClientVfx.spawn(new Mote(ATLAS, EMBER, true).at(x, y, z).vel(vx, vy, vz).gravity(-0.004).drag(0.94).size(0.12 + r.nextDouble() * 0.08).color(GOLD).animate().life(16 + r.nextInt(14)));
    }

    /**
     * The angle is uniform and the distance is uniform in [0, radius), so embers crowd toward the
     * centre. Radial drift is 0.05, and vertical speed is up × (0.4 to 1.2).
     */
    private static void embers(ClientLevel level, Vec3 c, double radius, int count, double up) {
        RandomSource r = level.getRandom();
        for (int i = 0; i < count; i++) {
            double a = r.nextDouble() * Mth.TWO_PI, dist = r.nextDouble() * radius;
            ember(c.x + Math.cos(a) * dist, c.y + 0.2, c.z + Math.sin(a) * dist, Math.cos(a) * 0.05, up * (0.4 + r.nextDouble() * 0.8), Math.sin(a) * 0.05, r);
        }
    }

    /**
     * About one flame in three is tinted GOLD and the rest FIRE. The given size is scaled by 0.8
     * to 1.2, and life is 10 to 15 ticks.
     */
    private static void flame(double x, double y, double z, double vx, double vy, double vz, double size, RandomSource r) {
        int color = r.nextInt(3) == 0 ? GOLD : FIRE;
        ClientVfx.spawn(new Mote(ATLAS, FLAME, true).at(x, y, z).vel(vx, vy, vz).gravity(-0.01).drag(0.90)
            .size(size * (0.8 + r.nextDouble() * 0.4)).grow(0.4).spin((r.nextDouble() - 0.5) * 0.4, 0).color(color).animate().life(10 + r.nextInt(6)));
    }

    /**
     * Smoke passes false as the third Mote argument, where fire motes pass true. Size is 0.45 to
     * 0.70, it spins from a random start angle, and it lives 22 to 31 ticks.
     */
    private static void smoke(double x, double y, double z, double vx, double vy, double vz, RandomSource r) {
        ClientVfx.spawn(new Mote(ATLAS, SMOKE, false).at(x, y, z).vel(vx, vy, vz).gravity(-0.006).drag(0.92)
            .size(0.45 + r.nextDouble() * 0.25).grow(0.8).spin(r.nextDouble() * Mth.TWO_PI, (r.nextDouble() - 0.5) * 0.08).color(0x9A8A80).animate().life(22 + r.nextInt(10)));
    }

    /**
     * Ash drifts up to ±0.02 sideways and rises 0.03 to 0.07. It uses one of four frames at random
     * and lives 30 to 49 ticks.
     */
    private static void ash(double x, double y, double z, RandomSource r) {
        ClientVfx.spawn(new Mote(ATLAS, ASH, false).at(x, y, z).vel((r.nextDouble() - 0.5) * 0.04, 0.03 + r.nextDouble() * 0.04, (r.nextDouble() - 0.5) * 0.04).gravity(-0.002).drag(0.96).size(0.12).frame(r.nextInt(4)).spin(r.nextDouble() * Mth.TWO_PI, (r.nextDouble() - 0.5) * 0.3).color(0x6A5A50).life(30 + r.nextInt(20)));
    }

    /** short impact burst: scorch, flash, fire pillar, shock ring, cracks and flying flames */
    private static void burst(ClientLevel level, Vec3 c, float radius) {
        // Built from the same pieces as STOMP but smaller: the scorch is 1.1 r, the pillar 4 high,
        // a single gold shock reaches 2.2 r, and five cracks reach 1.4 r.
        RandomSource r = level.getRandom();
        ClientVfx.add(new Scorch(level, c, radius * 1.1F, 70));
        ClientVfx.add(new Flash(level, c, radius));
        ClientVfx.add(new Pillar(c, radius * 0.5F, 4.0F, 12, FIRE));
        ClientVfx.add(new Shock(c, radius * 2.2F, 10, GOLD));
        ClientVfx.add(new Cracks(level, c, radius * 1.4F, 5, 60));
        // Flames all start at the centre and fan out at a horizontal speed of 0.08 to 0.24 while
        // rising at 0.12 to 0.32.
        for (int i = 0, n = ClientVfx.count(10); i < n; i++) {
            double a = r.nextDouble() * Mth.TWO_PI, s = 0.08 + r.nextDouble() * 0.16;
            flame(c.x, c.y + 0.3, c.z, Math.cos(a) * s, 0.12 + r.nextDouble() * 0.20, Math.sin(a) * s, 0.6, r);
        }
        for (int i = 0; i < ClientVfx.count(4); i++) {
            double a = r.nextDouble() * Mth.TWO_PI;
            smoke(c.x + Math.cos(a) * radius * 0.4, c.y + 0.5, c.z + Math.sin(a) * radius * 0.4, Math.cos(a) * 0.04, 0.08, Math.sin(a) * 0.04, r);
        }
        // Blobs are thrown up at 0.3 to 0.55 with positive gravity and collide() enabled, unlike
        // the rising embers.
        for (int i = 0; i < ClientVfx.count(10); i++) {
            double a = r.nextDouble() * Mth.TWO_PI, s = 0.10 + r.nextDouble() * 0.20;
            ClientVfx.spawn(new Mote(ATLAS, BLOB, true).at(c.x, c.y + 0.3, c.z)
                .vel(Math.cos(a) * s, 0.3 + r.nextDouble() * 0.25, Math.sin(a) * s).gravity(0.05).drag(0.98)
                .size(0.10 + r.nextDouble() * 0.08).frame(r.nextInt(4)).collide().life(20 + r.nextInt(12)));
        }
    }

    /** where a head's fire leaves from */
    private static Vec3 mouth(HydraHead head, float partial) {
        // Used by render at the partial tick. Tick code rebuilds the same point from position()
        // and the view at 1, so both places must keep the +1 lift and MOUTH in step, or particles
        // and beam separate.
        Vec3 look = head.getViewVector(partial);
        return VfxCanvas.pos(head, partial).add(0, 1, 0).add(look.scale(MOUTH));
    }

    /**
     * A head's directed breath: growing jaw charge, a core beam, rolling plasma around it, a
     * glowing impact disc at the end and drifting embers from the stream. Rides live on the head's
     * own view direction so it never drifts off the jaw as the head moves.
     */
    private static final class Breath extends VfxEffect {
        /**
         * id is the hydra's entity id, and head is an index into its hc array, checked by
         * HydraVfx.head.
         */
        private final int id, head, windup, duration;
        private final float length;
        /**
         * The clipped end point from the last tick, which render reads to size the beam. It stays
         * ZERO until the first tick runs.
         */
        private Vec3 end = Vec3.ZERO;
        /**
         * Recomputed every tick, and read by both the particle code and render.
         */
        private boolean hitGround;

        Breath(int id, int head, int windup, int duration, float length) {
            this.id = id;
            this.head = head;
            this.windup = windup;
            this.duration = duration;
            this.length = length;
        }

        @Override
        public boolean tick(ClientLevel level) {
            // age is incremented first, so the first tick sees age 1 when compared with windup.
            age++;
            HydraHead e = HydraVfx.head(level, id, head);
            // Returns false as soon as the head cannot be resolved or is dead, whatever time
            // remains.
            if (e == null || !e.isAlive()) return false;
            RandomSource r = level.getRandom();
            // to starts length blocks along the look vector from the mouth, before clipping
            // shortens it.
            Vec3 look = e.getViewVector(1), from = e.position().add(0, 1, 0).add(look.scale(MOUTH)), to = from.add(look.scale(length));

            // clip the breath against the world so it stops where it meets terrain;
            // recomputed per tick so the beam keeps following the head while it swings
            HitResult hit = level.clip(new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, e));
            // Only block colliders stop the clip, with fluids ignored and the head itself passed
            // as the context entity. Any non-MISS result counts as a ground hit.
            hitGround = hit.getType() != HitResult.Type.MISS;
            if (hitGround) to = hit.getLocation();
            end = to;

            // For example, windup 20 and duration 40 give charge particles on ages 1 to 19, the
            // stream on ages 20 to 59, and alive() true through age 65.
            if (age < windup) {
                // jaw charge — embers drawn in from around the maw
                double a = r.nextDouble() * Mth.TWO_PI, pitch = (r.nextDouble() - 0.5) * Math.PI;
                // Picks a random direction 1.6 blocks from the mouth. Pitch is uniform in ±π/2 and
                // scales the horizontal part by cos(pitch).
                Vec3 off = new Vec3(Math.cos(a) * Math.cos(pitch), Math.sin(pitch), Math.sin(a) * Math.cos(pitch)).scale(1.6);
                Vec3 p = from.add(off);
                // The velocity is the negated offset × 0.08, so each charge ember moves back
                // toward the mouth.
                ember(p.x, p.y, p.z, -off.x * 0.08, -off.y * 0.08, -off.z * 0.08, r);
                return true;
            }
            // The stream phase, active only while age is below windup + duration.
            if (age < windup + duration) {
                for (int i = 0; i < ClientVfx.count(2); i++) { // combustion particles scattered down the stream
                    // f picks a point along the clipped segment, and flames farther out are
                    // larger, from 0.5 at the mouth to 1.4 at the end.
                    double f = r.nextDouble();
                    Vec3 p = from.lerp(to, f);
                    double s = 0.3 + r.nextDouble() * 0.3;
                    flame(p.x, p.y, p.z, look.x * s, look.y * s + 0.03, look.z * s, 0.5 + f * 0.9, r);
                }
                // Every fourth tick a scorch of radius 1.4 and a smoke puff are added at the
                // impact point.
                if (hitGround && age % 4 == 0) { // grounded lashes leave their mark on the field
                    ClientVfx.add(new Scorch(level, to, 1.4F, 60));
                    smoke(to.x, to.y + 0.3, to.z, 0, 0.06, 0, r);
                }
                if (hitGround) { // fire striking stone throws up sparks at the point of impact
                    ember(to.x, to.y + 0.2, to.z, (r.nextDouble() - 0.5) * 0.25, 0.20 + r.nextDouble() * 0.20, (r.nextDouble() - 0.5) * 0.25, r);
                    flame(to.x + (r.nextDouble() - 0.5), to.y + 0.3, to.z + (r.nextDouble() - 0.5), (r.nextDouble() - 0.5) * 0.1, 0.18 + r.nextDouble() * 0.15, (r.nextDouble() - 0.5) * 0.1, 0.9, r);
                    // On about one tick in three a falling, colliding blob is thrown up from the
                    // impact.
                    if (r.nextInt(3) == 0) ClientVfx.spawn(new Mote(ATLAS, BLOB, true).at(to.x, to.y + 0.3, to.z).vel((r.nextDouble() - 0.5) * 0.3, 0.3 + r.nextDouble() * 0.2, (r.nextDouble() - 0.5) * 0.3).gravity(0.05).drag(0.98).size(0.10 + r.nextDouble() * 0.06).frame(r.nextInt(4)).collide().life(18 + r.nextInt(10)));
                }
            }
            // After the stream ends, tick keeps returning true for six more ticks through alive(),
            // the same 6 passed as the last envelope argument in render.
            return alive();
        }

        @Override
        protected boolean alive() {
            // Ends six ticks after the stream, giving render room to fade.
            return age < windup + duration + 6;
        }

        @Override
        public void render(VfxCanvas c) {
            // Checks only for null, not isAlive, so render can still draw a dead head for as long
            // as the effect is kept.
            HydraHead e = HydraVfx.head(c.level, id, head);
            if (e == null) return;
            float t = time(c);
            Vec3 from = mouth(e, c.partial);

            if (t < windup) { // jaw glow + a bright point forming in the maw
                // k runs from 0 to 1 across the windup. The Math.max guard avoids dividing by zero
                // when the windup is 0.
                float k = t / Math.max(1, windup);
                c.sprite(ATLAS, true, FIREWALL, age / 2 % 4, from.x, from.y, from.z, 0.4 + 0.8 * k, t * 0.2, FIRE, 0.4F + 0.5F * k);
                c.sprite(ATLAS, true, FLAME_STRIP, 0, from.x, from.y, from.z, 0.25 + 0.3 * k, 0, GOLD, 0.9F);
                return;
            }
            // The envelope is measured from the start of the stream, not from the effect's birth.
            float a = envelope(t - windup, 3, duration, 6);
            if (a <= 0) return;

            Vec3 look = e.getViewVector(c.partial);
            // the lash runs to the grounded point when the head is low over terrain
            double reach = Math.max(1.0, end.distanceTo(from));
            Vec3 to = from.add(look.scale(reach));

            // flames — a hot magma sheath, the lick fire, and a golden core riding the same line
            Vec3[] stream = VfxCanvas.line(from, to, 1.5);
            c.strip(ATLAS, true, FLAME_STRIP, MAGMA, 0.55F * a).scroll(-t * 14).density(6).fade(1, 0.6F).path(stream, 2.6, false);
            c.strip(ATLAS, true, FLAME_STRIP, FIRE, 0.85F * a).scroll(-t * 18 + 40).density(8).fade(1, 0.75F).path(stream, 1.5, false);
            c.strip(ATLAS, true, FLAME_STRIP, GOLD, 0.95F * a).scroll(-t * 24 + 80).density(10).path(stream, 0.6, false);

            // fire churning around the stream: two rotating flame helices
            Vec3 side = look.cross(new Vec3(0, 1, 0));
            // When the look is nearly straight up or down, the cross product is near zero. The
            // fixed x axis avoids normalising a zero vector, which would give NaN.
            if (side.lengthSqr() < 1.0E-4) side = new Vec3(1, 0, 0);
            side = side.normalize();
            // lift completes a frame perpendicular to both look and side, and the helices and
            // rings are laid out in it.
            Vec3 lift = side.cross(look).normalize();
            // About 1.6 points per block, for example reach 5 gives 8. The minimum of 2 keeps
            // sections − 1, a divisor below, from being zero.
            int sections = Math.max(2, (int) (reach * 1.6));
            for (int h = 0; h < 2; h++) {
                Vec3[] helix = new Vec3[sections];
                for (int i = 0; i < sections; i++) {
                    // along runs from 0 to reach. The angle turns 0.9 rad per block and shifts by
                    // −0.7 per tick, the second helix (h = 1) is offset half a turn, and the
                    // radius widens by 0.07 per block.
                    double along = reach * i / (sections - 1), ang = along * 0.9 - t * 0.7 + h * Math.PI, rr = 0.35 + along * 0.07;
                    helix[i] = from.add(look.scale(along)).add(side.scale(Math.cos(ang) * rr)).add(lift.scale(Math.sin(ang) * rr));
                }
                c.strip(ATLAS, true, FLAME_STRIP, GOLD, 0.85F * a).scroll(-t * 30).density(12).fade(1, 0.25F).path(helix, 0.4, false);
            }

            // rolling plasma — rings of fire travelling down the stream
            for (int k = 0; k < 3; k++) {
                // phase cycles from 0 to 1, with the three rings a third apart, and along is
                // capped at 8 blocks. For example t = 10 and k = 0 give phase 0.9 and along 7.2
                // when reach ≥ 8. Alpha falls with 1 − phase as each ring travels.
                double phase = (t * 0.09 + k / 3.0) % 1.0, along = phase * Math.min(reach, 8), rr = 0.6 + along * 0.22;
                Vec3 ring = from.add(look.scale(along));
                // 17 points, with the last at 2π, so the loop closes on its first point.
                Vec3[] loop = new Vec3[17];
                for (int i = 0; i < loop.length; i++) {
                    double ang = i * Mth.TWO_PI / (loop.length - 1);
                    loop[i] = ring.add(side.scale(Math.cos(ang) * rr)).add(lift.scale(Math.sin(ang) * rr));
                }
                c.strip(ATLAS, true, HEAT, GOLD, (float) (0.9 * (1 - phase)) * a).scroll(t * 6).density(14).path(loop, 0.35, false);
            }

            // the maw and the grounded impact — hot points overlaid on the flame cluster
            c.sprite(ATLAS, true, FIREWALL, age / 2 % 4, from.x, from.y, from.z, 1.4, t * 0.4, GOLD, 0.85F * a);
            c.sprite(ATLAS, true, FIREWALL, (age / 2 + 2) % 4, from.x, from.y, from.z, 2.2, -t * 0.25, FIRE, 0.5F * a);
            // Uses hitGround from the latest tick, so the impact decoration appears only while the
            // clip hits terrain.
            if (hitGround) {
                c.sprite(ATLAS, true, FIREWALL, (age / 2 + 1) % 4, to.x, to.y + 0.3, to.z, 2.2, -t * 0.3, FIRE, 0.85F * a);
                // a churning wall where the lash meets the field, on top of the scorch disc
                c.strip(ATLAS, true, FIREWALL, FIRE, 0.85F * a).scroll(-t * 9).density(16)
                    .wall(to.x, to.y, to.z, 1.1 + 0.15 * Mth.sin(t * 0.7F), 1.8 + 0.4 * Mth.sin(t * 0.9F), t * 0.1, Mth.TWO_PI, true);
                // Finds the ground starting half a block above the clip point, so the flat sprite
                // sits just on top of the surface.
                double gy = VfxCanvas.ground(c.level, to.x, to.z, to.y + 0.5);
                c.flatSprite(ATLAS, true, FIREWALL, 2, to.x, gy + 0.05, to.z, 2.0, t * 0.1, MAGMA, 0.7F * a);
            }
        }
    }

    /** wide fan telegraph: a faint sector, a bright outer rim and a fill sweeping across it */
    private static final class Fan extends VfxEffect {
        /**
         * The centre of the fan sector.
         */
        private final Vec3 c;
        private final float inner, outer;
        private final double start, sweep;
        private final int duration;

        Fan(Vec3 c, float inner, float outer, float startYaw, float sweep, int duration) {
            this.c = c;
            this.inner = inner;
            this.outer = outer;
            // The start angle is the yaw in radians plus a quarter turn: yaw 0 gives π/2.
            this.start = Math.toRadians(startYaw) + Math.PI / 2;
            this.sweep = Math.toRadians(sweep);
            // Clamped to at least 1, since render divides t by it.
            this.duration = Math.max(1, duration);
        }

        @Override
        protected boolean alive() {
            // Four ticks past the duration, the same tail length passed as the last envelope
            // argument.
            return age < duration + 4;
        }

        @Override
        public void render(VfxCanvas c) {
            float t = time(c), a = envelope(t, 4, duration, 4);
            // A faint sector over the whole fan from inner to outer radius.
            c.strip(ATLAS, true, SCORCH_STRIP, WARNING, 0.28F * a).density(4).arc(this.c.x, this.c.y, this.c.z, inner, outer, start, sweep, true);
            // A bright rim band 0.6 wide along the outer edge, raised slightly so it sits above
            // the sector.
            c.strip(ATLAS, true, FLAME_STRIP, WARNING, 0.85F * a).scroll(-t * 6).density(10).lift(0.01).arc(this.c.x, this.c.y, this.c.z, outer - 0.6, outer, start, sweep, true);
            // The fill grows with time. For example, duration 20 and t 5 give a frontier of 0.25,
            // so a 90° sweep fills 22.5°.
            double frontier = Mth.clamp(t / duration, 0, 1), span = sweep * frontier;
            // The fill stops at the inner edge of the rim band, so the two never overlap.
            c.strip(ATLAS, true, FLAME_STRIP, FIRE, 0.6F * a).scroll(t * 4).density(10).lift(0.015).fade(0.2F, 1).arc(this.c.x, this.c.y, this.c.z, inner, outer - 0.6, start, span, true);
        }
    }

    /** jaws slamming shut over a hostile on the ground */
    private static final class Bite extends VfxEffect {
        private final Vec3 c;
        private final float radius;
        private final int duration;
        private final VfxCanvas.Patch patch;
        private final double rotation;

        Bite(ClientLevel level, Vec3 c, float radius, int duration) {
            this.c = c;
            this.radius = radius;
            this.duration = Math.max(1, duration);
            // The ground patch is sampled once at construction, 1.5 times the bite radius.
            this.patch = VfxCanvas.patch(level, c, radius * 1.5);
            // One random rotation is shared by the jaws decal, the flash sprite and the Slash made
            // at closing, so all three line up.
            this.rotation = level.getRandom().nextDouble() * Mth.TWO_PI;
        }

        @Override
        public boolean tick(ClientLevel level) {
            age++;
            // Runs exactly once, on the tick where age equals the clamped duration.
            if (age == duration) { // jaws close — embers burst outward, scorch, slash and shock ring
                RandomSource r = level.getRandom();
                for (int i = 0; i < ClientVfx.count(10); i++) {
                    double a = r.nextDouble() * Mth.TWO_PI, s = 0.12 + r.nextDouble() * 0.15;
                    ember(c.x, c.y + 0.8, c.z, Math.cos(a) * s, 0.15 + r.nextDouble() * 0.2, Math.sin(a) * s, r);
                }
                ClientVfx.add(new Scorch(level, c, radius, 50));
                // The slash is 1.8 r long and uses this bite's rotation.
                ClientVfx.add(new Slash(c, radius * 1.8F, rotation));
                ClientVfx.add(new Shock(c, radius * 2.0F, 8, GOLD));
            }
            return alive();
        }

        @Override
        protected boolean alive() {
            // The 8-tick tail after closing is the same 8 that render divides by for the
            // afterglow.
            return age < duration + 8;
        }

        @Override
        public void render(VfxCanvas c) {
            float t = time(c), p = Mth.clamp(t / duration, 0, 1), a = envelope(t, 3, duration, 8);
            // the sprung maw — the jaws decal closing in on the target
            double close = 1.5 - 0.5 * ease(p);
            // The decal scale close / 1.5 starts at 1 and shrinks as ease(p) rises, and the
            // rotation turns 0.6 rad across the approach.
            c.decal(ATLAS, true, JAWS, patch, rotation + p * 0.6, close / 1.5, 0.02, WARNING, (0.4F + 0.5F * p) * a);
            // A fire ring band 0.35 wide just inside the bite radius, clamped so the inner edge
            // never goes negative.
            c.strip(ATLAS, true, FLAME_STRIP, FIRE, 0.7F * a).scroll(-t * 5).arc(this.c.x, this.c.y, this.c.z, Math.max(0, radius - 0.35), radius, 0, Mth.TWO_PI, true);
            if (t > duration) {
                // k goes from 0 to 1 over the 8 tail ticks and drives the afterglow fade.
                float k = (t - duration) / 8;
                c.decal(ATLAS, true, JAWS, patch, rotation + 0.6, 0.66, 0.03, 0xFFFFFF, 0.9F * (1 - k));
                // The burst frame steps 0, 1, 2, 3 as k passes each quarter, capped at 3.
                c.sprite(ATLAS, true, FIREWALL, Math.min(3, (int) (k * 4)), this.c.x, this.c.y + 1.0, this.c.z, 1.8 * (0.6 + k), rotation, GOLD, 0.9F * (1 - k));
            }
        }
    }

    /** erupted magma pool: churning lava disc, rim of fire, rising embers */
    private static final class Pool extends VfxEffect {
        private final Vec3 c;
        private final float radius;
        private final int duration;
        private final VfxCanvas.Patch patch;
        private final double rotation;

        Pool(ClientLevel level, Vec3 c, float radius, int duration) {
            this.c = c;
            this.radius = radius;
            this.duration = Math.max(1, duration);
            // The patch is sampled once at the pool's centre and radius.
            this.patch = VfxCanvas.patch(level, c, radius);
            this.rotation = level.getRandom().nextDouble() * Mth.TWO_PI;
        }

        @Override
        public boolean tick(ClientLevel level) {
            age++;
            RandomSource r = level.getRandom();
            // Every fifth tick, stopping six ticks before the end. For example, duration 60 gives
            // motes on ages 5, 10, …, 50, ten in all.
            if (age % 5 == 0 && age < duration - 6) {
                // The spawn point lies within 80% of the radius, inside the rim drawn at 0.85.
                double a = r.nextDouble() * Mth.TWO_PI, dist = r.nextDouble() * radius * 0.8;
                double x = c.x + Math.cos(a) * dist, z = c.z + Math.sin(a) * dist;
                // A coin flip chooses a slow rising ember or a small flame.
                if (r.nextBoolean()) ember(x, c.y + 0.1, z, 0, 0.06 + r.nextDouble() * 0.05, 0, r);
                else flame(x, c.y + 0.2, z, 0, 0.03, 0, 0.35, r);
            }
            return alive();
        }

        @Override
        protected boolean alive() {
            // There is no tail: the effect ends exactly at its duration, and render fades it over
            // the last 12 ticks inside that time.
            return age < duration;
        }

        @Override
        public void render(VfxCanvas c) {
            // The envelope holds for duration − 12 and fades out over the last 12 ticks. The pulse
            // varies between 0.70 and 1.0.
            float t = time(c), a = envelope(t, 4, duration - 12, 12);
            float pulse = 0.85F + 0.15F * Mth.sin(t * 0.3F);
            // the scorched ground under the pool for the whole eruption
            c.decal(ATLAS, false, SCORCH, patch, rotation, 1, 0.012, VfxCanvas.lit(c.level, this.c, 0xFFFFFF), 0.8F * a);
            // two slow seething skins of fire, inset from the rim
            c.decal(ATLAS, true, POOL, patch, rotation + t * 0.005, 0.85 * pulse, 0.02, 0xFFFFFF, 0.85F * a);
            // A magma ring band 0.4 wide at 0.85 of the radius, matching the inset fire skin drawn
            // above it.
            c.strip(ATLAS, true, POOL, MAGMA, 0.8F * a).scroll(t * 2).density(14).lift(0.025).arc(this.c.x, this.c.y, this.c.z, Math.max(0, radius * 0.85 - 0.4), radius * 0.85, 0, Mth.TWO_PI, true);
            // a low heat shimmer at the rim
            c.strip(ATLAS, true, HEAT, GOLD, 0.35F * a).scroll(-t * 3).wall(this.c.x, this.c.y, this.c.z, radius * 0.7, 0.9 + 0.2 * Mth.sin(t * 0.2F), 0, Mth.TWO_PI, true);
        }
    }

    /** ground sweep moving outward: glowing lip, flames breaking out of the ground, thin trail */
    private static final class Wave extends VfxEffect {
        private final Vec3 c;
        private final float speed, max, thickness;
        private final int delay;

        Wave(ClientLevel level, Vec3 c, float speed, float max, float thickness, int delay) {
            this.c = c;
            this.speed = speed;
            this.max = max;
            this.thickness = thickness;
            this.delay = delay;
        }

        @Override
        public boolean tick(ClientLevel level) {
            age++;
            // travel is zero or negative during the delay, so no flames spawn before the ring
            // starts moving.
            int travel = age - delay;
            // flames kicked up along the expanding ring
            if (travel > 0 && travel % 2 == 0) {
                RandomSource r = level.getRandom();
                // rr is the ring's current radius, travel × speed.
                double rr = travel * speed;
                for (int i = 0; i < ClientVfx.count(2); i++) {
                    double a = r.nextDouble() * Mth.TWO_PI;
                    double x = c.x + Math.cos(a) * rr, z = c.z + Math.sin(a) * rr;
                    // The flames follow the ground height at each point, searched from the
                    // centre's y, so they ride over uneven terrain.
                    double gy = VfxCanvas.ground(level, x, z, c.y);
                    flame(x, gy + 0.3, z, Math.cos(a) * 0.05, 0.08, Math.sin(a) * 0.05, 0.5, r);
                }
            }
            return alive();
        }

        @Override
        protected boolean alive() {
            // For example, speed 0.5, max 10, thickness 2 and delay 5 keep the effect while (age −
            // 5) × 0.5 < 12, that is through age 28.
            return (age - delay) * speed < max + thickness;
        }

        @Override
        public void render(VfxCanvas c) {
            float travel = time(c) - delay;
            if (travel <= 0) return;
            double rr = travel * speed;
            // f starts at 1 and falls to 0.35 at the end of travel. For example, rr 6 of 12 gives
            // 0.675. It scales both alpha and wall height.
            float f = 0.35F + 0.65F * Mth.clamp(1F - (float) (rr / (max + thickness)), 0, 1);
            // The leading edge sits half a thickness ahead of the nominal radius.
            double outer = rr + thickness * 0.5;
            // an outer magma wall a step ahead, then the hot lip and its golden heart
            c.strip(ATLAS, true, FIREWALL, MAGMA, 0.7F * f).density(10).scroll(travel * 4).wall(this.c.x, this.c.y, this.c.z, outer + 0.15, 1.2 + 1.6 * f, 0, Mth.TWO_PI, true);
            c.strip(ATLAS, true, FIREWALL, FIRE, 0.95F * f).density(14).scroll(-travel * 6).wall(this.c.x, this.c.y, this.c.z, outer, 0.8 + 1.0 * f, 0, Mth.TWO_PI, true);
            c.strip(ATLAS, true, FIREWALL, GOLD, 0.8F * f).density(18).scroll(-travel * 9).wall(this.c.x, this.c.y, this.c.z, outer - 0.15, 0.4 + 0.5 * f, 0, Mth.TWO_PI, true);
            // a thin scorched lane welded to the ground behind the lip
            c.strip(ATLAS, true, POOL, MAGMA, 0.9F * f).scroll(travel * 3).arc(this.c.x, this.c.y, this.c.z, Math.max(0, outer - thickness), outer, 0, Mth.TWO_PI, true);
            // A char lane 1.2 thicknesses wide, from 2.2 to 1 thickness behind the edge, with both
            // radii clamped at zero.
            c.strip(ATLAS, false, SCORCH_STRIP, VfxCanvas.lit(c.level, this.c, CHAR), 0.6F * f).arc(this.c.x, this.c.y, this.c.z, Math.max(0, outer - thickness * 2.2), Math.max(0, outer - thickness), 0, Mth.TWO_PI, true);
        }
    }

    /** expanding shock ring with a low wall that sinks as it fades */
    private static final class Shock extends VfxEffect {
        private final Vec3 c;
        private final float radius;
        private final int life, color;

        Shock(Vec3 c, float radius, int life, int color) {
            this.c = c;
            this.radius = radius;
            // Clamped to at least 1 for the t / life divisions in render.
            this.life = Math.max(1, life);
            this.color = color;
        }

        @Override
        protected boolean alive() {
            return age < life;
        }

        @Override
        public void render(VfxCanvas c) {
            // The radius grows by the eased fraction, while alpha falls linearly from 1 to 0 over
            // the life.
            float t = time(c), k = ease(Mth.clamp(t / life, 0, 1)), a = 1 - Mth.clamp(t / life, 0, 1);
            double rr = radius * k;
            // A band 0.8 wide just inside the front, clamped so it never starts below zero.
            c.strip(ATLAS, true, HEAT, color, 0.95F * a).scroll(t * 8).density(10).lift(0.03).arc(this.c.x, this.c.y, this.c.z, Math.max(0, rr - 0.8), rr, 0, Mth.TWO_PI, true);
            // The wall height shrinks from 0.7 to 0.1 as alpha falls.
            c.strip(ATLAS, true, HEAT, 0xFFFFFF, 0.5F * a).scroll(-t * 6).density(12).wall(this.c.x, this.c.y, this.c.z, rr, 0.6 * a + 0.1, 0, Mth.TWO_PI, true);
        }
    }

    /** random cracked lines splitting out of an impact: fissures in the ground itself */
    private static final class Cracks extends VfxEffect {
        private final Vec3[][] rays;
        private final int life;

        Cracks(ClientLevel level, Vec3 c, float length, int count, int life) {
            RandomSource r = level.getRandom();
            this.life = Math.max(1, life);
            this.rays = new Vec3[count][];
            // A random offset turns the whole spoke pattern by a different amount each time.
            double offset = r.nextDouble() * Mth.TWO_PI;
            for (int i = 0; i < count; i++) {
                // Spokes are spread evenly around the circle, each jittered by up to ±0.2 rad.
                double angle = offset + i * Mth.TWO_PI / count + (r.nextDouble() - 0.5) * 0.4;
                // Each crack reaches 60% to 100% of the given length.
                double reach = length * (0.6 + r.nextDouble() * 0.4);
                // Segments of about 0.8 blocks, with at least two. For example, a reach of 3.2
                // gives 4 steps and 5 points.
                int steps = Math.max(2, (int) Math.ceil(reach / 0.8));
                Vec3[] ray = new Vec3[steps + 1];
                double x = c.x, z = c.z;
                for (int j = 0; j <= steps; j++) {
                    // Each point is dropped onto the ground height found from c.y and lifted 0.03
                    // to keep it above the surface.
                    ray[j] = new Vec3(x, VfxCanvas.ground(level, x, z, c.y) + 0.03, z);
                    // The heading drifts by up to ±0.3 rad per step, and the point advances by
                    // reach / steps along it.
                    angle += (r.nextDouble() - 0.5) * 0.6; // jagged, not straight
                    x += Math.cos(angle) * reach / steps;
                    z += Math.sin(angle) * reach / steps;
                }
                this.rays[i] = ray;
            }
        }

        @Override
        protected boolean alive() {
            return age < life;
        }

        @Override
        public void render(VfxCanvas c) {
            // The cracks grow out over the first 6 ticks, and the envelope splits the life in
            // half, holding and then fading.
            float t = time(c), grow = ease(Mth.clamp(t / 6, 0, 1)), a = envelope(t, 1, life * 0.5F, life * 0.5F);
            for (Vec3[] ray : rays) {
                // At least two points are kept, since a path needs a segment. ray always has at
                // least three.
                int shown = Math.max(2, (int) Math.ceil(ray.length * grow));
                Vec3[] part = new Vec3[shown];
                System.arraycopy(ray, 0, part, 0, shown);
                // a lit crack with a glowing seam along it
                c.strip(ATLAS, false, SCORCH_STRIP, VfxCanvas.lit(c.level, ray[0], 0xFFFFFF), 0.9F * a).density(12).fade(0.2F, 1).path(part, 0.7, false);
                c.strip(ATLAS, true, POOL, MAGMA, 0.95F * a).density(12).lift(0.01).scroll(t * 2).fade(0.1F, 1).path(part, 0.4, false);
            }
        }
    }

    /** four crossing slash beams above the bite point, snapping open and then fading */
    private static final class Slash extends VfxEffect {
        private static final int LIFE = 9;
        private final Vec3 c;
        private final float length;
        private final double rotation;

        Slash(Vec3 c, float length, double rotation) {
            // The slash centre sits one block above the bite point.
            this.c = c.add(0, 1, 0);
            this.length = length;
            this.rotation = rotation;
        }

        @Override
        protected boolean alive() {
            return age < LIFE;
        }

        @Override
        public void render(VfxCanvas c) {
            float t = time(c), k = Mth.clamp(t / LIFE, 0, 1), a = 1 - k;
            for (int i = 0; i < 4; i++) {
                // Four beams a quarter of π apart, covering 135°. The tilts are 0.5, 0.17, −0.16
                // and −0.49, so each crosses at a different slope.
                double ang = rotation + i * Math.PI / 4, tilt = 0.5 - i * 0.33;
                Vec3 dir = new Vec3(Math.cos(ang), tilt, Math.sin(ang)).normalize();
                double half = length * (0.5 + 0.5 * ease(k * 2)); // snap open, hold, fade
                // The outer beam's width shrinks from 0.6 to 0.1 as it fades, and a thinner inner
                // beam is 70% as long.
                c.strip(ATLAS, true, FLAME_STRIP, GOLD, 0.95F * a).scroll(-t * 20).fade(0, 1).beam(this.c.subtract(dir.scale(half)), this.c.add(dir.scale(half)), 0.5 * a + 0.1);
                c.strip(ATLAS, true, FLAME_STRIP, 0xFFFFFF, 0.7F * a).scroll(-t * 26).beam(this.c.subtract(dir.scale(half * 0.7)), this.c.add(dir.scale(half * 0.7)), 0.18);
            }
        }
    }

    /** a shell in flight: glowing body, fire trail, warning ring and heat column at its landing point */
    private static final class Shell extends VfxEffect {
        private final Vec3 origin, velocity, landing;
        private final double gravity;
        private final int flight;
        private final float radius;
        private final VfxCanvas.Patch patch;

        Shell(ClientLevel level, Vec3 origin, Vec3 velocity, double gravity, int flight, Vec3 landing, float radius) {
            this.origin = origin;
            this.velocity = velocity;
            this.gravity = gravity;
            // Clamped to at least 1, since render divides by flight.
            this.flight = Math.max(1, flight);
            this.landing = landing;
            this.radius = radius;
            // The patch is sampled at the landing point, not at the origin.
            this.patch = VfxCanvas.patch(level, landing, radius);
        }

        private Vec3 at(double t) {
            // A ballistic path: straight-line x and z, with y reduced by ½·g·t². For example, v.y
            // 1, g 0.08 and t 10 give a y offset of 10 − 4 = 6.
            return origin.add(velocity.x * t, velocity.y * t - 0.5 * gravity * t * t, velocity.z * t);
        }

        @Override
        public boolean tick(ClientLevel level) {
            age++;
            RandomSource r = level.getRandom();
            // Tick samples the path at integer ages, while render samples it at its fractional
            // time.
            Vec3 p = at(age);
            // About half of the ticks leave an ember, and every third tick leaves smoke.
            if (r.nextInt(2) == 0) ember(p.x, p.y, p.z, (r.nextDouble() - 0.5) * 0.05, 0.02, (r.nextDouble() - 0.5) * 0.05, r);
            if (age % 3 == 0) smoke(p.x, p.y, p.z, 0, 0.02, 0, r);
            return alive();
        }

        @Override
        protected boolean alive() {
            // <= keeps the effect through the tick where age equals flight.
            return age <= flight;
        }

        @Override
        public void render(VfxCanvas c) {
            float t = time(c), p = Mth.clamp(t / flight, 0, 1);
            // the ground warms under the shell's eventual landing point
            c.decal(ATLAS, true, SCORCH, patch, t * 0.05, 0.4 + 0.6 * p, 0.02, MAGMA, 0.25F + 0.45F * p);
            c.strip(ATLAS, true, FLAME_STRIP, WARNING, 0.5F + 0.5F * p).scroll(-t * 5).density(12).arc(landing.x, landing.y, landing.z, Math.max(0, radius - 0.4), radius, 0, Mth.TWO_PI, true);

            Vec3 pos = at(t);
            // trail of the last stretch of flight
            Vec3[] trail = new Vec3[7];
            // Seven points, 0.8 ticks apart, trailing back over 4.8 ticks. Early on, max(0) pins
            // the oldest points to the origin.
            for (int i = 0; i < trail.length; i++) trail[i] = at(Math.max(0, t - (trail.length - 1 - i) * 0.8));
            c.strip(ATLAS, true, FLAME_STRIP, FIRE, 0.75F).fade(0, 1).scroll(-t * 8).path(trail, 0.7, false);
            c.strip(ATLAS, true, FLAME_STRIP, GOLD, 0.8F).fade(0, 1).scroll(-t * 11).path(trail, 0.3, false);

            // a heat column rising over the landing point as the shell closes in
            c.strip(ATLAS, true, HEAT, WARNING, 0.6F * p).scroll(-t * 6).density(10).wall(landing.x, landing.y, landing.z, radius * 0.55, 0.5 + 2.5 * p, t * 0.1, Mth.TWO_PI, true);
            // body: stacked bursts around a glowing blob
            c.sprite(ATLAS, true, FIREWALL, 1 + age / 2 % 2, pos.x, pos.y, pos.z, 1.5, t * 0.3, FIRE, 0.55F);
            c.sprite(ATLAS, true, FIREWALL, age / 2 % 4, pos.x, pos.y, pos.z, 0.9, -t * 0.4, GOLD, 0.6F);
            c.sprite(ATLAS, false, BLOB, age / 3 % 4, pos.x, pos.y, pos.z, 0.65, -t * 0.25, 0xFFFFFF, 1);
        }
    }

    /** ground warning: a sigil growing over the target zone with a filling ring, then a bright flash */
    private static final class Warn extends VfxEffect {
        private final Vec3 c;
        private final float radius;
        private final int duration, color;
        private final VfxCanvas.Patch patch;

        Warn(ClientLevel level, Vec3 c, float radius, int duration, int color) {
            this.c = c;
            this.radius = radius;
            // Clamped to at least 1, since p divides by it.
            this.duration = Math.max(1, duration);
            this.color = color;
            this.patch = VfxCanvas.patch(level, c, radius);
        }

        @Override
        protected boolean alive() {
            return age < duration + 6;
        }

        @Override
        public void render(VfxCanvas c) {
            float t = time(c), p = Mth.clamp(t / duration, 0, 1), a = envelope(t, 3, duration, 6);
            // the target zone grows in from a point to full size across the warning
            c.decal(ATLAS, true, SIGIL, patch, t * 0.02, 0.2 + 0.8 * ease(p), 0.02, color, (0.35F + 0.5F * p) * a);
            c.strip(ATLAS, true, FLAME_STRIP, color, 0.9F * a).scroll(-t * 6).density(10).arc(this.c.x, this.c.y, this.c.z, Math.max(0, radius - 0.7), radius, 0, Mth.TWO_PI, true);
            // The inner heat ring's radius is radius × p, so it fills outward to meet the outer
            // ring at the end of the warning.
            c.strip(ATLAS, true, HEAT, GOLD, 0.5F * a).scroll(t * 4).lift(0.01).arc(this.c.x, this.c.y, this.c.z, Math.max(0, radius * p - 0.5), radius * p, 0, Mth.TWO_PI, true);

            if (t > duration) { // warning over: a bright flash of the sigil
                // k goes from 0 to 1 over the six tail ticks that alive() allows.
                float k = (t - duration) / 6;
                c.decal(ATLAS, true, SIGIL, patch, t * 0.02, 1, 0.03, 0xFFFFFF, 0.7F * (1 - k));
            }
        }
    }

    /** brief white flash on the ground and a burst sprite at an impact */
    private static final class Flash extends VfxEffect {
        private static final int LIFE = 10;
        private final VfxCanvas.Patch patch;
        private final double rotation;

        Flash(ClientLevel level, Vec3 c, float radius) {
            // The patch is 1.3 times the impact radius, and render reads its centre and radius
            // back.
            this.patch = VfxCanvas.patch(level, c, radius * 1.3);
            this.rotation = level.getRandom().nextDouble() * Mth.TWO_PI;
        }

        @Override
        protected boolean alive() {
            return age < LIFE;
        }

        @Override
        public void render(VfxCanvas c) {
            float t = time(c), k = Mth.clamp(t / LIFE, 0, 1);
            // The decal scale runs from 0.5 by ease(k), and alpha falls linearly from 0.9 to 0.
            c.decal(ATLAS, true, POOL, patch, rotation, 0.5 + 0.5 * ease(k), 0.03, 0xFFFFFF, 0.9F * (1 - k));
            Vec3 pos = patch.center;
            // The frame steps 0 to 3 with k, and the sprite widens from half the patch radius.
            c.sprite(ATLAS, true, FIREWALL, Math.min(3, (int) (k * 4)), pos.x, pos.y + 0.6, pos.z, patch.radius * (0.5 + k), rotation, GOLD, 0.9F * (1 - k));
        }
    }

    /** scorch mark burned into the arena where an attack lands: lingers, smolders, then fades */
    private static final class Scorch extends VfxEffect {
        private final VfxCanvas.Patch patch;
        private final int life, tint;
        private final double rotation;

        Scorch(ClientLevel level, Vec3 c, float radius, int life) {
            this.patch = VfxCanvas.patch(level, c, radius);
            this.life = life;
            this.rotation = level.getRandom().nextDouble() * Mth.TWO_PI;
            // The tint is taken once from the local light at construction and reused on every
            // frame.
            this.tint = VfxCanvas.lit(level, c, 0xFFFFFF); // tinted by the local light
        }

        @Override
        public boolean tick(ClientLevel level) {
            age++;
            // ash drifting up from a fresh scorch, then cooling
            if (age % 9 == 0 && age < life * 0.6) {
                RandomSource r = level.getRandom();
                double a = r.nextDouble() * Mth.TWO_PI, dist = r.nextDouble() * patch.radius * 0.7;
                ash(patch.center.x + Math.cos(a) * dist, patch.center.y + 0.1, patch.center.z + Math.sin(a) * dist, r);
            }
            return alive();
        }

        @Override
        protected boolean alive() {
            return age < life;
        }

        @Override
        public void render(VfxCanvas c) {
            float t = time(c), a = envelope(t, 2, life * 0.6F, life * 0.4F);
            // still glowing early on, going fully dark as it cools
            float glow = Mth.clamp(1 - t / (life * 0.5F), 0, 1);
            // A dark lit decal below, then an additive MAGMA decal slightly higher whose alpha
            // follows glow.
            c.decal(ATLAS, false, SCORCH, patch, rotation, 1, 0.015, tint, 0.85F * a);
            c.decal(ATLAS, true, SCORCH, patch, rotation, 1, 0.02, MAGMA, 0.8F * glow * a);
        }
    }

    /** roar: rings expanding around the boss and embers blown forward from every jaw */
    private static final class Roar extends VfxEffect {
        /**
         * A new ring starts every 7 ticks of the roar, grows at RING_SPEED × 1.6 blocks per tick,
         * and lasts RING_LIFE ticks.
         */
        private static final int RING_EVERY = 7;
        private static final float RING_SPEED = 0.55F, RING_LIFE = 18;
        private final int id, duration;

        Roar(int id, int duration) {
            this.id = id;
            this.duration = Math.max(1, duration);
        }

        @Override
        public boolean tick(ClientLevel level) {
            age++;
            Entity entity = level.getEntity(id);
            // Stops as soon as the id no longer resolves to a Hydra.
            if (!(entity instanceof Hydra hydra)) return false;
            if (age % 3 == 0) { // embers blown forward from every living jaw
                RandomSource r = level.getRandom();
                for (int i = 0; i < hydra.hc.length; i++) {
                    HydraHead head = hydra.hc[i].headEntity;
                    // Skips empty or dead head slots, so only living jaws breathe embers.
                    if (head == null || !hydra.hc[i].headEntity.isAlive()) continue;
                    Vec3 look = head.getViewVector(1), m = head.position().add(0, 1, 0).add(look.scale(MOUTH));
                    ember(m.x, m.y, m.z, look.x * 0.15 + (r.nextDouble() - 0.5) * 0.1, look.y * 0.15 + 0.05, look.z * 0.15 + (r.nextDouble() - 0.5) * 0.1, r);
                }
            }
            return alive();
        }

        @Override
        protected boolean alive() {
            // The extra RING_LIFE ticks let the last ring started during the roar finish growing.
            return age < duration + (int) RING_LIFE;
        }

        @Override
        public void render(VfxCanvas c) {
            Entity entity = c.level.getEntity(id);
            if (entity == null) return;
            float t = time(c);
            Vec3 pos = VfxCanvas.pos(entity, c.partial);
            // one ring per RING_EVERY ticks of the roar, each growing outward and fading
            for (int k = 0; k * RING_EVERY < duration; k++) {
                float local = t - k * RING_EVERY;
                if (local <= 0 || local > RING_LIFE) continue;
                float fade = 1 - local / RING_LIFE;
                // The radius starts at 2 and grows 0.88 per tick, reaching 17.84 at local 18.
                double radius = 2.0 + local * RING_SPEED * 1.6;
                c.strip(ATLAS, true, HEAT, GOLD, 0.7F * fade).scroll(t * 5).density(10).wall(pos.x, pos.y + 0.2, pos.z, radius, 1.4 * fade + 0.3, 0, Mth.TWO_PI, true);
            }
        }
    }

    /** burning aura around the boss; a repeated packet extends the running one instead of stacking */
    private static final class Aura extends VfxEffect {
        private final int id;
        /**
         * Not final, because handle raises it when the same aura packet arrives again.
         */
        private int left;

        Aura(int id, int left) {
            this.id = id;
            this.left = left;
        }

        @Override
        public boolean tick(ClientLevel level) {
            age++;
            // Decremented before the check, so an aura created with d = 40 lasts 40 ticks unless
            // extended.
            left--;
            Entity entity = level.getEntity(id);
            if (!(entity instanceof Hydra hydra) || !entity.isAlive()) return false;
            RandomSource r = level.getRandom();
            if (age % 4 == 0) { // embers rising around the body
                double a = r.nextDouble() * Mth.TWO_PI, dist = 2 + r.nextDouble() * 3;
                ember(entity.getX() + Math.cos(a) * dist, entity.getY() + 0.3, entity.getZ() + Math.sin(a) * dist, 0, 0.08 + r.nextDouble() * 0.06, 0, r);
            }
            if (age % 10 == 0) { // now and then a random head puffs smoke and flame from its maw
                // Picks one slot at random and does nothing that tick if that head is missing or
                // dead.
                int n = r.nextInt(hydra.hc.length);
                HydraHead head = hydra.hc[n].headEntity;
                if (head != null && hydra.hc[n].headEntity.isAlive()) {
                    Vec3 m = head.position().add(0, 1, 0).add(head.getViewVector(1).scale(MOUTH));
                    smoke(m.x, m.y, m.z, 0, 0.05, 0, r);
                    flame(m.x, m.y, m.z, 0, 0.04, 0, 0.4, r);
                }
            }
            // Returns the same test as alive(), after the entity check has had the chance to end
            // it early.
            return left > 0;
        }

        @Override
        protected boolean alive() {
            return left > 0;
        }

        @Override
        public void render(VfxCanvas c) {
            Entity entity = c.level.getEntity(id);
            if (entity == null) return;
            // Alpha rises over the first 8 ticks and falls over the last 20 ticks of left.
            float t = time(c), a = Mth.clamp(left / 20F, 0, 1) * Mth.clamp(t / 8, 0, 1);
            Vec3 pos = VfxCanvas.pos(entity, c.partial);
            // a slow ring of magma around the body, and a low heat shimmer
            c.strip(ATLAS, true, POOL, MAGMA, 0.55F * a).scroll(t * 1.5).density(12).arc(pos.x, pos.y, pos.z, 4.6, 5.2, t * 0.01, Mth.TWO_PI, true);
            c.strip(ATLAS, true, HEAT, 0xFF2A55, 0.35F * a).scroll(-t * 3).wall(pos.x, pos.y, pos.z, 5.0, 0.7 + 0.2 * Mth.sin(t * 0.15F), 0, Mth.TWO_PI, true);
        }
    }

    /** a head growing back: green motes drawn in and a fading bloom at the head */
    private static final class Regrow extends VfxEffect {
        private static final int LIFE = 24;
        private final int id, head;

        Regrow(int id, int head) {
            this.id = id;
            this.head = head;
        }

        @Override
        public boolean tick(ClientLevel level) {
            age++;
            HydraHead entity = HydraVfx.head(level, id, head);
            if (entity == null) return false;
            // On even ages, motes spawn 1.5 blocks out with ±1 vertical spread and move inward at
            // 0.08.
            if (age % 2 == 0) { // green motes drawn inward toward the head
                RandomSource r = level.getRandom();
                Vec3 p = entity.position().add(0, 1, 0);
                for (int i = 0; i < ClientVfx.count(2); i++) {
                    double a = r.nextDouble() * Mth.TWO_PI;
                    ClientVfx.spawn(new Mote(ATLAS, EMBER, true).at(p.x + Math.cos(a) * 1.5, p.y + (r.nextDouble() - 0.5) * 2, p.z + Math.sin(a) * 1.5).vel(-Math.cos(a) * 0.08, 0.03, -Math.sin(a) * 0.08).drag(0.92).size(0.16).color(SCALE).animate().life(14));
                }
            }
            return alive();
        }

        @Override
        protected boolean alive() {
            return age < LIFE;
        }

        @Override
        public void render(VfxCanvas c) {
            HydraHead entity = HydraVfx.head(c.level, id, head);
            if (entity == null) return;
            // k goes from 0 to 1 over LIFE and drives both sprites' size and fade.
            float t = time(c), k = Mth.clamp(t / LIFE, 0, 1);
            Vec3 p = VfxCanvas.pos(entity, c.partial).add(0, 1, 0);
            // a green bloom widening and fading as the head regrows
            c.sprite(ATLAS, true, FIREWALL, Math.min(3, (int) (k * 4)), p.x, p.y, p.z, 1.5 + 2 * k, t * 0.1, SCALE, 0.8F * (1 - k));
            c.sprite(ATLAS, true, FIREWALL, age / 2 % 4, p.x, p.y, p.z, 1.0 + k, -t * 0.2, 0xFFFFFF, 0.6F * (1 - k));
        }
    }

    /** fire pillar blooming at the strike point: walls of fire rising and spinning up its length */
    private static final class Pillar extends VfxEffect {
        private final Vec3 c;
        private final float radius, height;
        private final int life, color;

        Pillar(Vec3 c, float radius, float height, int life, int color) {
            this.c = c;
            this.radius = radius;
            this.height = height;
            this.life = Math.max(1, life);
            this.color = color;
        }

        @Override
        protected boolean alive() {
            return age < life;
        }

        @Override
        public void render(VfxCanvas c) {
            float t = time(c), k = Mth.clamp(t / life, 0, 1);
            // The column rises over the first 3 ticks, and alpha falls as 1 − k², staying bright
            // before dropping late.
            float rise = ease(Mth.clamp(t / 3, 0, 1)), a = 1 - k * k;
            // The height shrinks to 40% by the end of life, after rising.
            double h = height * rise * (1 - 0.6 * k);
            // The radius widens from 0.6 to 1.4 times the given radius.
            double r = radius * (0.6 + 0.8 * k);
            // three nested fire walls at different speeds and spins
            c.strip(ATLAS, true, FIREWALL, MAGMA, 0.75F * a).density(10).scroll(-t * 8).wall(this.c.x, this.c.y, this.c.z, r * 1.25, h * 0.8, t * 0.2, Mth.TWO_PI, true);
            c.strip(ATLAS, true, FIREWALL, color, 0.95F * a).density(14).scroll(-t * 12).wall(this.c.x, this.c.y, this.c.z, r, h, -t * 0.3, Mth.TWO_PI, true);
            c.strip(ATLAS, true, FIREWALL, GOLD, 0.9F * a).density(18).scroll(-t * 16).wall(this.c.x, this.c.y, this.c.z, r * 0.55, h * 1.15, t * 0.4, Mth.TWO_PI, true);
            // a sprite at the crown so the eye finds the top of the column
            c.sprite(ATLAS, true, FIREWALL, Math.min(3, (int) (k * 4)), this.c.x, this.c.y + h * 0.9, this.c.z, r * 1.6, t * 0.2, GOLD, 0.7F * a);
        }
    }

    /** crown: stacked partial rings of fire spinning above the boss, growing in over the windup */
    private static final class Crown extends VfxEffect {
        private static final int TIERS = 4;
        private final int id, windup, duration;

        Crown(int id, int windup, int duration) {
            this.id = id;
            // Both are clamped to at least 1, since render divides by windup.
            this.windup = Math.max(1, windup);
            this.duration = Math.max(1, duration);
        }

        @Override
        public boolean tick(ClientLevel level) {
            age++;
            Entity entity = level.getEntity(id);
            if (entity == null || !entity.isAlive()) return false;
            RandomSource r = level.getRandom();
            // Integer half of the windup: windup 5 starts flames after age 2.
            if (age > windup / 2) { // flames swirling around the crown once it is half charged
                for (int i = 0; i < ClientVfx.count(2); i++) {
                    double a = r.nextDouble() * Mth.TWO_PI, rr = 2.0 + r.nextDouble() * 2.5;
                    double y = entity.getY() + 5.0 + r.nextDouble() * 6.0;
                    // The velocity (−sin a, cos a) is tangent to the circle, so the flames circle
                    // the body while rising.
                    flame(entity.getX() + Math.cos(a) * rr, y, entity.getZ() + Math.sin(a) * rr, -Math.sin(a) * 0.15, 0.12, Math.cos(a) * 0.15, 0.8, r);
                }
                if (age % 3 == 0) {
                    double a = r.nextDouble() * Mth.TWO_PI;
                    // Smoke rises 12 blocks above the entity, near the top of the crown.
                    smoke(entity.getX() + Math.cos(a) * 3, entity.getY() + 12, entity.getZ() + Math.sin(a) * 3, 0, 0.10, 0, r);
                }
            }
            return alive();
        }

        @Override
        protected boolean alive() {
            // Ten ticks past windup + duration, matching the envelope's 10-tick tail in render.
            return age < windup + duration + 10;
        }

        @Override
        public void render(VfxCanvas c) {
            Entity entity = c.level.getEntity(id);
            if (entity == null) return;
            float t = time(c), grow = ease(Mth.clamp(t / windup, 0, 1));
            // The envelope fades in over half the windup, holds through windup + duration, then
            // fades over 10 ticks.
            float a = envelope(t, windup * 0.5F, windup + duration, 10);
            Vec3 pos = VfxCanvas.pos(entity, c.partial);
            // stacked rings of flame orbiting the body at different heights, alternating spins
            for (int k = 0; k < TIERS; k++) {
                // Even tiers spin one way and odd tiers the other.
                double dir = k % 2 == 0 ? 1 : -1;
                // The radii are 1.6, 2.7, 3.8 and 4.9 times grow, and each tier sits 1.7 × grow
                // higher than the last, starting 4.5 above the body.
                double r = (1.6 + k * 1.1) * grow;
                double y = pos.y + 4.5 + k * 1.7 * grow;
                double spin = t * 0.22 * dir + k;
                // The arcs span 0.8, 0.7 and 0.6 of a turn and are left open, each at a different
                // start angle, so gaps wander around the crown.
                c.strip(ATLAS, true, FIREWALL, MAGMA, 0.7F * a).density(10).scroll(-t * 8).wall(pos.x, y, pos.z, r + 0.2, 2.2, spin, Mth.TWO_PI * 0.8, false);
                c.strip(ATLAS, true, FIREWALL, FIRE, 0.95F * a).density(14).scroll(-t * 12).wall(pos.x, y + 0.2, pos.z, r, 1.8, spin + 1.3, Mth.TWO_PI * 0.7, false);
                c.strip(ATLAS, true, FIREWALL, GOLD, 0.85F * a).density(18).scroll(-t * 16).wall(pos.x, y + 0.4, pos.z, r * 0.7, 1.2, -spin, Mth.TWO_PI * 0.6, false);
            }
            // The top sprite rises from 6 to 11 blocks above the body and grows to size 3 as grow
            // reaches its end.
            c.sprite(ATLAS, true, FIREWALL, age / 2 % 4, pos.x, pos.y + 6.0 + 5.0 * grow, pos.z, 3.0 * grow, t * 0.1, GOLD, 0.6F * a);
        }
    }
}
