// Stand-in for the game's start-up report and its command line (the loader's, no game code): prints
// what the loaded mod registered, then plays the scene named on the command line and prints its summary.
package standin;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import com.gartavia.network.VfxPacket;

import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.network.PacketDistributor;

final class Start {
    private Start() {
    }

    static void run(String[] args) throws IOException {
        System.out.println("[standin] loaded " + Loader.mod().getClass().getName() + " (side CLIENT), mixin configs "
                + MixinAgent.mixinConfigs());
        System.out.println("[standin] payload " + VfxPacket.TYPE.id()
                + (PacketDistributor.isRegistered(VfxPacket.TYPE.id()) ? " registered" : " NOT registered"));
        System.out.println("[standin] mod-bus listeners: " + names(Loader.modBusEvents()) + "; render pipelines "
                + Loader.renderPipelines().pipelines().stream().map(p -> p.location().toString()).toList());
        System.out.println("[standin] client listeners on the game bus: " + names(NeoForge.listenedEvents()));
        Path dir = Loader.configDir().resolve("gartavia");
        try (Stream<Path> files = Files.list(dir)) {
            List<String> names = files.map(f -> f.getFileName().toString()).filter(n -> n.endsWith(".toml")).sorted().toList();
            System.out.println("[standin] " + names.size() + " config files in " + dir + ": " + names);
        }
        if (args.length == 0) {
            return;
        }
        if (args.length < 2) {
            System.out.println("usage: <boss> <ticks> [--distance D] [--player-dps X] [--creative] [--shield]; bosses " + Fight.BOSSES);
            return;
        }
        double distance = 8;
        double dps = 0;
        boolean creative = false;
        boolean shield = false;
        for (int i = 2; i < args.length; i++) {
            switch (args[i]) {
                case "--distance" -> distance = Double.parseDouble(args[++i]);
                case "--player-dps" -> dps = Double.parseDouble(args[++i]);
                case "--creative" -> creative = true;
                case "--shield" -> shield = true;
                default -> throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        Fight fight;
        try {
            fight = Fight.start(args[0], new Fight.Options(distance, dps, creative, shield));
        } catch (IllegalArgumentException e) {
            System.out.println("[standin] " + e.getMessage());
            return;
        }
        fight.tick(Integer.parseInt(args[1]));
        System.out.println("[standin] " + args[0] + " after " + fight.ticks + " ticks\n" + fight.summary());
        if (!MixinAgent.FAILURES.isEmpty()) {
            System.out.println("[standin] classes loaded WITHOUT their mixins: " + MixinAgent.FAILURES);
        }
    }

    private static List<String> names(java.util.Collection<Class<?>> types) {
        return types.stream().map(t -> t.getName().substring(t.getName().lastIndexOf('.') + 1).replace('$', '.')).toList();
    }
}
