// Stand-in for Minecraft's net.minecraft.world.level.block.state.BlockState: a block that is either
// air or a solid full cube.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState {
    private final String name;
    private final boolean solid;

    public BlockState(String name, boolean solid) {
        this.name = name;
        this.solid = solid;
    }

    public boolean isAir() {
        return !solid;
    }

    public VoxelShape getCollisionShape(Level level, BlockPos pos) {
        return solid ? VoxelShape.BLOCK : VoxelShape.EMPTY;
    }

    @Override
    public String toString() {
        return name;
    }
}
