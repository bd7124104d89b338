// Stand-in for EMI: a recipe category: its id and the icon shown for it.
package dev.emi.emi.api.recipe;

import dev.emi.emi.api.stack.EmiIngredient;

import net.minecraft.resources.ResourceLocation;

public class EmiRecipeCategory {
    private final ResourceLocation id;
    private final EmiIngredient icon;

    public EmiRecipeCategory(ResourceLocation id, EmiIngredient icon) {
        this.id = id;
        this.icon = icon;
    }

    public ResourceLocation getId() {
        return id;
    }

    public EmiIngredient getIcon() {
        return icon;
    }

    @Override
    public String toString() {
        return "EmiRecipeCategory[" + id + "]";
    }
}
