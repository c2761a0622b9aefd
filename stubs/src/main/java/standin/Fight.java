// Stand-in for the game's loop (the integrated server and the client in one process): plays a boss
// scene on a flat world with one player. Each tick the server level ticks, the player hits back, the
// payload work queued for the client runs, the client ticks, and one frame is drawn (camera angles,
// the world's effects, the boss model's pose). It records what a test or the start's summary reads.
package standin;

import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

import com.gartavia.client.vfx.PoseRenderData;
import com.gartavia.client.vfx.ClientVfx;
import com.gartavia.network.VfxPacket;
import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.core.component.DataComponents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.BlocksAttacks;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;

import standin.scene.BossScene;

public final class Fight {
    public static final List<String> BOSSES = List.of("naga", "lich", "minoshroom", "hydra", "knight_phantom",
            "ur_ghast", "alpha_yeti", "snow_queen");
    private static final float PARTIAL_TICK = 0.5F;

    /** Distance of the boss from the player, the player's damage per second, creative mode, a raised shield. */
    public record Options(double distance, double playerDps, boolean creative, boolean shield) {
        public Options(double distance, double playerDps, boolean creative) {
            this(distance, playerDps, creative, false);
        }
    }

    public final ServerLevel level = new ServerLevel();
    public final ServerPlayer player;
    public final List<? extends LivingEntity> bosses;
    /** VfxPacket type -> payloads delivered to the client. */
    public final Map<Integer, Integer> payloads = new TreeMap<>();
    /** Render type name -> vertices drawn. */
    public final Map<String, Integer> vertices = new TreeMap<>();
    /** Pose ("mino_pose 3", "charging") -> frames the model was drawn in it. */
    public final Map<String, Integer> poses = new TreeMap<>();
    /** Every effect the player had at the end of some tick. */
    public final Set<String> playerEffects = new TreeSet<>();
    /** Yaw, pitch and roll change of the last frame, and the largest of any frame. */
    public final float[] shake = new float[3];
    public float maxShake;
    public String lastPose = "none";
    public int ticks;
    /** Times the player died and was respawned. */
    public int deaths;
    /** The player's hits on the boss that landed, and those hurtServer refused. */
    public int hits;
    public int refusedHits;
    /** With --shield: the shield held in the off hand, and the times it was knocked down. */
    public final ItemStack shield;
    public int shieldKnockDowns;
    private boolean shieldRaised;

    private final Options options;
    private final BossScene scene;
    private final HumanoidModel<?> model;

    /** A scene by name ("naga"), or null for the world and the player alone. */
    public static Fight start(String boss, Options options) {
        // Each fight draws the same random numbers whatever ran before it in this JVM.
        RandomSource.SEEDS.set(42L);
        return new Fight(boss == null ? null : scene(boss), options);
    }

    public static Fight play(String boss, int ticks, Options options) {
        Fight fight = start(boss, options);
        fight.tick(ticks);
        return fight;
    }

    public static BossScene scene(String boss) {
        String name = "standin.scene." + camel(boss) + "Scene";
        try {
            return (BossScene) Class.forName(name).getConstructor().newInstance();
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("No scene for '" + boss + "': " + name + " is not in the build"
                    + (BOSSES.contains(boss) ? " yet" : "; bosses are " + BOSSES));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot create " + name, e);
        }
    }

    private static String camel(String boss) {
        StringBuilder out = new StringBuilder();
        for (String word : boss.toLowerCase(Locale.ROOT).split("_")) {
            if (!word.isEmpty()) {
                out.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
            }
        }
        return out.toString();
    }

