// Stand-in for Minecraft's net.minecraft.world.entity.ai.goal.GoalSelector: runs a mob's goals in
// priority order (all usable goals run; there are no control flags).
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class GoalSelector {
    private record Entry(int priority, Goal goal, boolean[] running) {
    }

    private final List<Entry> goals = new ArrayList<>();

    public void addGoal(int priority, Goal goal) {
        goals.add(new Entry(priority, goal, new boolean[1]));
        goals.sort(Comparator.comparingInt(Entry::priority));
    }

    /** Stops goals that can no longer continue, starts those that can, and ticks the running ones. */
    public void tick() {
        for (Entry entry : goals) {
            boolean running = entry.running()[0];
            if (running && !entry.goal().canContinueToUse()) {
                entry.goal().stop();
                entry.running()[0] = false;
            } else if (!running && entry.goal().canUse()) {
                entry.goal().start();
                entry.running()[0] = true;
            }
            if (entry.running()[0]) entry.goal().tick();
        }
    }
}
