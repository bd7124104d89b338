// Stand-in for Minecraft 1.21.1: a mirroring of structures across the x or z axis.
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;

public enum Mirror {
    NONE, LEFT_RIGHT, FRONT_BACK;

    public Direction mirror(Direction d) {
        return switch (this) {
            case NONE -> d;
            case LEFT_RIGHT -> d.getAxis() == Direction.Axis.Z ? d.getOpposite() : d;
            case FRONT_BACK -> d.getAxis() == Direction.Axis.X ? d.getOpposite() : d;
        };
    }
}
