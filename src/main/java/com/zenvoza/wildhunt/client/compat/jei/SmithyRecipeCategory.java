/*
 * Describes the smithy card to JEI. The constructor builds the icon and arrow drawables once,
 * setRecipe places the input and output slots for each recipe, and draw paints the arrow and rank
 * footer. Every position comes from SmithyRecipeLayout. JEI slots are shifted one pixel right and
 * down from those numbers, while the arrow and text use them unchanged.
 */
package com.zenvoza.wildhunt.client.compat.jei;

import com.zenvoza.wildhunt.client.compat.SmithyRecipeLayout;
import com.zenvoza.wildhunt.smithy.SmithyRecipe;

import java.util.List;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.drawable.IDrawableStatic;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * JEI category for smithy recipes. Inputs, output and footer text use the
 * shared {@link SmithyRecipeLayout} numbers, so it matches the EMI display.
 * Each input slot shows a single item.
 */
public class SmithyRecipeCategory implements IRecipeCategory<SmithyRecipe> {

    /**
     * Shared key that WildHuntJeiPlugin uses for both recipes and catalysts. Its id,
     * wildhunt:smithy, equals the EMI category id.
     */
    public static final RecipeType<SmithyRecipe> TYPE =
            RecipeType.create("wildhunt", "smithy", SmithyRecipe.class);

    private final IDrawable icon;
    private final IDrawableStatic arrow;

    /**
     * Both drawables are created once per category instance and reused on every draw call.
     */
    public SmithyRecipeCategory(IGuiHelper helper) {
        this.icon = helper.createDrawableItemStack(SmithyRecipeLayout.icon());
        this.arrow = helper.getRecipeArrow();
    }

    @Override public RecipeType<SmithyRecipe> getRecipeType() { return TYPE; }
    @Override public Component getTitle()                     { return SmithyRecipeLayout.title(); }
    @Override public IDrawable getIcon()                      { return icon; }
    @Override public int getWidth()                           { return SmithyRecipeLayout.WIDTH; }
    @Override public int getHeight()                          { return SmithyRecipeLayout.HEIGHT; }

    /** Uses the recipe's own id as its registry name. */
    @Override
    public ResourceLocation getRegistryName(SmithyRecipe recipe) {
        return recipe.id();
    }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, SmithyRecipe recipe, IFocusGroup focuses) {
        // Recomputed on each call: ingredient ids missing from the item registry are dropped, and
        // the coin stack, if any, comes last.
        List<ItemStack> inputs = SmithyRecipeLayout.inputs(recipe);
        for (int i = 0; i < inputs.size() && i < SmithyRecipeLayout.INPUTS; i++) {
            // The +1 offset moves input 0 from (4, 4) to (5, 5). Only the first six inputs get
            // slots, so JEI does not index any beyond that for this recipe.
            builder.addSlot(RecipeIngredientRole.INPUT, SmithyRecipeLayout.inputX(i) + 1, SmithyRecipeLayout.ROW_Y + 1)
                    .setStandardSlotBackground()
                    .addItemStack(inputs.get(i));
        }
        // The output lands at (145, 5), one pixel in from OUTPUT_X and ROW_Y like the inputs.
        builder.addSlot(RecipeIngredientRole.OUTPUT, SmithyRecipeLayout.OUTPUT_X + 1, SmithyRecipeLayout.ROW_Y + 1)
                .setStandardSlotBackground()
                .addItemStack(SmithyRecipeLayout.output(recipe));
    }

    @Override
    public void draw(SmithyRecipe recipe, IRecipeSlotsView view, GuiGraphics g, double mouseX, double mouseY) {
        // Arrow at (116, 5), to the right of the sixth input slot, which spans x 95 to 113.
        arrow.draw(g, SmithyRecipeLayout.ARROW_X, SmithyRecipeLayout.ROW_Y + 1);
        // Footer at x 4, y 27, in gray with no shadow; the font comes from the Minecraft client
        // because draw is not given one.
        g.drawString(Minecraft.getInstance().font,
                SmithyRecipeLayout.rankLine(recipe),
                4, SmithyRecipeLayout.TEXT_Y, SmithyRecipeLayout.TEXT_COLOR, false);
    }
}
