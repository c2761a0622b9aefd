// Stand-in for the boss mod's twilightforest.init.TFSounds: its registered sounds, as holders whose get() gives the SoundEvent.
package twilightforest.init;

import java.util.function.Supplier;

import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

public final class TFSounds {
    public static final Supplier<SoundEvent> ALPHA_YETI_ALERT = sound("alpha_yeti_alert");
    public static final Supplier<SoundEvent> ALPHA_YETI_GROWL = sound("alpha_yeti_growl");
    public static final Supplier<SoundEvent> ALPHA_YETI_ICE = sound("alpha_yeti_ice");
    public static final Supplier<SoundEvent> ALPHA_YETI_ROAR = sound("alpha_yeti_roar");
    public static final Supplier<SoundEvent> ALPHA_YETI_THROW = sound("alpha_yeti_throw");
    public static final Supplier<SoundEvent> HYDRA_GROWL = sound("hydra_growl");
    public static final Supplier<SoundEvent> HYDRA_ROAR = sound("hydra_roar");
    public static final Supplier<SoundEvent> HYDRA_SHOOT = sound("hydra_shoot");
    public static final Supplier<SoundEvent> HYDRA_WARN = sound("hydra_warn");
    public static final Supplier<SoundEvent> KNIGHT_PHANTOM_AMBIENT = sound("knight_phantom_ambient");
    public static final Supplier<SoundEvent> KNIGHT_PHANTOM_THROW_AXE = sound("knight_phantom_throw_axe");
    public static final Supplier<SoundEvent> KNIGHT_PHANTOM_THROW_PICK = sound("knight_phantom_throw_pick");
    public static final Supplier<SoundEvent> LICH_AMBIENT = sound("lich_ambient");
    public static final Supplier<SoundEvent> LICH_POP_MOB = sound("lich_pop_mob");
    public static final Supplier<SoundEvent> LICH_SHOOT = sound("lich_shoot");
    public static final Supplier<SoundEvent> LICH_TELEPORT = sound("lich_teleport");
    public static final Supplier<SoundEvent> MINION_DEATH = sound("minion_death");
    public static final Supplier<SoundEvent> MINOSHROOM_AMBIENT = sound("minoshroom_ambient");
    public static final Supplier<SoundEvent> MINOSHROOM_ATTACK = sound("minoshroom_attack");
    public static final Supplier<SoundEvent> MINOSHROOM_HURT = sound("minoshroom_hurt");
    public static final Supplier<SoundEvent> MINOSHROOM_SLAM = sound("minoshroom_slam");
    public static final Supplier<SoundEvent> MINOSHROOM_STEP = sound("minoshroom_step");
    public static final Supplier<SoundEvent> NAGA_HISS = sound("naga_hiss");
    public static final Supplier<SoundEvent> NAGA_HURT = sound("naga_hurt");
    public static final Supplier<SoundEvent> NAGA_RATTLE = sound("naga_rattle");
    public static final Supplier<SoundEvent> SHIELD_ADD = sound("shield_add");
    public static final Supplier<SoundEvent> SHIELD_BREAK = sound("shield_break");
    public static final Supplier<SoundEvent> SNOW_QUEEN_AMBIENT = sound("snow_queen_ambient");
    public static final Supplier<SoundEvent> SNOW_QUEEN_ATTACK = sound("snow_queen_attack");
    public static final Supplier<SoundEvent> SNOW_QUEEN_BREAK = sound("snow_queen_break");
    public static final Supplier<SoundEvent> UR_GHAST_SHOOT = sound("ur_ghast_shoot");
    public static final Supplier<SoundEvent> UR_GHAST_TANTRUM = sound("ur_ghast_tantrum");
    public static final Supplier<SoundEvent> UR_GHAST_WARN = sound("ur_ghast_warn");

    private TFSounds() {
    }

    private static Supplier<SoundEvent> sound(String path) {
        // Each event is built when the class loads and is never registered, so get() always
        // returns the same unregistered SoundEvent. In the mod, these holders come from a deferred
        // register and are only bound once the sound registry is filled.
        SoundEvent event = SoundEvent.createVariableRangeEvent(Identifier.fromNamespaceAndPath("twilightforest", path));
        return () -> event;
    }
}
