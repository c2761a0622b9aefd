// Stand-in for the mod loader's mixin bootstrap (what FML does in the game): reads the mixin configs
// named in META-INF/neoforge.mods.toml, boots the served Mixin on the CLIENT side through
// StandinMixinService, and feeds every class of the game, the boss mod and the mod through Mixin's
// transformer as it loads (an Instrumentation agent attached to this JVM).
package standin;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.ProtectionDomain;
import java.util.ArrayList;
import java.util.List;

import com.electronwill.nightconfig.toml.TomlFormat;

import net.bytebuddy.agent.ByteBuddyAgent;

import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class MixinAgent {
    /** Packages (internal names) whose classes go through Mixin: the game, the boss mod, the mod. */
    private static final String[] TRANSFORMED = {"net/minecraft/", "twilightforest/", "com/gartavia/"};

    /** Classes Mixin failed on; they loaded without their mixins. */
    public static final List<String> FAILURES = new ArrayList<>();
    private static IMixinTransformer transformer;

    private MixinAgent() {
    }

    public static synchronized void boot() {
        if (transformer != null) {
            return;
        }
        try {
            System.setProperty("mixin.service", StandinMixinService.class.getName());
            MixinBootstrap.init();
            for (String config : mixinConfigs()) {
                Mixins.addConfiguration(config);
            }
            // The phases a mod loader walks through before the game's classes load.
            Method gotoPhase = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
            gotoPhase.setAccessible(true);
            gotoPhase.invoke(null, MixinEnvironment.Phase.INIT);
            gotoPhase.invoke(null, MixinEnvironment.Phase.DEFAULT);
            transformer = StandinMixinService.transformerFactory.createTransformer();
            Instrumentation instrumentation = ByteBuddyAgent.install();
            instrumentation.addTransformer(new ClassFileTransformer() {
                @Override
                public byte[] transform(ClassLoader loader, String name, Class<?> redefined,
                                        ProtectionDomain domain, byte[] bytes) {
                    return redefined == null && transformed(name) ? MixinAgent.transform(name, bytes) : null;
                }
            });
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Mixin bootstrap failed", e);
        }
    }

    private static boolean transformed(String name) {
        if (name != null) {
            for (String prefix : TRANSFORMED) {
                if (name.startsWith(prefix)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static byte[] transform(String name, byte[] bytes) {
        String className = name.replace('/', '.');
        try {
            byte[] out = transformer.transformClassBytes(className, className, bytes);
            return out == bytes ? null : out;
        } catch (Throwable t) {
            // The JVM drops whatever a class file transformer throws, so say it here.
            synchronized (FAILURES) {
                FAILURES.add(className);
            }
            System.err.println("[standin] Mixin failed on " + className + ": " + t);
            t.printStackTrace();
            return null;
        }
    }

    /** The {@code [[mixins]] config = ...} entries of every META-INF/neoforge.mods.toml on the class path. */
    static List<String> mixinConfigs() {
        List<String> configs = new ArrayList<>();
        try {
            for (URL url : java.util.Collections.list(StandinMixinService.loader.getResources("META-INF/neoforge.mods.toml"))) {
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    List<com.electronwill.nightconfig.core.Config> mixins = TomlFormat.instance().createParser().parse(reader).get("mixins");
                    if (mixins != null) {
                        for (com.electronwill.nightconfig.core.Config entry : mixins) {
                            configs.add(entry.get("config"));
                        }
                    }
                }
            }
        } catch (java.io.IOException e) {
            throw new IllegalStateException("cannot read META-INF/neoforge.mods.toml", e);
        }
        return configs;
    }
}
