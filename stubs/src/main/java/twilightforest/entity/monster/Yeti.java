// Stand-in for the boss mod's twilightforest.entity.monster.Yeti: the small yetis, allies of the Alpha Yeti.
// The mod only asks whether a mob is one; nothing here builds one.
package twilightforest.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;

public class Yeti extends Monster {
    public Yeti(EntityType<? extends Yeti> type, Level level) {
        super(type, level);
    }
}
