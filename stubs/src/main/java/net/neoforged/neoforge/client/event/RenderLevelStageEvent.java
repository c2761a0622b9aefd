// Stand-in for NeoForge's net.neoforged.neoforge.client.event.RenderLevelStageEvent: posted on the
// game bus at stages of drawing the world, carrying the frame's pose stack.
package net.neoforged.neoforge.client.event;

import com.mojang.blaze3d.vertex.PoseStack;

import net.neoforged.bus.api.Event;

public abstract class RenderLevelStageEvent extends Event {
    private final PoseStack poseStack;

    protected RenderLevelStageEvent(PoseStack poseStack) {
        this.poseStack = poseStack;
    }

    public PoseStack getPoseStack() {
        return poseStack;
    }

    public static class AfterTranslucentBlocks extends RenderLevelStageEvent {
        public AfterTranslucentBlocks(PoseStack poseStack) {
            super(poseStack);
        }
    }
}
