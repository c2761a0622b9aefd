// Stand-in for Minecraft's net.minecraft.client.renderer.entity.EntityRenderer: only named as the
// renderer type a render-state modifier is registered for.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity, S extends EntityRenderState> {
}
