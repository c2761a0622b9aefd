// Stand-in for the boss mod's twilightforest.client.state.entity.MinoshroomRenderState: the frame
// data its model reads, with the melee swing progress.
package twilightforest.client.state.entity;

import net.minecraft.client.renderer.entity.state.EntityRenderState;

public class MinoshroomRenderState extends EntityRenderState {
    /** Melee swing progress, 0 at rest, rising towards 1 through a swing. */
    public float attackTime;
}
