// Stand-in for Minecraft 1.21.1: ArmorMaterial.
package net.minecraft.world.item;

public record ArmorMaterial(java.util.Map<ArmorItem.Type, Integer> defense, int enchantmentValue, net.minecraft.core.Holder<net.minecraft.sounds.SoundEvent> equipSound, java.util.function.Supplier<net.minecraft.world.item.crafting.Ingredient> repairIngredient, java.util.List<ArmorMaterial.Layer> layers, float toughness, float knockbackResistance) {
    public static final class Layer {}
}
