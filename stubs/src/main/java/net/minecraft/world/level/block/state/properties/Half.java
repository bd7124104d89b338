// Stand-in for Minecraft 1.21.1: the top or bottom half of a stair or slab-like block.
package net.minecraft.world.level.block.state.properties;

import java.util.Locale;

public enum Half implements net.minecraft.util.StringRepresentable {
    TOP, BOTTOM;

    @Override
    public String getSerializedName() { return name().toLowerCase(Locale.ROOT); }
}
