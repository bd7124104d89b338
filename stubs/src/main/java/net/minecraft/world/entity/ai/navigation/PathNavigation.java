// Stand-in for Minecraft 1.21.1: PathNavigation.
package net.minecraft.world.entity.ai.navigation;

public abstract class PathNavigation {
}
