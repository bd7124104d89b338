package com.zenvoza.wildhunt.client.compat;

import com.zenvoza.wildhunt.registry.ModItems;
import com.zenvoza.wildhunt.smithy.SmithyRecipe;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Shared geometry + content for the smithy recipe display in EMI/JEI.
 *
 * <p>Geometry: up to six input slots + 1 output slot. Inputs come from a
 * {@link SmithyRecipe}'s {@link SmithyRecipe#ingredients()} (ids that don't
 * resolve to an item are skipped) plus the coin component if
 * {@link SmithyRecipe#coins()} &gt; 0.
 */
public final class SmithyRecipeLayout {

    private SmithyRecipeLayout() {}

    /** 18px = one minecraft slot cell. */
    public static final int SLOT = 18;
    /** Maximum number of input slots shown. */
    public static final int INPUTS = 6;

    /** Arrow + output X in panel coords. */
    public static final int ARROW_X = 116;
    /**
     * 116 + 28 = 144, which leaves the 28px between them for the arrow drawn at ARROW_X.
     */
    public static final int OUTPUT_X = ARROW_X + 28;          // 144

    /**
     * 144 + 18 + 4 = 166: the output cell plus a 4px right margin, matching the 4px left margin in
     * inputX.
     */
    public static final int WIDTH = OUTPUT_X + SLOT + 4;      // 166
    /** Slot row + a single rank-info footer line. */
    public static final int HEIGHT = 40;

    public static final int ROW_Y = 4;
    public static final int TEXT_Y = 27;
    public static final int TEXT_COLOR = 0xFF808080;

    /**
     * i = 0 gives 4 and i = 5 gives 94, so the sixth cell ends at 112, just before the arrow at
     * 116.
     */
    public static int inputX(int i) { return 4 + i * SLOT; }

    /** One ItemStack per resolved ingredient, plus the coin cost
     *  ({@link ModItems#GUILD_COIN}) when there is one. */
    public static List<ItemStack> inputs(SmithyRecipe recipe) {
        List<ItemStack> out = new ArrayList<>();
        for (SmithyRecipe.Ingredient ing : recipe.ingredients()) {
            // Ids missing from the item registry are dropped, so the list can be shorter than
            // ingredients(), or empty.
            Item item = BuiltInRegistries.ITEM.getOptional(ing.item()).orElse(null);
            if (item != null) out.add(new ItemStack(item, ing.count()));
        }
        // Show coins as a final input slot so players see what the recipe costs.
        if (recipe.coins() > 0) {
            out.add(new ItemStack(ModItems.GUILD_COIN.get(),
                    recipe.coins()));
        }
        return out;
    }

    public static ItemStack output(SmithyRecipe recipe) {
        return recipe.resultStack();
    }

    /** Footer line on the recipe card showing the required rank. */
    public static Component rankLine(SmithyRecipe recipe) {
        return Component.translatable("compat.wildhunt.smithy.rank",
                recipe.rankRequired());
    }

    public static Component title() {
        return Component.translatable("compat.wildhunt.smithy");
    }

    /** Icon for the EMI and JEI category: the smithy spawn egg. */
    public static ItemStack icon() {
        return new ItemStack(ModItems.SMITHY_SPAWN_EGG.get());
    }
}
