// Stand-in for the boss mod's twilightforest.entity.monster.IceCrystal: a small floating crystal the snow
// queen calls up; once told to, it vanishes after 30 seconds.
package twilightforest.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class IceCrystal extends Mob {
    private static final EntityType<IceCrystal> TYPE = new EntityType<>("ice_crystal", 0.6F, 0.6F);
    private int lifeLeft = -1;

    public IceCrystal(Level level) {
        super(TYPE, level);
        setNoGravity(true);
    }

    public void setToDieIn30Seconds() {
        lifeLeft = 600;
    }

    @Override
    public void tick() {
        super.tick();
        if (lifeLeft >= 0 && --lifeLeft < 0) discard();
    }
}
