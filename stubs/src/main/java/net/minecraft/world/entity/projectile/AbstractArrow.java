// Stand-in for Minecraft 1.21.1: AbstractArrow.
package net.minecraft.world.entity.projectile;

public abstract class AbstractArrow extends Projectile {
}
