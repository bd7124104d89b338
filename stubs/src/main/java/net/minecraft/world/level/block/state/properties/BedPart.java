// Stand-in for Minecraft 1.21.1: which half of a bed a block is.
package net.minecraft.world.level.block.state.properties;

import java.util.Locale;

public enum BedPart implements net.minecraft.util.StringRepresentable {
    HEAD, FOOT;

    @Override
    public String getSerializedName() { return name().toLowerCase(Locale.ROOT); }
}
