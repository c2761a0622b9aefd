// Stand-in for the mod loader (FML's part at game start): boots Mixin, finds the @Mod class next to
// META-INF/neoforge.mods.toml, constructs it with a real mod event bus and a ModContainer whose config
// files live in the given folder, on the CLIENT side, and posts the mod-bus events the mod listens for.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.loading.FMLEnvironment;
import net.neoforged.neoforge.client.event.RegisterRenderPipelinesEvent;
import net.neoforged.neoforge.client.renderstate.RegisterRenderStateModifiersEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;

import org.objectweb.asm.AnnotationVisitor;
import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.Opcodes;

public final class Loader {
    private static Path configDir;
    private static ModContainer container;
    private static IEventBus modBus;
    private static Object mod;
    /** Event types the mod added mod-bus listeners for (the bus checks each type as it is listened to). */
    private static final Set<Class<?>> MOD_BUS_EVENTS = new LinkedHashSet<>();
    private static RegisterRenderStateModifiersEvent renderStateModifiers;
    private static RegisterRenderPipelinesEvent renderPipelines;

    private Loader() {
    }

    /**
     * Loads the mod once per JVM, its config files under {@code configDir}/gartavia/. Mixin comes first,
     * before any class of the game, the boss mod or the mod loads.
     */
    public static synchronized void boot(Path configDir) {
        if (mod != null) {
            return;
        }
        // The event bus logs through log4j's API; with no log4j implementation served, its simple logger.
        System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        MixinAgent.boot();
        FMLEnvironment.setDist(Dist.CLIENT);
        Loader.configDir = configDir;
        modBus = BusBuilder.builder().classChecker(MOD_BUS_EVENTS::add).build();
        container = new ModContainer(configDir);
        Class<?> modClass = modClass();
        try {
            mod = modClass.getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, container);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot construct " + modClass.getName(), e);
        }
        modBus.post(new RegisterPayloadHandlersEvent());
        renderStateModifiers = modBus.post(new RegisterRenderStateModifiersEvent());
        renderPipelines = modBus.post(new RegisterRenderPipelinesEvent());
    }

    public static Object mod() {
        return mod;
    }

    public static Set<Class<?>> modBusEvents() {
        return MOD_BUS_EVENTS;
    }

    /** What the mod registered on RegisterRenderStateModifiersEvent; apply(entity, state) runs it. */
    public static RegisterRenderStateModifiersEvent renderStateModifiers() {
        return renderStateModifiers;
    }

    public static RegisterRenderPipelinesEvent renderPipelines() {
        return renderPipelines;
    }

    public static Path configDir() {
        return configDir;
    }

    /** Re-reads every config file the mod registered, after a test or a user edited one. */
    public static void reloadConfigs() {
        container.reloadConfigs();
    }

    /** The class annotated @Mod in the class path folder that holds META-INF/neoforge.mods.toml. */
    private static Class<?> modClass() {
        try {
            URL toml = StandinMixinService.loader.getResource("META-INF/neoforge.mods.toml");
            if (toml == null) {
                throw new IllegalStateException("no META-INF/neoforge.mods.toml on the class path");
            }
            Path root = Path.of(toml.toURI()).getParent().getParent();
            try (Stream<Path> files = Files.walk(root)) {
                List<String> mods = files.filter(f -> f.toString().endsWith(".class")).filter(Loader::isMod)
                        .map(f -> root.relativize(f).toString().replace('/', '.').replace(".class", "")).toList();
                if (mods.size() != 1) {
                    throw new IllegalStateException("expected one @Mod class under " + root + ", found " + mods);
                }
                return Class.forName(mods.get(0), true, StandinMixinService.loader);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException | ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Reads the class file's annotations without loading the class (mixin classes must not load). */
    private static boolean isMod(Path classFile) {
        boolean[] found = {false};
        try (InputStream in = Files.newInputStream(classFile)) {
            new ClassReader(in).accept(new ClassVisitor(Opcodes.ASM9) {
                @Override
                public AnnotationVisitor visitAnnotation(String descriptor, boolean visible) {
                    found[0] |= descriptor.equals("Lnet/neoforged/fml/common/Mod;");
                    return null;
                }
            }, ClassReader.SKIP_CODE);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return found[0];
    }
}
