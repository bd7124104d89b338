// Stand-in for EMI: a slot showing an ingredient; may be tied to the recipe that makes it.
package dev.emi.emi.api.widget;

import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.stack.EmiIngredient;

import org.jetbrains.annotations.Nullable;

public class SlotWidget extends Widget {
    public final EmiIngredient stack;
    @Nullable
    public EmiRecipe recipe;

    public SlotWidget(EmiIngredient stack, int x, int y) {
        super(x, y);
        this.stack = stack;
    }

    public SlotWidget recipeContext(EmiRecipe recipe) {
        this.recipe = recipe;
        return this;
    }
}
