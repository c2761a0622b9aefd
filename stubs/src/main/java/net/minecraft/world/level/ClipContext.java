// Stand-in for Minecraft's net.minecraft.world.level.ClipContext: the segment and modes of a block ray cast.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public class ClipContext {
    /** Which block shapes stop the ray; in the flat world every mode sees the same stone. */
    public enum Block { COLLIDER }

    /** Whether fluids stop the ray; the flat world has none. */
    public enum Fluid { NONE }

    private final Vec3 from;
    private final Vec3 to;

    public ClipContext(Vec3 from, Vec3 to, Block block, Fluid fluid, Entity entity) {
        this.from = from;
        this.to = to;
    }

    public Vec3 getFrom() { return from; }
    public Vec3 getTo() { return to; }
}
