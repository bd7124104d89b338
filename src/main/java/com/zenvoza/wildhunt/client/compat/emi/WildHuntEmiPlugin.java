package com.zenvoza.wildhunt.client.compat.emi;

import com.zenvoza.wildhunt.client.ClientSmithyRecipes;
import com.zenvoza.wildhunt.client.compat.SmithyRecipeLayout;
import com.zenvoza.wildhunt.registry.ModItems;
import com.zenvoza.wildhunt.smithy.SmithyRecipe;

import dev.emi.emi.api.EmiEntrypoint;
import dev.emi.emi.api.EmiPlugin;
import dev.emi.emi.api.EmiRegistry;
import dev.emi.emi.api.recipe.EmiRecipeCategory;
import dev.emi.emi.api.stack.EmiStack;

import net.minecraft.resources.ResourceLocation;

/**
 * EMI bridge. Registers the smithy category, its workstations and every
 * recipe from {@link ClientSmithyRecipes}.
 *
 * <p>The {@link WildHuntEmiPlugin#SMITHY} category id is {@code wildhunt:smithy},
 * the same key the JEI {@code SmithyRecipeCategory} uses.
 */
@EmiEntrypoint
public class WildHuntEmiPlugin implements EmiPlugin {

    /**
     * Built once when the class loads. The id must stay equal to SmithyRecipeCategory.TYPE
     * ("wildhunt", "smithy").
     */
    public static final EmiRecipeCategory SMITHY = new EmiRecipeCategory(
            ResourceLocation.fromNamespaceAndPath("wildhunt", "smithy"),
            EmiStack.of(SmithyRecipeLayout.icon()));

    @Override
    public void register(EmiRegistry registry) {
        // The category is added first; the workstations and recipes below refer to it.
        registry.addCategory(SMITHY);
        // Workstations: the smithy spawn egg and the guild coin.
        registry.addWorkstation(SMITHY,
                EmiStack.of(ModItems.SMITHY_SPAWN_EGG.get()));
        // With the coin as a workstation, EMI lists this category among the coin's uses.
        registry.addWorkstation(SMITHY,
                EmiStack.of(ModItems.GUILD_COIN.get()));
        // Recipes are read from ClientSmithyRecipes at the moment EMI calls register.
        for (SmithyRecipe recipe : ClientSmithyRecipes.all()) {
            registry.addRecipe(new SmithyEmiRecipe(recipe));
        }
    }
}
