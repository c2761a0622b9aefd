// Stand-in for Minecraft's net.minecraft.sounds.SoundEvents: the vanilla sounds the mod plays.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;

public final class SoundEvents {
    public static final SoundEvent AMETHYST_BLOCK_CHIME = register("amethyst.block.chime");
    public static final SoundEvent AMETHYST_BLOCK_RESONATE = register("amethyst.block.resonate");
    public static final SoundEvent AMETHYST_CLUSTER_BREAK = register("amethyst.cluster.break");
    public static final SoundEvent AMETHYST_CLUSTER_PLACE = register("amethyst.cluster.place");
    public static final SoundEvent ANVIL_LAND = register("anvil.land");
    public static final SoundEvent ANVIL_PLACE = register("anvil.place");
    public static final SoundEvent ARMOR_EQUIP_IRON = register("armor.equip.iron");
    public static final SoundEvent BEACON_ACTIVATE = register("beacon.activate");
    public static final SoundEvent BEACON_DEACTIVATE = register("beacon.deactivate");
    public static final SoundEvent BEACON_POWER_SELECT = register("beacon.power.select");
    public static final SoundEvent CHAIN_BREAK = register("chain.break");
    public static final SoundEvent CHAIN_HIT = register("chain.hit");
    public static final SoundEvent CHAIN_PLACE = register("chain.place");
    public static final SoundEvent CHAIN_STEP = register("chain.step");
    public static final SoundEvent EVOKER_FANGS_ATTACK = register("evoker.fangs.attack");
    public static final SoundEvent EVOKER_PREPARE_ATTACK = register("evoker.prepare.attack");
    public static final SoundEvent EVOKER_PREPARE_SUMMON = register("evoker.prepare.summon");
    public static final SoundEvent EVOKER_PREPARE_WOLOLO = register("evoker.prepare.wololo");
    public static final SoundEvent FIREWORK_ROCKET_BLAST = register("firework.rocket.blast");
    public static final SoundEvent FIRE_EXTINGUISH = register("fire.extinguish");
    public static final SoundEvent GENERIC_EXPLODE = register("generic.explode");
    public static final SoundEvent GLASS_BREAK = register("glass.break");
    public static final SoundEvent GLASS_PLACE = register("glass.place");
    public static final SoundEvent HORSE_GALLOP = register("horse.gallop");
    public static final SoundEvent LIGHTNING_BOLT_IMPACT = register("lightning.bolt.impact");
    public static final SoundEvent LIGHTNING_BOLT_THUNDER = register("lightning.bolt.thunder");
    public static final SoundEvent LLAMA_SPIT = register("llama.spit");
    public static final SoundEvent MOOSHROOM_CONVERT = register("mooshroom.convert");
    /**
     * A direct holder here, where vanilla hands out a holder that refers to the registered sound.
     */
    public static final Holder<SoundEvent> NOTE_BLOCK_BASEDRUM = Holder.direct(register("note.block.basedrum"));
    public static final SoundEvent PLAYER_ATTACK_CRIT = register("player.attack.crit");
    public static final SoundEvent PLAYER_ATTACK_SWEEP = register("player.attack.sweep");
    public static final SoundEvent PORTAL_AMBIENT = register("portal.ambient");
    public static final SoundEvent POWDER_SNOW_BREAK = register("powder.snow.break");
    public static final SoundEvent POWDER_SNOW_STEP = register("powder.snow.step");
    public static final SoundEvent PUFFER_FISH_BLOW_OUT = register("puffer.fish.blow.out");
    public static final SoundEvent RESPAWN_ANCHOR_SET_SPAWN = register("respawn.anchor.set.spawn");
    public static final SoundEvent ROOTED_DIRT_BREAK = register("rooted.dirt.break");
    public static final SoundEvent ROOTED_DIRT_PLACE = register("rooted.dirt.place");
    public static final Holder<SoundEvent> SHIELD_BLOCK = Holder.direct(register("shield.block"));
    public static final SoundEvent SHIELD_BREAK = register("shield.break");
    public static final SoundEvent SLIME_SQUISH = register("slime.squish");
    public static final SoundEvent SNOW_BREAK = register("snow.break");
    public static final SoundEvent SNOW_STEP = register("snow.step");
    public static final SoundEvent SOUL_ESCAPE = register("soul.escape");
    public static final SoundEvent TRIDENT_THUNDER = register("trident.thunder");
    public static final SoundEvent WITHER_SHOOT = register("wither.shoot");

    private SoundEvents() {
    }

    /**
     * Only builds the event, while vanilla also registers each sound in the sound event registry;
     * its ids also differ from these dotted field names, as block.anvil.land for ANVIL_LAND.
     */
    private static SoundEvent register(String path) {
        return new SoundEvent(Identifier.withDefaultNamespace(path));
    }
}
