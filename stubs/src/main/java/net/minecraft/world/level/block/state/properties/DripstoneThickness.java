// Stand-in for Minecraft 1.21.1: DripstoneThickness.
package net.minecraft.world.level.block.state.properties;

public enum DripstoneThickness implements net.minecraft.util.StringRepresentable {
    TIP_MERGE, TIP, FRUSTUM, MIDDLE, BASE;
}
