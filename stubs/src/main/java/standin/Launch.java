// Stand-in for the game's launcher (the loader's main class): loads the mod as the game would, then
// plays a boss scene from the command line:
//   Launch [<boss> <ticks> [--distance D] [--player-dps X] [--creative] [--shield]]
// With no boss it loads the mod, writes its config files under run/config/gartavia/ and says what the
// mod registered.
package standin;

import java.nio.file.Path;

public final class Launch {
    private Launch() {
    }

    public static void main(String[] args) throws Exception {
        // exec:java runs in Maven's JVM, where `mvn -q` has set slf4j-simple's level to error.
        System.setProperty("org.slf4j.simpleLogger.defaultLogLevel", "info");
        System.setProperty("org.slf4j.simpleLogger.showThreadName", "false");
        // Nothing of the game may load before the mixins are in place, so only the loader is named here.
        Loader.boot(Path.of("run", "config"));
        Start.run(args);
    }
}
