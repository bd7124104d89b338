// Stand-in for Minecraft 1.21.1: BedPart.
package net.minecraft.world.level.block.state.properties;

public enum BedPart implements net.minecraft.util.StringRepresentable {
    HEAD, FOOT;
}
