/*
 * Drives Twilight Forest hydra heads by state name. Reflection looks up the head state enum and
 * `setNextState` once and caches them statically. `alive` decides which heads count as usable, and
 * `command` uses it together with the cache to switch a head to a named state for a given number
 * of ticks. State names must match the enum constants exactly.
 */
package com.gartavia.hydra;

import com.gartavia.GartaVia;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import twilightforest.entity.boss.HydraHeadContainer;

public final class HydraHeads {
    public static final String IDLE = "IDLE";
    public static final String BITE_BEGINNING = "BITE_BEGINNING";
    public static final String BITE_READY = "BITE_READY";
    public static final String BITING = "BITING";
    public static final String BITE_ENDING = "BITE_ENDING";
    public static final String FLAME_BEGINNING = "FLAME_BEGINNING";
    public static final String FLAMING = "FLAMING";
    public static final String FLAME_ENDING = "FLAME_ENDING";
    public static final String MORTAR_BEGINNING = "MORTAR_BEGINNING";
    public static final String MORTAR_SHOOTING = "MORTAR_SHOOTING";
    public static final String MORTAR_ENDING = "MORTAR_ENDING";
    public static final String ROAR_START = "ROAR_START";
    public static final String ROAR_RAWR = "ROAR_RAWR";

    /**
     * A head counts as alive only up to this much damage taken, e.g. 120 still counts and 121 does
     * not.
     */
    private static final int MAX_HEAD_DAMAGE = 120;
    /**
     * Maps enum constant names to their values; it is filled in the first successful `ready()`
     * call.
     */
    private static final Map<String, Object> STATES = new HashMap<>();

    private static Method setNextState;
    private static boolean failed;

    private HydraHeads() {}

    /**
     * Lazy, one-time setup. A failure sets `failed`, and every later call then returns false
     * without trying again. The constants are stored before the method lookup, so a failed lookup
     * can leave STATES filled while `setNextState` stays null.
     */
    private static boolean ready() {
        if(setNextState != null) {
            return true;
        }
        if(failed) {
            return false;
        }
        try {
            final Class<?> type = Class.forName("twilightforest.entity.boss.HydraHeadContainer$State");
            for(final Object constant : type.getEnumConstants()) {
                STATES.put(((Enum<?>)constant).name(), constant);
            }
            setNextState = HydraHeadContainer.class.getMethod("setNextState", type);
            return true;
        } catch(ReflectiveOperationException | RuntimeException e) {
            failed = true;
            GartaVia.LOGGER.error("Failed to access Hydra head states", e);
            return false;
        }
    }

    /**
     * All three conditions must hold: the head entity exists, the container is active, and the
     * damage taken is within MAX_HEAD_DAMAGE.
     */
    public static boolean alive(final HydraHeadContainer head) {
        return head.headEntity != null && head.isActive() && head.getDamageTaken() <= MAX_HEAD_DAMAGE;
    }

    /**
     * Returns false for a dead head, failed reflection setup, a name not in the enum, or an invoke
     * error; in each of these cases nothing is changed.
     */
    public static boolean command(final HydraHeadContainer head, final String state, final int duration) {
        if(!alive(head) || !ready()) {
            return false;
        }
        final Object value = STATES.get(state);
        if(value == null) {
            return false;
        }

        try {
            setNextState.invoke(head, value);
        } catch(ReflectiveOperationException e) {
            GartaVia.LOGGER.error("Failed to set Hydra head state {}", state, e);
            return false;
        }

        // Runs only after the next state is set. The cast relies on HydraHeadContainer
        // implementing HydraHeadControl at runtime; otherwise it throws ClassCastException.
        head.endCurrentAction();
        ((HydraHeadControl)head).tbp$duration(duration);
        GartaVia.debug("Hydra head {} commanded {} for {} ticks", ((HydraHeadControl)head).tbp$headNum(), state, duration);
        return true;
    }
}
