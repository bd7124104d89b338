// Stand-in for Minecraft 1.21.1: EntityModel.
package net.minecraft.client.model;

public abstract class EntityModel<T extends net.minecraft.world.entity.Entity> {
}
