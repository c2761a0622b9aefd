// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.Goal: one piece of mob AI that can
// start, tick and stop.
package net.minecraft.world.entity.ai.goal;

public abstract class Goal {
    public abstract boolean canUse();

    public boolean canContinueToUse() {
        return canUse();
    }

    public void start() {
    }

    public void stop() {
    }

    public void tick() {
    }
}
