// Stand-in for Minecraft 1.21.1: BedBlock.
package net.minecraft.world.level.block;

public class BedBlock extends HorizontalDirectionalBlock {
}
