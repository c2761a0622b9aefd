// Stand-in for Minecraft's net.minecraft.world.level.Level: a flat world (stone below y 64, air
// above, plus any blocks a scene places) holding the entities, with a block ray cast (stopped by the floor
// and the placed blocks), light and game time; sounds and game events reach no one.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Level {
    /** The top of the solid floor: blocks below this y are stone. */
    public static final int FLOOR_Y = 64;
    private static final BlockState AIR = new BlockState("air", false);
    private static final BlockState STONE = new BlockState("stone", true);

    private final boolean clientSide;
    // A client level shares the entities and the clock of the server level it mirrors.
    private final Map<Integer, Entity> entities;
    private final long[] gameTime;
    private final Map<BlockPos, BlockState> placed;
    private final RandomSource random = RandomSource.create();
    private final DamageSources damageSources = new DamageSources();

    protected Level(boolean clientSide, @Nullable Level mirrored) {
        this.clientSide = clientSide;
        this.entities = mirrored == null ? new LinkedHashMap<>() : mirrored.entities;
        this.gameTime = mirrored == null ? new long[1] : mirrored.gameTime;
        this.placed = mirrored == null ? new HashMap<>() : mirrored.placed;
    }

    public boolean isClientSide() { return clientSide; }
    public RandomSource getRandom() { return random; }
    public DamageSources damageSources() { return damageSources; }
    public long getGameTime() { return gameTime[0]; }

    protected void advanceTime() {
        gameTime[0]++;
    }

    // ---------------------------------------------------------------- blocks

    public double floorHeight() {
        return FLOOR_Y;
    }

    public BlockState getBlockState(BlockPos pos) {
        BlockState state = placed.get(pos);
        return state != null ? state : pos.getY() < FLOOR_Y ? STONE : AIR;
    }

    /** Places a block above the floor (a scene's walls). */
    public void setBlock(BlockPos pos, BlockState state) {
        placed.put(new BlockPos(pos.getX(), pos.getY(), pos.getZ()), state);
    }

    /** True when the box overlaps a placed solid block. */
    public boolean hitsPlacedBlock(AABB box) {
        for (Map.Entry<BlockPos, BlockState> block : placed.entrySet()) {
            BlockPos p = block.getKey();
            if (!block.getValue().isAir()
                    && box.intersects(new AABB(p.getX(), p.getY(), p.getZ(), p.getX() + 1, p.getY() + 1, p.getZ() + 1))) {
                return true;
            }
        }
        return false;
    }

    /** Casts a ray from the context's start to its end; it stops at the floor or at the first placed solid block. */
    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        if (from.y < FLOOR_Y) return new BlockHitResult(from, HitResult.Type.BLOCK);
        double floor = to.y >= FLOOR_Y ? 2.0D : (from.y - FLOOR_Y) / (from.y - to.y);
        double nearest = floor;
        for (Map.Entry<BlockPos, BlockState> block : placed.entrySet()) {
            if (!block.getValue().isAir()) nearest = Math.min(nearest, entry(from, to, block.getKey()));
        }
        if (nearest > 1.0D) return new BlockHitResult(to, HitResult.Type.MISS);
        Vec3 hit = from.lerp(to, nearest);
        return new BlockHitResult(nearest == floor ? new Vec3(hit.x, FLOOR_Y, hit.z) : hit, HitResult.Type.BLOCK);
    }

    /** Where, as a fraction of the segment, the segment enters the block's cube; 2 when it misses it. */
    private static double entry(Vec3 from, Vec3 to, BlockPos pos) {
        double[] start = {from.x, from.y, from.z};
        double[] step = {to.x - from.x, to.y - from.y, to.z - from.z};
        double[] low = {pos.getX(), pos.getY(), pos.getZ()};
        double enter = 0.0D, exit = 1.0D;
        for (int i = 0; i < 3; i++) {
            if (step[i] == 0.0D) {
                if (start[i] < low[i] || start[i] > low[i] + 1.0D) return 2.0D;
                continue;
            }
            double a = (low[i] - start[i]) / step[i], b = (low[i] + 1.0D - start[i]) / step[i];
            enter = Math.max(enter, Math.min(a, b));
            exit = Math.min(exit, Math.max(a, b));
        }
        return enter <= exit ? enter : 2.0D;
    }

    /** True when the entity's box overlaps no solid block. */
    public boolean noCollision(Entity entity) {
        return entity.getBoundingBox().minY >= FLOOR_Y && !hitsPlacedBlock(entity.getBoundingBox());
    }

    // ---------------------------------------------------------------- light

    /** Sky light is 15 in the open air and 0 inside the floor; there are no block lights. */
    public int getBrightness(LightLayer layer, BlockPos pos) {
        return layer == LightLayer.SKY && pos.getY() >= FLOOR_Y ? 15 : 0;
    }

    /** How far the sky light is dimmed (0 at noon to 11 at midnight) over a 24000-tick day. */
    public int getSkyDarken() {
        double angle = (getGameTime() % 24000L) / 24000.0D * Mth.TWO_PI;
        return (int) ((1.0D - Mth.clamp(Math.cos(angle) * 2.0D + 0.5D, 0.0D, 1.0D)) * 11.0D);
    }

    // ---------------------------------------------------------------- entities

    @Nullable
    public Entity getEntity(int id) {
        return entities.get(id);
    }

    public boolean addFreshEntity(Entity entity) {
        entities.put(entity.getId(), entity);
        return true;
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity.getId());
    }

    /** A snapshot of all entities, in the order they were added. */
    public List<Entity> getAllEntities() {
        return new ArrayList<>(entities.values());
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, entity -> true);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : entities.values()) {
            if (type.isInstance(entity) && !entity.isRemoved() && entity.getBoundingBox().intersects(box)) {
                T cast = type.cast(entity);
                if (filter.test(cast)) found.add(cast);
            }
        }
        return found;
    }

    // ---------------------------------------------------------------- sounds and events

    public void playSound(@Nullable Player except, double x, double y, double z, SoundEvent sound,
                          SoundSource source, float volume, float pitch) {
    }

    public void playSound(@Nullable Player except, BlockPos pos, SoundEvent sound, SoundSource source,
                          float volume, float pitch) {
    }

    public void gameEvent(@Nullable Entity cause, Holder<GameEvent> event, Vec3 at) {
    }
}
