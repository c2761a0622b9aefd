/*
 * Receives effect packets on the client and turns them into pose records, camera shakes, effects
 * and motes, then ages and draws them. handle routes each packet by its hundred-range type to a
 * boss pose cache and, if effects are enabled, to the matching boss handler, which adds effects
 * and motes through add and spawn. onClientTick ages every list, onRenderLevel draws effects then
 * motes on one shared canvas, and onCameraAngles turns live shakes into view wobble.
 */
package com.gartavia.client.vfx;

import com.mojang.blaze3d.vertex.PoseStack;
import com.gartavia.GartaVia;
import com.gartavia.config.ClientConfig;
import com.gartavia.network.VfxPacket;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;

import org.joml.Vector3f;

public final class ClientVfx {
    private static final List<VfxEffect> EFFECTS = new ArrayList<>();
    /**
     * Holds effects added while EFFECTS is mid-tick, since adding to an ArrayList during its
     * removeIf throws ConcurrentModificationException.
     */
    private static final List<VfxEffect> PENDING = new ArrayList<>();
    private static final List<Mote> MOTES = new ArrayList<>();

    // {x, y, z, strength, radius, total ticks, age}
    private static final List<float[]> SHAKES = new ArrayList<>();

    /**
     * Created on the first frame that has something to draw and reused afterwards.
     */
    private static VfxCanvas canvas;
    private static boolean ticking;

    private ClientVfx() {
    }

    /**
     * Reads three doubles stored under the key plus "x", "y" and "z", so key "c" reads "cx", "cy"
     * and "cz"; a missing entry becomes 0.
     */
    public static Vec3 vec(CompoundTag tag, String key) {
        return new Vec3(tag.getDoubleOr(key + "x", 0D), tag.getDoubleOr(key + "y", 0D), tag.getDoubleOr(key + "z", 0D));
    }

    public static void handle(int type, CompoundTag d) {
        ClientLevel level = Minecraft.getInstance().level;

        if (level == null) {
            return;
        }

        // Camera shake packet
        if (type == VfxPacket.SHAKE) {
            // The shake is queued and returns before the enabled check, so it reaches no pose
            // cache or effect handler and is kept even when effects are off.
            Vec3 c = vec(d, "c");
            SHAKES.add(new float[] {
                (float) c.x,
                (float) c.y,
                (float) c.z,
                d.getFloatOr("s", 0F),
                d.getFloatOr("r", 0F),
                d.getIntOr("d", 0),
                0F
            });

            return;
        }

        // Poses are recorded before the enabled check, so boss animations still play with effects
        // turned off.
        if (type >= 300 && type < 400) {
            MinoPose.record(level, type, d);
        }

        if (type >= 500 && type < 600) {
            KnightPose.record(level, type, d);
        }

        if (type >= 700 && type < 800) {
            YetiPose.record(level, type, d);
        }

        if (type >= 800 && type < 900) {
            QueenPose.record(level, type, d);
        }

        if (!ClientConfig.ENABLED.get()) {
            return;
        }

        // Ranges are tested from the top down, so each branch needs only its lower bound; any type
        // of 800 or more goes to the queen handler and anything below 100 is only logged.
        if (type >= 800) {
            QueenVfx.handle(level, type, d);
        } else if (type >= 700) {
            YetiVfx.handle(level, type, d);
        } else if (type >= 600) {
            UrGhastVfx.handle(level, type, d);
        } else if (type >= 500) {
            KnightVfx.handle(level, type, d);
        } else if (type >= 400) {
            HydraVfx.handle(level, type, d);
        } else if (type >= 300) {
            MinoVfx.handle(level, type, d);
        } else if (type >= 200) {
            LichVfx.handle(level, type, d);
        } else if (type >= 100) {
            NagaVfx.handle(level, type, d);
        } else {
            GartaVia.debug("Client vfx ignored unknown packet type {}", type);
        }
    }

    /**
     * Effects added during the tick pass wait in PENDING and first tick on the next client tick.
     */
    public static void add(VfxEffect effect) {
        if (ticking) {
            PENDING.add(effect);
        } else {
            EFFECTS.add(effect);
        }
    }

    public static List<VfxEffect> effects() {
        List<VfxEffect> all = new ArrayList<>(EFFECTS);
        all.addAll(PENDING);
        return all;
    }

