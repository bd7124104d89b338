// Stand-in for Minecraft 1.21.1: GlobalPos.
package net.minecraft.core;

public record GlobalPos(net.minecraft.resources.ResourceKey<net.minecraft.world.level.Level> dimension, BlockPos pos) {
}
