// Stand-in loader's scene plug (no game code): one boss fight for the start command. Each boss has
// its class standin.scene.<Camel>Scene (naga -> NagaScene, knight_phantom -> KnightPhantomScene).
package standin.scene;

import java.util.List;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

public interface BossScene {
    /**
     * Spawns the boss (the Knight Phantom: its squad) at {@code at}, on the floor {@code --distance} blocks
     * from the player, adds it to the level with the player as its target, and returns the bosses, the
     * main one first.
     */
    List<? extends LivingEntity> spawn(ServerLevel level, ServerPlayer player, Vec3 at);

    /** Posed bosses only: the model posed each frame, made once. */
    default HumanoidModel<?> model() {
        return null;
    }

    /**
     * Posed bosses only: a render state of the model's type filled from the boss for this frame, as its
     * renderer would (ageInTicks = tickCount + partialTick, ...). The loader then runs the registered
     * render-state modifiers on it and the model's setupAnim.
     */
    default EntityRenderState renderState(LivingEntity boss, float partialTick) {
        return null;
    }
}