    /**
     * Scales a base count by the quality setting and rounds, never below 1: base 10 at scale 0.5
     * gives 5, and base 1 at scale 0.25 rounds to 0 and is raised to 1.
     */
    public static int count(int base) {
        return Math.max(1, Math.round(base * ClientConfig.QUALITY.get().scale));
    }

    public static void spawn(Mote mote) {
        if (!ClientConfig.ENABLED.get()) {
            return;
        }

        if (MOTES.size() >= ClientConfig.MAX_SHARDS.get()) {
            return;
        }

        MOTES.add(mote);
    }

    @SubscribeEvent
    public static void onClientTick(ClientTickEvent.Post event) {
        Minecraft mc = Minecraft.getInstance();
        ClientLevel level = mc.level;

        // With no level loaded every list is emptied, so nothing survives into the next world.
        if (level == null) {
            EFFECTS.clear();
            PENDING.clear();
            MOTES.clear();
            SHAKES.clear();
            return;
        }

        if (mc.isPaused()) {
            return;
        }

        ticking = true;
        EFFECTS.removeIf(effect -> !effect.tick(level));
        ticking = false;

        if (!PENDING.isEmpty()) {
            EFFECTS.addAll(PENDING);
            PENDING.clear();
        }

        MOTES.removeIf(mote -> !mote.tick(level));
        // Age is incremented before the compare, so a 10-tick shake is removed on its tenth tick
        // and one with 0 ticks after its first.
        SHAKES.removeIf(shake -> ++shake[6] >= shake[5]);
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent.AfterTranslucentBlocks event) {
        if (!ClientConfig.ENABLED.get()) {
            return;
        }

        if (EFFECTS.isEmpty() && MOTES.isEmpty()) {
            return;
        }

        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) {
            return;
        }

        if (canvas == null) {
            canvas = new VfxCanvas();
        }

        Camera camera = Minecraft.getInstance().gameRenderer.getMainCamera();
        Vec3 cameraPos = camera.position();
        PoseStack pose = event.getPoseStack();
        pose.pushPose();
        // Shifting by minus the camera position lets effects hand world coordinates to the canvas;
        // the push and pop keep the shift out of later rendering.
        pose.translate(-cameraPos.x, -cameraPos.y, -cameraPos.z);
        canvas.begin(level, pose.last().pose(), cameraPos, new Vector3f(camera.leftVector()), new Vector3f(camera.upVector()), Minecraft.getInstance().getDeltaTracker().getGameTimeDeltaPartialTick(false));

        for (VfxEffect effect : EFFECTS) {
            effect.render(canvas);
        }

        for (Mote mote : MOTES) {
            mote.render(canvas);
        }

        canvas.finish();
        pose.popPose();
    }

    @SubscribeEvent
    public static void onCameraAngles(ViewportEvent.ComputeCameraAngles event) {
        if (SHAKES.isEmpty() || !ClientConfig.SCREEN_SHAKE.get()) {
            return;
        }

        Vec3 cam = event.getCamera().position();
        double strength = 0;

        for (float[] shake : SHAKES) {
            double dx = cam.x - shake[0];
            double dy = cam.y - shake[1];
            double dz = cam.z - shake[2];
            double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
            // Only the strongest shake counts, not a sum; each fades linearly to zero at its
            // radius and at its end. Strength 2, radius 16, camera 8 blocks away and age 5 of 10
            // give 2 × 0.5 × 0.5 = 0.5.
            double falloff = Math.max(0, 1 - distance / shake[4]);
            double fade = 1 - shake[6] / Math.max(1, shake[5]);
            strength = Math.max(strength, shake[3] * falloff * fade);
        }

        if (strength <= 0) {
            return;
        }

        // Scaled by the configured strength and 2.2, the value drives sine and cosine waves of
        // different speeds on yaw, pitch and a half-strength roll, so the three axes move out of
        // step.
        strength *= ClientConfig.SHAKE_STRENGTH.get() * 2.2;
        double time = (Minecraft.getInstance().level.getGameTime() + event.getPartialTick()) * 1.7;
        event.setYaw((float) (event.getYaw() + Math.sin(time * 3.1) * strength));
        event.setPitch((float) (event.getPitch() + Math.cos(time * 2.7) * strength));
        event.setRoll((float) (event.getRoll() + Math.sin(time * 4.3) * strength * 0.5));
    }
}