    private Fight(BossScene scene, Options options) {
        if (Loader.mod() == null) {
            throw new IllegalStateException("Loader.boot first");
        }
        this.scene = scene;
        this.options = options;
        // Leaving the previous world: the client drops its effects, as it does with no level.
        Minecraft mc = Minecraft.getInstance();
        mc.level = null;
        PacketDistributor.runClientWork();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        MultiBufferSource.BufferSource.DRAWN.clear();
        PacketDistributor.setDeliveryListener(payload -> {
            if (payload instanceof VfxPacket packet) {
                payloads.merge(packet.type, 1, Integer::sum);
            }
        });

        player = new ServerPlayer(level);
        // Facing +x, where the boss stands.
        player.snapTo(0.5, Level.FLOOR_Y, 0.5, -90, 0);
        player.setCreative(options.creative());
        shield = options.shield() ? new ItemStack("shield", 336) : null;
        if (shield != null) {
            shield.set(DataComponents.BLOCKS_ATTACKS, new BlocksAttacks());
            player.setItemInHand(InteractionHand.OFF_HAND, shield);
            player.startUsingItem(InteractionHand.OFF_HAND);
            shieldRaised = true;
        }
        level.addFreshEntity(player);
        mc.level = new ClientLevel(level);
        mc.player = player;
        mc.paused = false;
        mc.getDeltaTracker().partialTick = PARTIAL_TICK;
        bosses = scene == null ? List.of() : scene.spawn(level, player, new Vec3(0.5 + options.distance(), Level.FLOOR_Y, 0.5));
        model = scene == null ? null : scene.model();
    }

    public void tick(int count) {
        for (int i = 0; i < count; i++) {
            tick();
        }
    }

    private void tick() {
        if (shield != null) {
            guard();
        }
        level.tick();
        ticks++;
        if (player.isDeadOrDying()) {
            // Respawn, as the player would, before the body is removed: whole again, at the spawn point.
            deaths++;
            player.setHealth(player.getMaxHealth());
            player.deathTime = 0;
            for (MobEffectInstance effect : List.copyOf(player.getActiveEffects())) {
                player.removeEffect(effect.getEffect());
            }
            player.setRemainingFireTicks(0);
            player.setTicksFrozen(0);
            player.snapTo(0.5, Level.FLOOR_Y, 0.5, -90, 0);
        }
        if (options.playerDps() > 0 && ticks % 20 == 0) {
            bosses.stream().filter(LivingEntity::isAlive).findFirst().ifPresent(boss -> {
                if (boss.hurtServer(level, level.damageSources().playerAttack(player), (float) options.playerDps())) {
                    hits++;
                } else {
                    refusedHits++;
                }
            });
        }
        for (MobEffectInstance effect : player.getActiveEffects()) {
            playerEffects.add(effect.getEffect().value().toString());
        }
        if (player.getTicksFrozen() > 0) playerEffects.add("frozen");
        PacketDistributor.runClientWork();
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        frame();
    }

    /** The shield player turns to the nearest living boss and raises the shield again once a knock-down ends. */
    private void guard() {
        bosses.stream().filter(LivingEntity::isAlive).min(Comparator.comparingDouble(player::distanceToSqr)).ifPresent(boss ->
                player.setYRot((float) Math.toDegrees(Math.atan2(boss.getZ() - player.getZ(), boss.getX() - player.getX())) - 90.0F));
        if (player.getUseItem().isEmpty()) {
            if (shieldRaised && !shield.isEmpty()) {
                shieldKnockDowns++;
            }
            player.startUsingItem(InteractionHand.OFF_HAND);
        }
        shieldRaised = !player.getUseItem().isEmpty();
    }

