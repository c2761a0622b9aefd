package standin;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;

import org.junit.platform.launcher.LauncherSession;
import org.junit.platform.launcher.LauncherSessionListener;

/**
 * Tests start through the stand-in loader: the mod (with its mixins) is loaded, its config files in a
 * fresh folder, before any test class loads, so every target class is transformed.
 */
public class LoaderSessionListener implements LauncherSessionListener {
    @Override
    public void launcherSessionOpened(LauncherSession session) {
        if (Loader.mod() != null) {
            return;
        }
        try {
            Loader.boot(Files.createTempDirectory("gartavia-config"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
