// Stand-in for Minecraft 1.21.1: CampfireBlock.
package net.minecraft.world.level.block;

public class CampfireBlock extends Block {
}
