// Stand-in for Minecraft 1.21.1: Ingredient.
package net.minecraft.world.item.crafting;

public final class Ingredient {
}
