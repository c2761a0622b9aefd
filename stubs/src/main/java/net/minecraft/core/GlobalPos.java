// Stand-in for Minecraft's net.minecraft.core.GlobalPos: a block position (the stand-in has one dimension).
package net.minecraft.core;

public record GlobalPos(BlockPos pos) {
}
