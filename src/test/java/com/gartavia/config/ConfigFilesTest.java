/*
 * Rewrites gartavia config files one at a time, reloads them through Loader, plays a short naga
 * fight under each edit, then restores the text and reloads again. withFile keeps the order save,
 * write, reload, check, restore, reload, and the test passes its checks in as Runnables. The third
 * edit also swaps System.err so the debug log can be read after the fight.
 */
package com.gartavia.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import org.junit.jupiter.api.Test;

import standin.Fight;
import standin.Loader;

/** The config files GartaVia registered when the loader constructed it (in the test session's config folder). */
class ConfigFilesTest {
    /**
     * Resolved once from the loader's config folder; withFile reads each named file from here
     * first, so the file must already exist or readString throws before anything is written.
     */
    private static final Path DIR = Loader.configDir().resolve("gartavia");

    @Test
    void editedFilesAreObeyedInTheFight() throws Exception {
        withFile("naga.toml", "[naga]\nhealth_multiplier = 2.5\nattack_multiplier = 2.0\n", () -> {
            LivingEntity naga = Fight.play("naga", 2, new Fight.Options(10, 0, false)).bosses.get(0);
            // If the multipliers scale a base value, 300 health at 2.5 means a base of 120, and 8
            // attack at 2.0 means a base of 4.
            assertEquals(300, naga.getMaxHealth(), 1e-3);
            assertEquals(8, naga.getAttributeValue(Attributes.ATTACK_DAMAGE), 1e-3);
        });
        withFile("naga.toml", "[naga]\nenabled = false\n", () -> {
            Fight own = Fight.play("naga", 300, new Fight.Options(4, 0, false));
            // With the naga disabled, no payloads may be recorded, yet the fight must still kill
            // or hurt the player, so the boss keeps fighting without them.
            assertTrue(own.payloads.isEmpty() && (own.deaths > 0 || own.player.getHealth() < 20), own::summary);
        });
        // The original stream is kept so the finally block can put it back even if the fight
        // throws; otherwise later output would keep going into this buffer.
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        withFile("general.toml", "[general]\ndebug_log = true\n", () -> {
            System.setErr(new PrintStream(log, true));
            try {
                Fight.play("naga", 200, new Fight.Options(10, 0, false));
            } finally {
                System.setErr(err);
            }
        });
        // Checked after withFile returns, so the log was filled while debug_log was on, but the
        // assertion runs with the file already restored.
        assertTrue(log.toString().contains("starts skill"), log::toString);
    }

    /** Writes a config file, re-reads the configs, checks, then puts the file back as it was. */
    private static void withFile(String name, String toml, Runnable check) throws Exception {
        Path file = DIR.resolve(name);
        // The old text is read before anything is written, so the finally block can restore it
        // even when the check fails.
        String saved = Files.readString(file);
        try {
            Files.writeString(file, toml);
            // The edit takes effect only once the configs are read again.
            Loader.reloadConfigs();
            check.run();
        } finally {
            Files.writeString(file, saved);
            // Reloading again makes the restored text, not the test edit, live for the next test.
            Loader.reloadConfigs();
        }
    }
}
