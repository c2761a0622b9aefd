// Stand-in for Minecraft's net.minecraft.server.level.ServerLevel: the server's world, which
// ticks its entities.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class ServerLevel extends Level {
    public ServerLevel() {
        super(false, null);
    }

    /** Advances the clock and ticks every entity that is still in the world. */
    public void tick() {
        advanceTime();
        for (Entity entity : getAllEntities()) {
            if (!entity.isRemoved()) entity.tick();
        }
    }

    /** The world spawn: on the floor at the origin. */
    public GlobalPos getRespawnData() {
        return new GlobalPos(new BlockPos(0, FLOOR_Y, 0));
    }
}