    private void frame() {
        Camera camera = Minecraft.getInstance().gameRenderer.getMainCamera();
        camera.setup(player.getEyePosition(), player.getYRot(), player.getXRot());
        ViewportEvent.ComputeCameraAngles angles = NeoForge.EVENT_BUS.post(
                new ViewportEvent.ComputeCameraAngles(camera, PARTIAL_TICK, camera.getYRot(), camera.getXRot(), 0));
        shake[0] = angles.getYaw() - camera.getYRot();
        shake[1] = angles.getPitch() - camera.getXRot();
        shake[2] = angles.getRoll();
        maxShake = Math.max(maxShake, Math.max(Math.abs(shake[0]), Math.max(Math.abs(shake[1]), Math.abs(shake[2]))));

        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent.AfterTranslucentBlocks(new PoseStack()));
        for (MultiBufferSource.Draw draw : MultiBufferSource.BufferSource.DRAWN) {
            vertices.merge(draw.type().toString(), draw.vertices(), Integer::sum);
        }
        MultiBufferSource.BufferSource.DRAWN.clear();

        if (model != null) {
            for (LivingEntity boss : bosses) {
                if (!boss.isRemoved()) {
                    pose(boss);
                }
            }
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void pose(LivingEntity boss) {
        EntityRenderState state = scene.renderState(boss, PARTIAL_TICK);
        Loader.renderStateModifiers().apply(boss, state);
        ((HumanoidModel) model).setupAnim(state);
        String pose = poseName(state);
        if (pose != null) {
            poses.merge(pose, 1, Integer::sum);
            lastPose = String.format(Locale.ROOT, "%s of %s %d at tick %d: head %s body %s rightArm %s leftArm %s", pose, boss.getType().name(), boss.getId(), ticks,
                    angles(model.head), angles(model.body), angles(model.rightArm), angles(model.leftArm));
        }
    }

    private static String poseName(EntityRenderState state) {
        if (state.getRenderData(PoseRenderData.KNIGHT) != null) {
            return "knight_pose " + state.getRenderData(PoseRenderData.KNIGHT).kind;
        } else if (state.getRenderData(PoseRenderData.MINO) != null) {
            return "mino_pose " + state.getRenderData(PoseRenderData.MINO).kind;
        } else if (state.getRenderData(PoseRenderData.YETI) != null) {
            return "yeti_pose " + state.getRenderData(PoseRenderData.YETI).kind;
        } else if (state.getRenderData(PoseRenderData.QUEEN) != null) {
            return "queen_pose " + state.getRenderData(PoseRenderData.QUEEN).kind;
        }
        return Boolean.TRUE.equals(state.getRenderData(PoseRenderData.CHARGING)) ? "charging" : null;
    }

    private static String angles(ModelPart part) {
        return String.format(Locale.ROOT, "(%.2f, %.2f, %.2f)", part.xRot, part.yRot, part.zRot);
    }

    /** What the start prints at the end. */
    public String summary() {
        StringBuilder out = new StringBuilder();
        out.append(String.format(Locale.ROOT, "player: %.1f/%.1f health%s, %d deaths, effects now %s, during the fight %s%n",
                player.getHealth(), player.getMaxHealth(), player.isCreative() ? " (creative)" : "", deaths,
                player.getActiveEffects(), playerEffects));
        for (LivingEntity boss : bosses) {
            out.append(String.format(Locale.ROOT, "boss %s: %.1f/%.1f health%s%n", boss.getType().name(),
                    boss.getHealth(), boss.getMaxHealth(), boss.isAlive() ? "" : " (dead)"));
        }
        if (shield != null) {
            out.append(shield.isEmpty() ? "shield: broken" : "shield: " + (shield.getMaxDamage() - shield.getDamageValue())
                    + "/" + shield.getMaxDamage() + " durability left").append(", knocked down ").append(shieldKnockDowns).append(" times\n");
        }
        out.append("player hits: ").append(hits).append(" landed, ").append(refusedHits).append(" refused\n");
        out.append("payloads by type: ").append(payloads).append('\n');
        out.append("client: ").append(ClientVfx.effects().size()).append(" live effects; vertices by render type: ")
                .append(vertices).append('\n');
        out.append(String.format(Locale.ROOT, "largest camera shake: %.2f degrees%n", maxShake));
        out.append("poses: ").append(poses).append("; last pose: ").append(lastPose);
        return out.toString();
    }
}
