// Stand-in for Minecraft's net.minecraft.world.entity.player.Player: a living entity with a game
// mode (creative or spectator players take no damage).
package net.minecraft.world.entity.player;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/**
 * Game mode is two flags; only out-of-world and generic-kill damage reach creative or spectator
 * players, and none of the game's damage game rules apply.
 */
public abstract class Player extends LivingEntity {
    private boolean creative;
    private boolean spectator;

    protected Player(Level level) {
        super(EntityType.PLAYER, level);
    }

    public boolean isCreative() { return creative; }
    public boolean isSpectator() { return spectator; }
    public void setCreative(boolean creative) { this.creative = creative; }

    @Override
    public boolean isInvulnerableTo(ServerLevel level, DamageSource source) {
        if (source.is(DamageTypes.FELL_OUT_OF_WORLD) || source.is(DamageTypes.GENERIC_KILL)) return super.isInvulnerableTo(level, source);
        return super.isInvulnerableTo(level, source) || creative || spectator;
    }

    @Override
    public SoundSource getSoundSource() {
        return SoundSource.PLAYERS;
    }
}
