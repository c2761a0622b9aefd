// Stand-in for the boss mod's twilightforest.entity.monster.CarminiteGhastling: the small ghast the Ur-Ghast
// summons in a tantrum; a weaker CarminiteGhastguard.
package twilightforest.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public class CarminiteGhastling extends CarminiteGhastguard {
    public CarminiteGhastling(EntityType<? extends CarminiteGhastling> type, Level level) {
        super(type, level);
        getAttribute(Attributes.MAX_HEALTH).setBaseValue(10.0D);
        setHealth(getMaxHealth());
    }
}
