// Stand-in for the boss mod's twilightforest.client.state.entity.SnowQueenRenderState: the frame data
// its model reads (age and the render-data map of EntityRenderState).
package twilightforest.client.state.entity;

import net.minecraft.client.renderer.entity.state.EntityRenderState;

public class SnowQueenRenderState extends EntityRenderState {
}
