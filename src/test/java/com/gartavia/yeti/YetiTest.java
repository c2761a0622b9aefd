/*
 * Tests the alpha yeti's skills and hazards. Players are placed around a yeti facing -x, and
 * skills or the snowball are run by hand through the brain, whose attack scales the damage.
 * rampageStartsAtTheDamageRatioAndTires ticks the fight itself to check the health threshold, the
 * tired state and the bonus damage. fight plays 600 ticks and checks the forced skills' payloads,
 * poses and freezing.
 */
package com.gartavia.yeti;

import static org.junit.jupiter.api.Assertions.*;

import com.gartavia.config.YetiConfig;
import com.gartavia.yeti.hazard.Snowball;
import com.gartavia.yeti.skill.FrostClap;
import com.gartavia.yeti.skill.PermafrostField;
import com.gartavia.yeti.skill.YetiSkill;
import java.util.List;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import standin.Fight;
import twilightforest.entity.boss.AlphaYeti;

class YetiTest {
    private final Fight f = Fight.start("alpha_yeti", new Fight.Options(10, 0, false));
    private final AlphaYeti yeti = (AlphaYeti) f.bosses.get(0);
    private final YetiBrain brain = ((YetiBrainHolder) yeti).tbp$getBrain();

    /** A player at (dx, dy, dz) from the yeti, which faces -x. */
    private ServerPlayer at(double dx, double dy, double dz) {
        ServerPlayer p = new ServerPlayer(f.level);
        p.snapTo(yeti.getX() + dx, yeti.getY() + dy, yeti.getZ() + dz, 0, 0);
        f.level.addFreshEntity(p);
        return p;
    }

    private void run(YetiSkill skill, int ticks) {
        skill.start();
        // Stops as soon as update returns false, so ticks is only an upper bound.
        for (int i = 0; i < ticks && skill.update(); i++) { }
    }

    @Test
    void fight() {
        Fight fight = Fight.play("alpha_yeti", 600, new Fight.Options(10, 4, false));
        // The forced Permafrost Field (706, 707) and Whiteout Rampage (roar, leaps, slams, shards).
        assertTrue(fight.payloads.keySet().containsAll(List.of(700, 702, 703, 706, 707, 708, 709, 710)), fight.payloads::toString);
        assertTrue(fight.poses.keySet().containsAll(List.of("yeti_pose 3", "yeti_pose 4")), fight.poses::toString);
        assertTrue(fight.playerEffects.contains("frozen"));
        assertTrue(fight.deaths > 0 || fight.player.getHealth() < 20);
        assertTrue(fight.vertices.getOrDefault("gartavia:alpha_yeti_glow", 0) > 0);
        assertTrue(((YetiBrainHolder) fight.bosses.get(0)).tbp$getBrain().enraged());
    }

    @Test
    void clapFreezesItsConeAndWhatIsClose() {
        // front45 is 4.24 out at 45° from straight ahead, side is at about 76° (atan(4 / 1)),
        // behindClose is 1 block behind and behind is 3 blocks behind.
        ServerPlayer front45 = at(-3, 0, 3), side = at(-1, 0, 4), behindClose = at(1, 0, 0), behind = at(3, 0, 0);
        run(new FrostClap(brain), 30);
        // Frozen for exactly the configured ticks, hurt, and pushed further along -x.
        assertEquals(YetiConfig.FREEZE_TICKS.get(), front45.getTicksFrozen());
        assertTrue(front45.getHealth() < 20 && front45.getDeltaMovement().x < 0);
        assertTrue(behindClose.getHealth() < 20);
        assertEquals(20, side.getHealth());
        assertEquals(20, behind.getHealth());
    }

    @Test
    void permafrostLightsOneColourOfTheBoardAndItsCentre() {
        // odd and even stand on squares of opposite colours, centre is 1 block off the middle, and
        // offBoard is 15 out.
        ServerPlayer odd = at(3, 0, 0), even = at(3, 0, 3), centre = at(0, 0, 1), offBoard = at(15, 0, 0);
        run(new PermafrostField(brain), 37); // windup 16, then the first wave erupts 20 ticks later
        assertTrue(centre.getHealth() < 20);
        // Exactly one of the two colours erupts (xor).
        assertTrue(odd.getHealth() < 20 ^ even.getHealth() < 20);
        assertEquals(20, offBoard.getHealth());
    }

    @Test
    void snowballGrowsAsItRollsAndBurstsAtItsEnd() {
        Vec3 start = yeti.position().add(0, 0, 20);
        ServerPlayer early = at(2, 0, 20), late = at(28, 0, 20), beside = at(36, 0, 24.6);
        // Rolls along +x from 20 blocks to the yeti's side for 72 ticks. If 0.5 is the distance
        // per tick, it ends 36 along, level with beside.
        Snowball ball = new Snowball(1, start, new Vec3(1, 0, 0), 0.5, 0.6, 3.8, 72, 1);
        // Alive for ages 1 to 71. beside, 4.6 off the line, is untouched until the end.
        for (int age = 1; age < 72; age++) assertTrue(ball.tick(brain));
        assertEquals(20, beside.getHealth());
        assertFalse(ball.tick(brain));
        // The late player is hurt more than the early one, since the ball is bigger by then.
        assertTrue(20 - late.getHealth() > 20 - early.getHealth() && early.getHealth() < 20);
        // The final burst alone reaches beside, for 0.6 × attack.
        assertEquals(20 - brain.attack() * 0.6, beside.getHealth(), 1e-4);
    }

    @Test
    void rampageStartsAtTheDamageRatioAndTires() {
        f.tick(1);
        float max = yeti.getMaxHealth(), ratio = YetiConfig.RAMPAGE_DAMAGE_RATIO.get().floatValue();
        // Health 0.1 above max × (1 − ratio) doesn't trigger the rampage; 0.1 below starts it on
        // the next tick.
        yeti.setHealth(max * (1 - ratio) + 0.1F);
        f.tick(1);
        assertFalse(brain.busy());
        yeti.setHealth(max * (1 - ratio) - 0.1F);
        f.tick(1);
        assertTrue(brain.busy());
        // The rampage must end within 300 ticks and leave the yeti tired.
        for (int i = 0; i < 300 && brain.busy(); i++) f.tick(1);
        assertTrue(yeti.isTired());
        float before = yeti.getHealth();
        yeti.hurtServer(f.level, f.level.damageSources().playerAttack(f.player), 10);
        // While tired, a 10-point hit deals 10 × (1 + bonus).
        assertEquals(10 * (1 + YetiConfig.TIRED_DAMAGE_BONUS.get()), before - yeti.getHealth(), 1e-4);
    }
}
