package com.gartavia.client.vfx;

import com.mojang.blaze3d.vertex.ByteBufferBuilder;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.LinkedHashMap;
import java.util.SequencedMap;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * The per-frame drawing surface shared by the effects.
 *
 * <p>The canvas owns a small private {@link MultiBufferSource.BufferSource} with one buffer per
 * layer of every {@link VfxAtlas}. Effects append primitives to it (strips, billboards, beams,
 * decals) and the canvas flushes each layer once in {@link #finish()}.
 *
 * <p>Ribbons, beams and ground bands advance along their texture strip at a texels-per-block
 * density, wrapping when they run past the strip's width; sprites and decals sample their own
 * square cell of the atlas.
 */
public final class VfxCanvas {

    /** Reused scratch position for {@link #ground(ClientLevel, double, double, double)}. */
    private static final BlockPos.MutableBlockPos POS = new BlockPos.MutableBlockPos();

    /** Quad inset, in texels, keeping bilinear filtering from bleeding region edges together. */
    private static final float INSET = 0.04f;

    /**
     * Set by begin each frame. Ground-following primitives read it to sample terrain, so begin
     * must run before they do.
     */
    public ClientLevel level;
    /** Frame interpolation between ticks. */
    public float partial;
    /** Camera position, used to turn beams towards the viewer. */
    public Vec3 camera = Vec3.ZERO;
    /** Camera horizontal axis in world space, for facing billboards. */
    public final Vector3f left = new Vector3f(1, 0, 0);
    /** Camera-up axis in world space. */
    public final Vector3f up = new Vector3f(0, 1, 0);

    /**
     * Holds one fixed buffer per atlas layer, sized by that layer's render type. Any other layer
     * would fall back to the shared 256-byte buffer.
     */
    private final MultiBufferSource.BufferSource source;
    private Matrix4f matrix = new Matrix4f();
    private VertexConsumer vc;

    private float red = 1, green = 1, blue = 1;
    /** Source rectangle of the current primitive, in atlas pixels. */
    private float regionU, regionV, regionW = 128, regionH = 16;
    /** Layer opacity, multiplied into every vertex on top of the ribbon fade. */
    private float alpha = 1;
    /**
     * Ribbon settings. strip resets all three to zero, so scroll, density and lift must be chained
     * after strip, never before it.
     */
    private double scroll, density, lift;
    /**
     * End fades, interpolated from tail to head by distance along the ribbon. strip resets both to
     * 1.
     */
    private float tail = 1, head = 1;
    /** Edge-specific fades, for crescents whose endpoints meet differently. */
    private float outerEdge = 1, innerEdge = 1;

    public VfxCanvas() {
        final SequencedMap<RenderType, ByteBufferBuilder> buffers = new LinkedHashMap<>();
        for (final VfxAtlas atlas : VfxAtlas.values()) {
            buffers.put(atlas.flat, new ByteBufferBuilder(atlas.flat.bufferSize()));
            buffers.put(atlas.glow, new ByteBufferBuilder(atlas.glow.bufferSize()));
        }
        // Insertion order of the map follows the atlas order, flat before glow for each atlas.
        this.source = MultiBufferSource.immediateWithBuffers(buffers, new ByteBufferBuilder(256));
    }

    /** Opens a frame, paired with {@link #finish()}. */
    public void begin(final ClientLevel level, final Matrix4f matrix, final Vec3 camera,
            final Vector3f left, final Vector3f up, final float partial) {
        this.level = level;
        this.matrix = matrix;
        this.camera = camera;
        this.left.set(left);
        this.up.set(up);
        this.partial = partial;
        // Drops the consumer from the previous frame. Every primitive selects its layer through
        // use before it emits vertices.
        this.vc = null;
    }

    /** Flushes every accumulated layer, flat layers first, then glowing ones. */
    public void finish() {
        // All flat layers are ended first, so glowing geometry is always drawn after them,
        // whichever effect emitted first.
        for (final VfxAtlas atlas : VfxAtlas.values()) {
            source.endBatch(atlas.flat);
        }
        for (final VfxAtlas atlas : VfxAtlas.values()) {
            source.endBatch(atlas.glow);
        }
        // The consumers handed out earlier belong to batches that have just ended.
        vc = null;
    }

    /**
     * Y of the floor beneath an XZ column, searched downward from just above {@code anchor}.
     * This is what keeps rings from drawing through slopes and stairs.
     */
    public static double ground(final ClientLevel level, final double x, final double z, final double anchor) {
        // The search starts two blocks above the anchor and tests ten blocks downward. An anchor
        // of 64.3 tests y = 66 down to 57.
        final int top = Mth.floor(anchor) + 2;
        for (int y = top; y > top - 10; y--) {
            // POS is one static instance shared by every call, so ground must not run on two
            // threads at once.
            POS.set(Mth.floor(x), y, Mth.floor(z));
            final BlockState state = level.getBlockState(POS);
            if (state.isAir()) {
                continue;
            }
            // Non-air blocks with an empty collision shape are passed over, the same as air.
            final VoxelShape shape = state.getCollisionShape(level, POS);
            if (!shape.isEmpty()) {
                // This lands on the top of the shape, not of the block. A bottom slab at y 63
                // gives 63 + 0.5 + 0.04 = 63.54. The 0.04 keeps the geometry just above the
                // surface.
                return y + shape.max(Direction.Axis.Y) + 0.04;
            }
        }
        // When nothing solid lies in the ten-block window, the result floats just above the
        // anchor.
        return anchor + 0.04;
    }

    /** Scales a tint by the block or sky light reaching {@code at}, never below 30%. */
    public static int lit(final ClientLevel level, final Vec3 at, final int color) {
        final BlockPos pos = BlockPos.containing(at.x, at.y + 0.5, at.z);
        final int block = level.getBrightness(LightLayer.BLOCK, pos);
        // Sky light is reduced by the current sky darkening. Block light is never below 0, so the
        // max below is never negative.
        final int sky = level.getBrightness(LightLayer.SKY, pos) - level.getSkyDarken();
        // Example: a max light of 7 gives 0.30 + 0.70 * 7 / 15 ≈ 0.627, so a channel of 255
        // becomes 159.
        final float light = 0.30f + 0.70f * (float) Math.max(block, sky) / 15f;
        final int r = (int) (((color >> 16) & 0xFF) * light);
        final int g = (int) (((color >> 8) & 0xFF) * light);
        final int b = (int) ((color & 0xFF) * light);
        // The input's alpha byte is dropped, and the result carries RGB only.
        return r << 16 | g << 8 | b;
    }

    /** Points along a straight path, spaced no further apart than {@code step}. */
    public static Vec3[] line(final Vec3 a, final Vec3 b, final double step) {
        // There is always at least one interval. Five blocks at step 2 gives three intervals and
        // four points, 1.67 apart, with both ends included.
        final int count = Math.max(1, (int) Math.ceil(a.distanceTo(b) / step));
        final Vec3[] points = new Vec3[count + 1];
        for (int i = 0; i <= count; i++) {
            points[i] = a.lerp(b, (double) i / count);
        }
        return points;
    }

    /** Interpolated world position of an entity. */
    public static Vec3 pos(final Entity entity, final float partial) {
        // xo, yo and zo hold the previous tick's position.
        return new Vec3(
                Mth.lerp(partial, entity.xo, entity.getX()),
                Mth.lerp(partial, entity.yo, entity.getY()),
                Mth.lerp(partial, entity.zo, entity.getZ()));
    }

    // ----------------------------------------------------------------------------------------
    //  Stateful drawing: select a layer, then emit one or more primitives.
    // ----------------------------------------------------------------------------------------

    /** Selects the layer that the next primitives go into. */
    private void use(final VfxAtlas atlas, final boolean glow) {
        // vertex writes through vc, so this must run before any vertex of the primitive.
        this.vc = glow ? source.getBuffer(atlas.glow) : source.getBuffer(atlas.flat);
    }

    /** Sets the tint for the next primitives. */
    private void color(final int rgb) {
        red = ((rgb >> 16) & 0xFF) / 255f;
        green = ((rgb >> 8) & 0xFF) / 255f;
        blue = (rgb & 0xFF) / 255f;
    }

    /**
     * Alpha is clamped here, so fades and layer opacity may multiply out of range before this
     * point.
     */
    private void vertex(final double x, final double y, final double z, final float u, final float v, final float a) {
        // Atlas is 256 pixels square; every vertex is drawn at full brightness.
        vc.addVertex(matrix, (float) x, (float) y, (float) z)
                .setColor(red, green, blue, Mth.clamp(a, 0f, 1f))
                .setUv(u / VfxAtlas.SIZE, v / VfxAtlas.SIZE)
                .setLight(15728880);
    }

    // ----------------------------------------------------------------------------------------
    //  Ribbon state: how a width-wise strip maps the sheet onto its length.
    // ----------------------------------------------------------------------------------------

    /** Selects which sheet strip the ribbon primitives read from, and resets the ribbon state. */
    public VfxCanvas strip(final VfxAtlas atlas, final boolean glow, final int row, final int color, final float alpha) {
        use(atlas, glow);
        color(color);
        this.regionU = 0;
        // Rows are 16 texels tall from the top of the sheet. Row 2 reads v 32 to 48 across u 0 to
        // 128.
        this.regionV = row * 16f;
        this.regionW = 128;
        this.regionH = 16;
        this.alpha = alpha;
        // Everything below returns to its default, so no setting carries over from the previous
        // ribbon.
        this.scroll = 0;
        this.density = 0;
        this.lift = 0;
        this.tail = 1;
        this.head = 1;
        this.outerEdge = 1;
        this.innerEdge = 1;
        return this;
    }

    /** Advances the texture along its own length, in texels. */
    public VfxCanvas scroll(final double texels) {
        this.scroll = texels;
        return this;
    }

    /** Texels per block along the ribbon; zero picks a default from the ribbon's width. */
    public VfxCanvas density(final double perBlock) {
        this.density = perBlock;
        return this;
    }

    /** Raises ribbon geometry by this amount, so ground displays do not z-fight. */
    public VfxCanvas lift(final double amount) {
        this.lift = amount;
        return this;
    }

    /** Opacity multipliers for the two ends of the ribbon. */
    public VfxCanvas fade(final float tail, final float head) {
        this.tail = tail;
        this.head = head;
        return this;
    }

    /** Per-edge opacity, so a crescent can die to a point without clipping its opposite side. */
    public VfxCanvas edges(final float outer, final float inner) {
        this.outerEdge = outer;
        this.innerEdge = inner;
        return this;
    }

    // ----------------------------------------------------------------------------------------
    //  Ribbons: an angle sweep between two radii, laid flat on the ground or hung vertically.
    // ----------------------------------------------------------------------------------------

    private double y(final double x, final double z, final double anchor, final boolean ground) {
        return ground ? ground(level, x, z, anchor) + lift : anchor + lift;
    }

    /**
     * One quad of a uniform map between edge {@code a} and edge {@code b}: V runs from the a edge
     * to the b edge, U runs along the length. The callers place the corners, so the ribbon can
     * equally lie in the horizontal plane or stand in the vertical one.
     */
    private void stripQuad(
            final double ax0, final double ay0, final double az0, final double bx0, final double by0, final double bz0,
            final double ax1, final double ay1, final double az1, final double bx1, final double by1, final double bz1,
            final double u0, final double du, final float fade0, final float fade1) {
        // Pieces with no length, or that are invisible at both ends, emit nothing.
        if (du <= 1e-5 || (fade0 <= 0.003f && fade1 <= 0.003f)) {
            return;
        }
        // A quad spanning more than the strip's width is drawn in slices, so the texture wraps
        // instead of stretching.
        double a = u0 % regionW;
        // Java's remainder keeps the sign of u0, so a negative scroll needs this correction.
        if (a < 0) {
            a += regionW;
        }
        final float v0 = regionV + INSET;
        final float v1 = regionV + regionH - INSET;
        double consumed = 0;
        int guard = 0;
        // Example with the 128-texel strip: u0 100 and du 60 give a slice of 28 texels, then a
        // slice of 32 starting from u 0. The guard caps a quad at 64 slices, and any length beyond
        // that is not drawn.
        while (consumed < du - 1e-6 && guard++ < 64) {
            final double take = Math.min(du - consumed, regionW - a);
            final double t0 = consumed / du;
            final double t1 = (consumed + take) / du;
            final float e0 = Mth.lerp((float) t0, fade0, fade1) * alpha;
            final float e1 = Mth.lerp((float) t1, fade0, fade1) * alpha;
            final float uA = (float) (regionU + a) + INSET;
            final float uB = (float) (regionU + a + take) - INSET;
            // Corners go a0, b0, b1, a1. The a edge takes the outer-edge fade and the b edge the
            // inner one.
            vertex(Mth.lerp(t0, ax0, ax1), Mth.lerp(t0, ay0, ay1), Mth.lerp(t0, az0, az1), uA, v0, e0 * outerEdge);
            vertex(Mth.lerp(t0, bx0, bx1), Mth.lerp(t0, by0, by1), Mth.lerp(t0, bz0, bz1), uA, v1, e0 * innerEdge);
            vertex(Mth.lerp(t1, bx0, bx1), Mth.lerp(t1, by0, by1), Mth.lerp(t1, bz0, bz1), uB, v1, e1 * innerEdge);
            vertex(Mth.lerp(t1, ax0, ax1), Mth.lerp(t1, ay0, ay1), Mth.lerp(t1, az0, az1), uB, v0, e1 * outerEdge);
            consumed += take;
            a = 0;
        }
    }

    /**
     * A horizontal band between {@code inner} and {@code outer}, swept from {@code start} over
     * {@code arc} radians about the centre.
     *
     * @param ground follow the terrain instead of floating at {@code cy}
     */
    public void arc(
            final double cx, final double cy, final double cz, final double inner, final double outer,
            final double start, final double arc, final boolean ground) {
        if (outer <= inner || outer < 0.02 || Math.abs(arc) < 1e-4) {
            return;
        }
        final double mid = (inner + outer) * 0.5;
        // The default maps the band's width onto the 16-texel strip height, which keeps texels
        // square. A 0.5-block band gives 32 texels per block.
        final double perBlock = density <= 0 ? 16.0 / (outer - inner) : density;
        // Tessellation follows arc length so a full lap of a wide ring does not facet.
        final int segments = Mth.clamp((int) (Math.abs(arc) * Math.max(outer, 1.0) * 1.2), 6, 128);
        // A full lap at outer radius 5 gets 37 segments. U length is measured along the middle
        // radius.
        final double du = mid * Math.abs(arc) / segments * perBlock;

        // The leading edge carries over from segment to segment, so each step samples the ground
        // only at its two new corners.
        double ca = Math.cos(start), sa = Math.sin(start);
        double ouX = cx + ca * outer, ouY = y(ouX, cz + sa * outer, cy, ground), ouZ = cz + sa * outer;
        double inX = cx + ca * inner, inY = y(inX, cz + sa * inner, cy, ground), inZ = cz + sa * inner;

        for (int i = 1; i <= segments; i++) {
            final double a = start + arc * i / segments;
            final double na = Math.cos(a), nb = Math.sin(a);
            final double oX = cx + na * outer, oY = y(oX, cz + nb * outer, cy, ground), oZ = cz + nb * outer;
            final double iX = cx + na * inner, iY = y(iX, cz + nb * inner, cy, ground), iZ = cz + nb * inner;
            // Fades are interpolated per segment, with tail at the start of the sweep and head at
            // its end.
            final float f0 = Mth.lerp((float) (i - 1) / segments, tail, head);
            final float f1 = Mth.lerp((float) i / segments, tail, head);
            stripQuad(ouX, ouY, ouZ, inX, inY, inZ, oX, oY, oZ, iX, iY, iZ, scroll + du * (i - 1), du, f0, f1);
            ouX = oX; ouY = oY; ouZ = oZ;
            inX = iX; inY = iY; inZ = iZ;
        }
    }

    /** A vertical wall swept around the centre at {@code radius}, {@code height} tall. */
    public void wall(
            final double cx, final double cy, final double cz, final double radius, final double height,
            final double start, final double arc, final boolean ground) {
        if (radius < 0.02 || height < 0.02 || Math.abs(arc) < 1e-4) {
            return;
        }
        // The default spreads the strip height over the wall, so a 2-block wall gives 8 texels per
        // block. There are at least 8 segments, and U is measured at the wall's radius.
        final double perBlock = density <= 0 ? 16.0 / height : density;
        final int segments = Mth.clamp((int) (Math.abs(arc) * Math.max(radius, 1.0) * 1.2), 8, 128);
        final double du = radius * Math.abs(arc) / segments * perBlock;

        double bx = cx + Math.cos(start) * radius, bz = cz + Math.sin(start) * radius;
        double by = y(bx, bz, cy, ground);
        for (int i = 1; i <= segments; i++) {
            final double a = start + arc * i / segments;
            final double ax = cx + Math.cos(a) * radius, az = cz + Math.sin(a) * radius;
            final double ay = y(ax, az, cy, ground);
            final float f0 = Mth.lerp((float) (i - 1) / segments, tail, head);
            final float f1 = Mth.lerp((float) i / segments, tail, head);
            // The strip's top edge sits at the top of the wall, its bottom edge at the base.
            stripQuad(bx, by + height, bz, bx, by, bz, ax, ay + height, az, ax, ay, az,
                    scroll + du * (i - 1), du, f0, f1);
            bx = ax; bz = az; by = ay;
        }
    }

    /**
     * A ribbon along a sampled path. The pieces share one running texture length, so there are
     * no seams at the joins.
     */
    public void path(final Vec3[] points, final double width, final boolean ground) {
        if (points.length < 2) {
            return;
        }
        // The full length is summed first so the tail and head fades span the whole path rather
        // than each piece.
        double total = 0;
        for (int i = 1; i < points.length; i++) {
            total += points[i].distanceTo(points[i - 1]);
        }
        if (total < 1e-4) {
            return;
        }
        // The default fits the strip height to the ribbon width. A width of 0.25 gives 64 texels
        // per block.
        final double perBlock = density <= 0 ? 16.0 / width : density;
        final double half = width * 0.5;
        double done = 0;
        for (int i = 1; i < points.length; i++) {
            final Vec3 a = points[i - 1];
            final Vec3 b = points[i];
            final double len = a.distanceTo(b);
            if (len < 1e-5) {
                continue;
            }
            double nx, ny, nz, ay = a.y, by = b.y;
            if (ground) {
                // Flat to the floor: offset perpendicular to the horizontal heading.
                final double dx = b.x - a.x, dz = b.z - a.z;
                final double h = Math.sqrt(dx * dx + dz * dz);
                // Pieces that run straight up have no horizontal heading and are skipped.
                if (h < 1e-5) {
                    continue;
                }
                nx = -dz / h * half; ny = 0; nz = dx / h * half;
                // Each end searches the ground from its own height, and y adds the lift.
                ay = y(a.x, a.z, a.y, true);
                by = y(b.x, b.z, b.y, true);
            } else {
                // Facing the camera: offset perpendicular to both the heading and the view ray.
                final Vec3 dir = b.subtract(a);
                // The cross of the heading with the midpoint-to-camera vector. It vanishes when
                // the camera looks along the piece, and the piece is then skipped.
                final Vec3 side = dir.cross(camera.subtract(a.add(b).scale(0.5)));
                if (side.lengthSqr() < 1e-10) {
                    continue;
                }
                final Vec3 off = side.normalize().scale(half);
                nx = off.x; ny = off.y; nz = off.z;
                // The ground branch already adds lift through y.
                ay += lift;
                by += lift;
            }
            final float f0 = Mth.lerp((float) (done / total), tail, head);
            final float f1 = Mth.lerp((float) ((done + len) / total), tail, head);
            stripQuad(a.x + nx, ay + ny, a.z + nz, a.x - nx, ay - ny, a.z - nz,
                    b.x + nx, by + ny, b.z + nz, b.x - nx, by - ny, b.z - nz,
                    scroll + done * perBlock, len * perBlock, f0, f1);
            done += len;
        }
    }

    /**
     * A ribbon between two world-space rails. U advances along the outer rail; V spans from
     * outer to inner.
     */
    public void band(final Vec3[] outer, final Vec3[] inner) {
        // Extra points on the longer rail are ignored.
        final int n = Math.min(outer.length, inner.length);
        if (n < 2) {
            return;
        }
        double total = 0;
        for (int i = 1; i < n; i++) {
            total += outer[i].distanceTo(outer[i - 1]);
        }
        if (total < 1e-4) {
            return;
        }
        // The default fits the strip height to the width of the first rung, taken as at least 0.05
        // blocks.
        final double perBlock = density <= 0 ? 16.0 / Math.max(0.05, outer[0].distanceTo(inner[0])) : density;
        double done = 0;
        for (int i = 1; i < n; i++) {
            final Vec3 o0 = outer[i - 1], i0 = inner[i - 1];
            final Vec3 o1 = outer[i], i1 = inner[i];
            final double len = o0.distanceTo(o1);
            final float f0 = Mth.lerp((float) (done / total), tail, head);
            final float f1 = Mth.lerp((float) ((done + len) / total), tail, head);
            // A piece whose outer rail does not move still gets a tiny nonzero length, so it is
            // still drawn when the inner rail moves.
            stripQuad(
                    o0.x, o0.y + lift, o0.z, i0.x, i0.y + lift, i0.z,
                    o1.x, o1.y + lift, o1.z, i1.x, i1.y + lift, i1.z,
                    scroll + done * perBlock, Math.max(1e-4, len) * perBlock, f0, f1);
            done += len;
        }
    }

    /** A camera-facing blade between two points. */
    public void beam(final Vec3 from, final Vec3 to, final double width) {
        // This uses the current ribbon state, so strip must have selected a layer first.
        path(new Vec3[] { from, to }, width, false);
    }

    // ----------------------------------------------------------------------------------------
    //  Billboards: a square region of the sheet, wearing its alpha as opacity.
    // ----------------------------------------------------------------------------------------

    private void billboardRegion(
            final float u0, final float v0, final float edge,
            final double cx, final double cy, final double cz, final double size, final double roll, final float a) {
        // The left and up axes are rotated by roll within the camera plane. size is the
        // half-extent, so the square is 2 * size across.
        final double c = Math.cos(roll) * size;
        final double s = Math.sin(roll) * size;
        final double axU = left.x() * c + up.x() * s;
        final double axV = left.y() * c + up.y() * s;
        final double axW = left.z() * c + up.z() * s;
        final double ayU = -left.x() * s + up.x() * c;
        final double ayV = -left.y() * s + up.y() * c;
        final double ayW = -left.z() * s + up.z() * c;

        // U runs from the +left side to the -left side, and V runs from the +up side downward.
        final float lo = u0 + INSET;
        final float hi = u0 + edge - INSET;
        final float lv = v0 + INSET;
        final float hv = v0 + edge - INSET;
        vertex(cx + axU + ayU, cy + axV + ayV, cz + axW + ayW, lo, lv, a);
        vertex(cx + axU - ayU, cy + axV - ayV, cz + axW - ayW, lo, hv, a);
        vertex(cx - axU - ayU, cy - axV - ayV, cz - axW - ayW, hi, hv, a);
        vertex(cx - axU + ayU, cy - axV + ayV, cz - axW + ayW, hi, lv, a);
    }

    /** Flat square region in the horizontal plane at height {@code cy}, rotated by {@code roll}. */
    private void flatRegion(
            final float u0, final float v0, final float edge,
            final double cx, final double cy, final double cz, final double size, final double roll, final float a) {
        // This uses the same half-extent convention, rotated about the vertical axis.
        final double c = Math.cos(roll) * size;
        final double s = Math.sin(roll) * size;
        final float lo = u0 + INSET;
        final float hi = u0 + edge - INSET;
        final float lv = v0 + INSET;
        final float hv = v0 + edge - INSET;
        vertex(cx - c + s, cy, cz - s - c, lo, lv, a);
        vertex(cx - c - s, cy, cz - s + c, lo, hv, a);
        vertex(cx + c - s, cy, cz + s + c, hi, hv, a);
        vertex(cx + c + s, cy, cz + s - c, hi, lv, a);
    }

    /** Face-on animation cell. {@code frame} indexes its column and {@code row} picks the family. */
    public void sprite(
            final VfxAtlas atlas, final boolean glow, final int row, final int frame,
            final double cx, final double cy, final double cz, final double size, final double roll,
            final int color, final float alpha) {
        if (alpha <= 0.003f || size <= 0.001) {
            return;
        }
        use(atlas, glow);
        color(color);
        // Animation cells are 16 texels square, starting at v 128. Row 1, frame 3 reads from u 48,
        // v 144.
        billboardRegion(frame * 16f, 128f + row * 16f, 16f,
                cx, cy, cz, size, roll, alpha);
    }

    /** Flat animation cell, laid in the horizontal plane. */
    public void flatSprite(
            final VfxAtlas atlas, final boolean glow, final int row, final int frame,
            final double cx, final double cy, final double cz, final double radius, final double roll,
            final int color, final float alpha) {
        if (alpha <= 0.003f || radius <= 0.001) {
            return;
        }
        use(atlas, glow);
        color(color);
        flatRegion(frame * 16f, 128f + row * 16f, 16f,
                cx, cy, cz, radius, roll, alpha);
    }

    /** Flat full-cell decal, laid in the horizontal plane. */
    public void flatDecal(
            final VfxAtlas atlas, final boolean glow, final int module,
            final double cx, final double cy, final double cz, final double radius, final double roll,
            final int color, final float alpha) {
        if (alpha <= 0.003f || radius <= 0.001) {
            return;
        }
        use(atlas, glow);
        color(color);
        // Decal modules are 64-texel cells starting at u 128, two per row. Module 3 reads from u
        // 192, v 64.
        flatRegion(128f + 64f * (module % 2),
                64f * (module / 2), 64f, cx, cy, cz, radius, roll, alpha);
    }

    /** Face-on full-cell decal that faces the camera. */
    public void faceDecal(
            final VfxAtlas atlas, final boolean glow, final int module,
            final double cx, final double cy, final double cz, final double radius, final double roll,
            final int color, final float alpha) {
        if (alpha <= 0.003f || radius <= 0.001) {
            return;
        }
        use(atlas, glow);
        color(color);
        billboardRegion(128f + 64f * (module % 2),
                64f * (module / 2), 64f, cx, cy, cz, radius, roll, alpha);
    }

    // ----------------------------------------------------------------------------------------
    //  Conforming decals: shape-specific geometry pressed onto the terrain.
    // ----------------------------------------------------------------------------------------

    /**
     * Ground heights gathered once so several decals can then be laid across them without
     * sampling the level again.
     */
    public static final class Patch {
        public final Vec3 center;
        public final double radius;
        private final int n;
        /**
         * Row-major, with n + 1 samples per row. Index j * (n + 1) + i steps x with i and z with
         * j.
         */
        private final double[] heights;

        private Patch(final Vec3 center, final double radius, final int n, final double[] heights) {
            this.center = center;
            this.radius = radius;
            this.n = n;
            this.heights = heights;
        }
    }

    /** Samples the terrain under a square of {@code radius} centred on {@code center}. */
    public static Patch patch(final ClientLevel level, final Vec3 center, final double radius) {
        // About 1.2 cells per block of radius, held between 4 and 24. A radius of 5 gives 6 cells
        // and 49 height samples.
        final int n = Mth.clamp((int) Math.ceil(radius * 1.2), 4, 24);
        final double[] heights = new double[(n + 1) * (n + 1)];
        for (int j = 0; j <= n; j++) {
            for (int i = 0; i <= n; i++) {
                final double x = center.x - radius + (2 * radius) * i / n;
                final double z = center.z - radius + (2 * radius) * j / n;
                // Every sample searches downward from the centre's height.
                heights[j * (n + 1) + i] = ground(level, x, z, center.y);
            }
        }
        return new Patch(center, radius, n, heights);
    }

    /**
     * Fits a module's own cell of the sheet to the terrain patch.
     *
     * <p>Each grid corner is rotated by {@code roll} and scaled by {@code disk} into the module's
     * square; cells whose four corners all lie beyond the same edge of that square are skipped.
     */
    public void decal(
            final VfxAtlas atlas, final boolean glow, final int module, final Patch patch,
            final double roll, final double disk, final double lift, final int color, final float alpha) {
        if (alpha <= 0.003f || disk <= 0.01) {
            return;
        }
        use(atlas, glow);
        color(color);

        final int n = patch.n;
        final int nv = n + 1;
        final float cellU = 128f + 64f * (module % 2);
        final float cellV = 64f * (module / 2);
        final double cos = Math.cos(roll);
        final double sin = Math.sin(roll);

        final float[] us = new float[nv * nv];
        final float[] vs = new float[nv * nv];
        final int[] out = new int[nv * nv];
        for (int j = 0; j <= n; j++) {
            for (int i = 0; i <= n; i++) {
                // Grid corners lie in [-1, 1] across the patch. A disk of 0.5 shrinks the module
                // to half the patch, and corners with |dx| or |dz| above 1 fall outside it.
                final double gx = -1 + 2.0 * i / n;
                final double gz = -1 + 2.0 * j / n;
                // Rotate the grid, then re-express it in the disk's own coordinates.
                final double dx = (gx * cos - gz * sin) / disk;
                final double dz = (gx * sin + gz * cos) / disk;
                // One bit per edge the corner lies beyond, for the all-outside test below.
                int bits = 0;
                if (dx > 1) bits |= 1;
                if (dx < -1) bits |= 2;
                if (dz > 1) bits |= 4;
                if (dz < -1) bits |= 8;
                out[j * nv + i] = bits;

                final int k = j * nv + i;
                // Outside corners clamp to half a texel inside the cell, so border cells stretch
                // the module's edge instead of reading a neighbouring cell.
                us[k] = cellU + (float) Mth.clamp((0.5 + dx * 0.5) * 64.0, 0.5, 63.5);
                vs[k] = cellV + (float) Mth.clamp((0.5 + dz * 0.5) * 64.0, 0.5, 63.5);
            }
        }

        final double cell = 2.0 * patch.radius / n;
        for (int j = 0; j < n; j++) {
            for (int i = 0; i < n; i++) {
                // a is the corner at (i, j), b steps in x, c steps in z, and d steps in both.
                final int a = j * nv + i;
                final int b = a + 1;
                final int c = a + nv;
                final int d = c + 1;
                // Cull only quads wholly past an edge; partial ones form the border.
                if ((out[a] & out[b] & out[c] & out[d]) != 0) {
                    continue;
                }
                // The geometry is always the axis-aligned patch grid. roll and disk only move the
                // texture across it.
                final double x = patch.center.x - patch.radius + cell * i;
                final double z = patch.center.z - patch.radius + cell * j;
                // The lift argument raises the decal, not the ribbon lift set through the chain.
                vertex(x, patch.heights[a] + lift, z, us[a], vs[a], alpha);
                vertex(x, patch.heights[c] + lift, z + cell, us[c], vs[c], alpha);
                vertex(x + cell, patch.heights[d] + lift, z + cell, us[d], vs[d], alpha);
                vertex(x + cell, patch.heights[b] + lift, z, us[b], vs[b], alpha);
            }
        }
    }
}
