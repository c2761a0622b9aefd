// Stand-in for NeoForge's net.neoforged.neoforge.client.renderstate.RegisterRenderStateModifiersEvent:
// a client mod-bus event collecting functions that add data to an entity's render state after the
// renderer fills it. The loader runs them with apply.
package net.neoforged.neoforge.client.renderstate;

import com.google.common.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.world.entity.Entity;
import net.neoforged.bus.api.Event;

public class RegisterRenderStateModifiersEvent extends Event {
    private final List<BiConsumer<Entity, EntityRenderState>> modifiers = new ArrayList<>();

    /**
     * The stand-in world has no renderer classes to match the type against, so every modifier runs
     * for every rendered entity; modifiers pick their entities themselves.
     */
    @SuppressWarnings("unchecked")
    public <E extends Entity, S extends EntityRenderState> void registerEntityModifier(
            TypeToken<? extends EntityRenderer<? extends E, ? extends S>> renderer, BiConsumer<E, S> modifier) {
        modifiers.add((BiConsumer<Entity, EntityRenderState>) (BiConsumer<?, ?>) modifier);
    }

    /** Runs every registered modifier on an entity's freshly filled render state. */
    public void apply(Entity entity, EntityRenderState state) {
        for (BiConsumer<Entity, EntityRenderState> modifier : modifiers) {
            modifier.accept(entity, state);
        }
    }
}
