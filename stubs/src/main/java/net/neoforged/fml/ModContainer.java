// Stand-in for FML's net.neoforged.fml.ModContainer: the loader's handle on the mod. Config files
// registered here live under the config folder the loader gives, at <folder>/<fileName>; each is
// loaded when registered (written with defaults when missing) and re-read by reloadConfigs().
package net.neoforged.fml;

import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

public class ModContainer {
    private final Path configDir;
    private final Map<Path, ModConfigSpec> configs = new LinkedHashMap<>();

    public ModContainer(Path configDir) {
        this.configDir = configDir;
    }

    public void registerConfig(ModConfig.Type type, ModConfigSpec spec, String fileName) {
        Path file = configDir.resolve(fileName);
        configs.put(file, spec);
        spec.load(file);
    }

    /** Loader side: re-reads every registered config file, as the real loader does when a file changes. */
    public void reloadConfigs() {
        configs.forEach((file, spec) -> spec.load(file));
    }
}
