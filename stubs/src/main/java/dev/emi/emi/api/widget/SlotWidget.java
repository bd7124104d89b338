// Stand-in for EMI: an 18px slot showing an ingredient; may be tied to the recipe that makes it.
package dev.emi.emi.api.widget;

import java.util.List;

import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.stack.EmiIngredient;
import dev.emi.emi.api.stack.EmiStack;

import net.minecraft.client.gui.GuiGraphics;

import org.jetbrains.annotations.Nullable;

public class SlotWidget extends Widget {
    private static final int SLOT_COLOR = 0xFF8B8B8B;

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

    @Override
    public void render(GuiGraphics draw, int mouseX, int mouseY, float delta) {
        draw.fill(x, y, x + 18, y + 18, SLOT_COLOR);
        List<EmiStack> shown = stack.getEmiStacks();
        if (!shown.isEmpty()) draw.renderItem(shown.get(0).getItemStack(), x + 1, y + 1);
    }
}
