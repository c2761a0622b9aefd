// Stand-in for FML's net.neoforged.fml.config.ModConfig: only the config file types the mod
// registers with.
package net.neoforged.fml.config;

public final class ModConfig {
    public enum Type { COMMON, CLIENT }

    private ModConfig() {}
}
