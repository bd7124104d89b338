// Stand-in for Minecraft 1.21.1: RandomizableContainer.
package net.minecraft.world;

public interface RandomizableContainer extends Container {
}
