// Stand-in for Minecraft 1.21.1: TamableAnimal.
package net.minecraft.world.entity;

public abstract class TamableAnimal extends net.minecraft.world.entity.animal.Animal implements OwnableEntity {
}
