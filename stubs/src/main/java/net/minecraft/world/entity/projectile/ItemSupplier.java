// Stand-in for Minecraft 1.21.1: ItemSupplier.
package net.minecraft.world.entity.projectile;

public interface ItemSupplier {
}
