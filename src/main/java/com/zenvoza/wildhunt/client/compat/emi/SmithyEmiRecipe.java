/*
 * Presents one smithy recipe to EMI. The constructor turns the shared layout's input stacks and
 * result stack into EMI stacks once, and the getters hand those same lists to EMI. addWidgets
 * draws the card from SmithyRecipeLayout coordinates: the input slots, the arrow, the output slot
 * and the rank footer. This keeps the card in line with the JEI display.
 */
package com.zenvoza.wildhunt.client.compat.emi;

import com.zenvoza.wildhunt.client.compat.SmithyRecipeLayout;
import com.zenvoza.wildhunt.smithy.SmithyRecipe;

import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.recipe.EmiRecipeCategory;
import dev.emi.emi.api.render.EmiTexture;
import dev.emi.emi.api.stack.EmiIngredient;
import dev.emi.emi.api.stack.EmiStack;
import dev.emi.emi.api.widget.WidgetHolder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * One smithy recipe, in EMI's terms. The recipe ID doubles as the EMI recipe
 * key, so recipes with the same inputs or output stay separate entries.
 */
public class SmithyEmiRecipe implements EmiRecipe {

    private final SmithyRecipe recipe;
    /**
     * Filled once in the constructor, in the order SmithyRecipeLayout.inputs returns: resolved
     * ingredients first, then the coin stack when coins > 0. Ingredient ids that don't resolve are
     * absent, so this can hold fewer entries than the recipe lists, or none at all.
     */
    private final List<EmiIngredient> inputs = new ArrayList<>();
    private final List<EmiStack> outputs;

    public SmithyEmiRecipe(SmithyRecipe recipe) {
        this.recipe = recipe;
        for (ItemStack stack : SmithyRecipeLayout.inputs(recipe)) {
            inputs.add(EmiStack.of(stack));
        }
        // Always exactly one element, which addWidgets reads at index 0.
        outputs = List.of(EmiStack.of(SmithyRecipeLayout.output(recipe)));
    }

    @Override public EmiRecipeCategory getCategory() { return WildHuntEmiPlugin.SMITHY; }
    @Override public ResourceLocation getId()        { return recipe.id(); }
    @Override public List<EmiIngredient> getInputs() { return inputs; }
    @Override public List<EmiStack> getOutputs()     { return outputs; }

    @Override public int getDisplayWidth()  { return SmithyRecipeLayout.WIDTH; }
    @Override public int getDisplayHeight() { return SmithyRecipeLayout.HEIGHT; }

    /** Smithy recipes are kept out of EMI's recipe tree. */
    @Override public boolean supportsRecipeTree() { return false; }

    @Override
    public void addWidgets(WidgetHolder widgets) {
        // Caps the row at INPUTS (6) slots; extra inputs still appear in getInputs for lookups but
        // get no slot. With x = 4 + i*18, the sixth slot (i = 5) sits at x 94 and ends before the
        // arrow at x 116.
        for (int i = 0; i < inputs.size() && i < SmithyRecipeLayout.INPUTS; i++) {
            widgets.addSlot(inputs.get(i), SmithyRecipeLayout.inputX(i), SmithyRecipeLayout.ROW_Y);
        }
        widgets.addTexture(EmiTexture.EMPTY_ARROW, SmithyRecipeLayout.ARROW_X, SmithyRecipeLayout.ROW_Y + 1);
        // recipeContext ties this output slot to this recipe inside EMI.
        widgets.addSlot(outputs.get(0), SmithyRecipeLayout.OUTPUT_X, SmithyRecipeLayout.ROW_Y)
                .recipeContext(this);
        // Footer: the rank requirement.
        widgets.addText(SmithyRecipeLayout.rankLine(recipe),
                4, SmithyRecipeLayout.TEXT_Y, SmithyRecipeLayout.TEXT_COLOR, false);
    }
}
