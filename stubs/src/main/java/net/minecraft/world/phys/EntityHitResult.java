// Stand-in for Minecraft 1.21.1: EntityHitResult.
package net.minecraft.world.phys;

public class EntityHitResult extends HitResult {
}
