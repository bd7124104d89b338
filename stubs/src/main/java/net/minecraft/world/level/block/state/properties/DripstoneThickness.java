// Stand-in for Minecraft 1.21.1: the segment of a pointed dripstone column.
package net.minecraft.world.level.block.state.properties;

import java.util.Locale;

public enum DripstoneThickness implements net.minecraft.util.StringRepresentable {
    TIP_MERGE, TIP, FRUSTUM, MIDDLE, BASE;

    @Override
    public String getSerializedName() { return name().toLowerCase(Locale.ROOT); }
}
