// Stand-in for FML's net.neoforged.fml.loading.FMLEnvironment: the physical side, set by the loader.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public final class FMLEnvironment {
    private static Dist dist = Dist.CLIENT;

    public static Dist getDist() {
        return dist;
    }

    /** Loader side. */
    public static void setDist(Dist side) {
        dist = side;
    }

    private FMLEnvironment() {}
}
