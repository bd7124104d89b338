// Stand-in for Minecraft 1.21.1: whether placed blocks take on water already in the world.
package net.minecraft.world.level.levelgen.structure.templatesystem;

public enum LiquidSettings {
    IGNORE_WATERLOGGING, APPLY_WATERLOGGING;
}
