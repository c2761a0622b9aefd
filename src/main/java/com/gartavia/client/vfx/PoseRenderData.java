/*
 * Copies each boss's pose into the entity render state so model code can read it while drawing.
 * register adds one modifier for all entity renderers that checks the entity's class and stores
 * the matching cache entry under its key; calling the caches' get here also expires old poses.
 */
package com.gartavia.client.vfx;

import com.google.common.reflect.TypeToken;
import com.gartavia.GartaVia;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.util.context.ContextKey;
import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.client.renderstate.RegisterRenderStateModifiersEvent;

import twilightforest.entity.boss.AlphaYeti;
import twilightforest.entity.boss.KnightPhantom;
import twilightforest.entity.boss.Minoshroom;
import twilightforest.entity.boss.SnowQueen;

public final class PoseRenderData {
    /**
     * Keys are namespaced by the mod id; a null value is stored when no pose is active.
     */
    public static final ContextKey<KnightPose.State> KNIGHT = new ContextKey<>(Identifier.fromNamespaceAndPath(GartaVia.MODID, "knight_pose"));
    public static final ContextKey<MinoPose.State> MINO = new ContextKey<>(Identifier.fromNamespaceAndPath(GartaVia.MODID, "mino_pose"));
    public static final ContextKey<YetiPose.State> YETI = new ContextKey<>(Identifier.fromNamespaceAndPath(GartaVia.MODID, "yeti_pose"));
    public static final ContextKey<QueenPose.State> QUEEN = new ContextKey<>(Identifier.fromNamespaceAndPath(GartaVia.MODID, "queen_pose"));
    public static final ContextKey<Boolean> CHARGING = new ContextKey<>(Identifier.fromNamespaceAndPath(GartaVia.MODID, "charging"));

    private PoseRenderData() {
    }

    public static void register(RegisterRenderStateModifiersEvent event) {
        // The type token covers every entity renderer, so the modifier runs for all entities and
        // the instanceof chain picks out the four bosses.
        event.registerEntityModifier(new TypeToken<EntityRenderer<Entity, EntityRenderState>>() {
        }, (entity, state) -> {
            if (entity instanceof KnightPhantom) {
                state.setRenderData(KNIGHT, KnightPose.get(entity, state.ageInTicks));
            } else if (entity instanceof Minoshroom mino) {
                state.setRenderData(MINO, MinoPose.get(entity, state.ageInTicks));
                // The charging flag is stored only for the minoshroom.
                state.setRenderData(CHARGING, mino.isCharging());
            } else if (entity instanceof AlphaYeti) {
                state.setRenderData(YETI, YetiPose.get(entity, state.ageInTicks));
            } else if (entity instanceof SnowQueen) {
                state.setRenderData(QUEEN, QueenPose.get(entity, state.ageInTicks));
            }
        });
    }
}
