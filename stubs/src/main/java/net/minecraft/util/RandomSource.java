// Stand-in for Minecraft's net.minecraft.util.RandomSource: a seeded random number source.
package net.minecraft.util;

import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;

public interface RandomSource {
    /** Seeds in creation order, so a fight (and a test) plays the same way each run. */
    AtomicLong SEEDS = new AtomicLong(42L);

    static RandomSource create() {
        return create(SEEDS.getAndIncrement() * 0x9E3779B97F4A7C15L);
    }

    static RandomSource create(long seed) {
        Random random = new Random(seed);
        return new RandomSource() {
            public int nextInt(int bound) { return random.nextInt(bound); }
            public float nextFloat() { return random.nextFloat(); }
            public double nextDouble() { return random.nextDouble(); }
            public boolean nextBoolean() { return random.nextBoolean(); }
        };
    }

    int nextInt(int bound);

    float nextFloat();

    double nextDouble();

    boolean nextBoolean();
}
