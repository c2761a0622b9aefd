// Stand-in for NeoForge's net.neoforged.neoforge.common.NeoForge: holds the game event bus, a real
// bus from the served net.neoforged:bus library, which also notes each event class listened to.
package net.neoforged.neoforge.common;

import java.util.LinkedHashSet;
import java.util.Set;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;

public final class NeoForge {
    private static final Set<Class<?>> LISTENED = new LinkedHashSet<>();

    public static final IEventBus EVENT_BUS = BusBuilder.builder().classChecker(LISTENED::add).build();

    /** Loader side: the event classes listeners were added for on EVENT_BUS. */
    public static Set<Class<?>> listenedEvents() {
        return LISTENED;
    }

    private NeoForge() {}
}
