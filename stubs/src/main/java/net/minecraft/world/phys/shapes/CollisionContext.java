// Stand-in for Minecraft 1.21.1: CollisionContext, who is asking for a block's collision shape.
package net.minecraft.world.phys.shapes;

public interface CollisionContext {
}
