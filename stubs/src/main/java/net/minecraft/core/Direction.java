// Stand-in for Minecraft's net.minecraft.core.Direction: only the axes of its block faces.
package net.minecraft.core;

public enum Direction {
    ;

    public enum Axis {
        X, Y, Z;

        public double choose(double x, double y, double z) {
            return switch (this) {
                case X -> x;
                case Y -> y;
                case Z -> z;
            };
        }
    }
}
