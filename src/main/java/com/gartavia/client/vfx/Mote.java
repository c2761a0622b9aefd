/*
 * Simulates and draws one sprite particle. Setters configure it, tick moves it each client tick
 * with gravity, drag, optional ground collision and periodic world-light sampling, and render
 * draws it at a position interpolated between the last two ticks, fading and optionally growing or
 * cycling frames over its life. ClientVfx calls tick until it returns false and render each frame.
 */
package com.gartavia.client.vfx;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.LightLayer;

// Sprite particle for the canvas, setters chain so a mote can be built in one expression
public final class Mote {
    private final VfxAtlas atlas;

    private final int row;

    private final boolean glow;

    private double x;
    private double y;
    private double z;

    /**
     * Position at the previous tick, blended with the current one by the partial tick.
     */
    private double px;
    private double py;
    private double pz;

    private double vx;
    private double vy;
    private double vz;

    private double gravity;
    private double drag = 0.96;

    private double size = 0.25;
    private double grow;

    private double roll;
    private double spin;

    private int color = 0xFFFFFF;
    private int life = 20;
    private int age;

    private int frame;
    private boolean animate;
    private boolean collide;
    private boolean resting;

    private float alpha = 1F;
    private float light = 1F;

    public Mote(VfxAtlas atlas, int row, boolean glow) {
        this.atlas = atlas;
        this.row = row;
        this.glow = glow;
    }

    /**
     * Also sets the previous position, so the first frame doesn't interpolate from the origin.
     */
    public Mote at(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.px = x;
        this.py = y;
        this.pz = z;
        return this;
    }

    public Mote vel(double vx, double vy, double vz) {
        this.vx = vx;
        this.vy = vy;
        this.vz = vz;
        return this;
    }

    public Mote gravity(double gravity) {
        this.gravity = gravity;
        return this;
    }

    public Mote drag(double drag) {
        this.drag = drag;
        return this;
    }

    public Mote size(double size) {
        this.size = size;
        return this;
    }

    public Mote grow(double grow) {
        this.grow = grow;
        return this;
    }

    public Mote spin(double roll, double spin) {
        this.roll = roll;
        this.spin = spin;
        return this;
    }

    public Mote color(int color) {
        this.color = color;
        return this;
    }

    /**
     * At least 1, since render divides age by life.
     */
    public Mote life(int life) {
        this.life = Math.max(1, life);
        return this;
    }

    public Mote frame(int frame) {
        // Clamped to the four frames 0 to 3 of an atlas row.
        this.frame = Mth.clamp(frame, 0, 3);
        return this;
    }

    public Mote animate() {
        this.animate = true;
        return this;
    }

    public Mote collide() {
        this.collide = true;
        return this;
    }

    public Mote alpha(float alpha) {
        this.alpha = alpha;
        return this;
    }

    public boolean tick(ClientLevel level) {
        px = x;
        py = y;
        pz = z;
        age++;

        // Non-glowing motes resample light on their first tick and every fifth; the brighter of
        // block and sky light (0 to 15) maps to 0.3 to 1, so full light gives 1 and total darkness
        // 0.3.
        if (!glow && (age == 1 || age % 5 == 0)) {
            BlockPos pos = BlockPos.containing(x, y, z);
            int block = level.getBrightness(LightLayer.BLOCK, pos);
            int sky = level.getBrightness(LightLayer.SKY, pos) - level.getSkyDarken();
            light = 0.3F + 0.7F * Math.max(block, sky) / 15F;
        }

        // A resting mote no longer moves but still ages out.
        if (resting) {
            return age < life;
        }

        vy -= gravity;
        vx *= drag;
        vy *= drag;
        vz *= drag;
        double nx = x + vx;
        double ny = y + vy;
        double nz = z + vz;

        // Only falling motes test collision, at the block under the sprite's bottom; on a hit the
        // mote stays at its last position and rests for good.
        if (collide && vy < 0) {
            BlockPos pos = BlockPos.containing(nx, ny - size * 0.5, nz);

            if (!level.getBlockState(pos).getCollisionShape(level, pos).isEmpty()) {
                resting = true;
                return age < life;
            }
        }

        x = nx;
        y = ny;
        z = nz;
        roll += spin;

        // Alive while age is below life, so life 20 removes the mote on the tick its age reaches
        // 20.
        return age < life;
    }

    public void render(VfxCanvas c) {
        float t = (age + c.partial) / life;
        // Opacity stays full until about 71% of life, then falls linearly to 0; at t 0.857 it is
        // 0.5.
        float a = Mth.clamp((1F - t) * 3.5F, 0F, 1F) * alpha;
        int shown = frame;

        if (animate) {
            // With animate on, the shown frame advances every quarter of life.
            shown = Mth.clamp((int) (t * 4F), 0, 3);
        }

        int tint = color;

        if (!glow && light < 0.999F) {
            // Non-glowing motes are darkened by the world light at their position
            int r = (int) ((tint >> 16 & 255) * light);
            int g = (int) ((tint >> 8 & 255) * light);
            int b = (int) ((tint & 255) * light);
            tint = r << 16 | g << 8 | b;
        }

        // Size changes linearly with grow over life, floored at 5%; grow -1 shrinks toward that
        // floor.
        double s = size * Math.max(0.05, 1D + grow * t);
        double rx = Mth.lerp(c.partial, px, x);
        double ry = Mth.lerp(c.partial, py, y);
        double rz = Mth.lerp(c.partial, pz, z);
        // Roll is carried forward by the partial tick so spinning looks smooth between ticks; a
        // resting mote no longer spins.
        c.sprite(atlas, glow, row, shown, rx, ry, rz, s, roll + (resting ? 0 : spin) * c.partial, tint, a);
    }
}
