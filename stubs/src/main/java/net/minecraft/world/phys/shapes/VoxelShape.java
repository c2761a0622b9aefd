// Stand-in for Minecraft's net.minecraft.world.phys.shapes.VoxelShape: a block's collision box
// in block-local coordinates (empty or one box).
package net.minecraft.world.phys.shapes;

import net.minecraft.core.Direction;
import net.minecraft.world.phys.AABB;

public class VoxelShape {
    public static final VoxelShape EMPTY = new VoxelShape(null);
    public static final VoxelShape BLOCK = new VoxelShape(new AABB(0.0D, 0.0D, 0.0D, 1.0D, 1.0D, 1.0D));

    private final AABB box;

    private VoxelShape(AABB box) {
        this.box = box;
    }

    public boolean isEmpty() {
        return box == null;
    }

    public double max(Direction.Axis axis) {
        return box == null ? Double.NEGATIVE_INFINITY : axis.choose(box.maxX, box.maxY, box.maxZ);
    }
}
