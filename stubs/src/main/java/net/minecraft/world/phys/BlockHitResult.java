// Stand-in for Minecraft's net.minecraft.world.phys.BlockHitResult: a ray cast result against blocks.
package net.minecraft.world.phys;

public class BlockHitResult extends HitResult {
    private final Type type;

    public BlockHitResult(Vec3 location, Type type) {
        super(location);
        this.type = type;
    }

    @Override
    public Type getType() {
        return type;
    }
}
