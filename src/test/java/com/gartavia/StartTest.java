package com.gartavia;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import com.gartavia.network.BossNetwork;
import com.gartavia.network.VfxPacket;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterRenderPipelinesEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.client.renderstate.RegisterRenderStateModifiersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import org.junit.jupiter.api.Test;

import standin.Fight;
import standin.Loader;

/** The start: the loader (booted for the test session) has loaded the mod with its payload, listeners and configs. */
class StartTest {
    @Test
    void modLoadsWithItsPayloadListenersAndConfigFiles() throws Exception {
        assertTrue(PacketDistributor.isRegistered(VfxPacket.TYPE.id()));
        assertTrue(Loader.modBusEvents().containsAll(List.of(RegisterPayloadHandlersEvent.class,
                RegisterRenderStateModifiersEvent.class, RegisterRenderPipelinesEvent.class)));
        assertTrue(NeoForge.listenedEvents().containsAll(List.of(ClientTickEvent.Post.class,
                RenderLevelStageEvent.AfterTranslucentBlocks.class, ViewportEvent.ComputeCameraAngles.class)));
        try (Stream<Path> files = Files.list(Loader.configDir().resolve("gartavia"))) {
            assertEquals(10, files.filter(f -> f.toString().endsWith(".toml")).count());
        }
    }

    @Test
    void shakeNearThePlayerWobblesTheCameraUnlessScreenShakeIsOff() throws Exception {
        float[] shake = shakeOnce();
        assertTrue(shake[0] != 0 && shake[1] != 0 && shake[2] != 0);
        Path client = Loader.configDir().resolve("gartavia/client.toml");
        String toml = Files.readString(client);
        try {
            Files.writeString(client, toml.replace("screen_shake = true", "screen_shake = false"));
            Loader.reloadConfigs();
            assertArrayEquals(new float[3], shakeOnce());
        } finally {
            Files.writeString(client, toml);
            Loader.reloadConfigs();
        }
    }

    /** Sends a shake as BossBrain.shake builds it from a mob 3 blocks from the player; the next frame's angle change. */
    private static float[] shakeOnce() {
        Fight fight = Fight.start(null, new Fight.Options(0, 0, false));
        Monster mob = new Monster(new EntityType<>("sender", 1, 2), fight.level) { };
        mob.snapTo(3.5, Level.FLOOR_Y, 0.5, 0, 0);
        fight.level.addFreshEntity(mob);
        Vec3 center = mob.position();
        CompoundTag d = new CompoundTag();
        d.putDouble("cx", center.x);
        d.putDouble("cy", center.y);
        d.putDouble("cz", center.z);
        d.putFloat("s", 1.5F);
        d.putFloat("r", 16F);
        d.putInt("d", 20);
        BossNetwork.sendAround(mob, new VfxPacket(VfxPacket.SHAKE, d));
        fight.tick(1);
        assertEquals(1, fight.payloads.get(VfxPacket.SHAKE));
        return fight.shake.clone();
    }
}
