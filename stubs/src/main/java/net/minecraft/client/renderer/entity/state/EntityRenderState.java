// Stand-in for Minecraft's net.minecraft.client.renderer.entity.state.EntityRenderState: what a
// model reads about an entity for one frame, plus extra data stored under context keys.
package net.minecraft.client.renderer.entity.state;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.util.context.ContextKey;

public class EntityRenderState {
    /** The entity's tick count plus the partial tick. */
    public float ageInTicks;
    private final Map<ContextKey<?>, Object> renderData = new HashMap<>();

    /** Null removes the data. */
    public <T> void setRenderData(ContextKey<T> key, @Nullable T data) {
        if (data == null) {
            renderData.remove(key);
        } else {
            renderData.put(key, data);
        }
    }

    @Nullable
    @SuppressWarnings("unchecked")
    public <T> T getRenderData(ContextKey<T> key) {
        return (T) renderData.get(key);
    }
}
