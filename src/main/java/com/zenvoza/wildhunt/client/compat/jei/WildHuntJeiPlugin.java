/*
 * Connects the smithy display to JEI. registerCategories builds SmithyRecipeCategory with JEI's
 * GUI helper, and registerRecipes and registerRecipeCatalysts then attach recipes and catalyst
 * items to that category through SmithyRecipeCategory.TYPE.
 */
package com.zenvoza.wildhunt.client.compat.jei;

import com.zenvoza.wildhunt.client.ClientSmithyRecipes;
import com.zenvoza.wildhunt.registry.ModItems;

import java.util.ArrayList;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;

import net.minecraft.resources.ResourceLocation;

/**
 * JEI bridge. Registers the smithy recipe category, fills it from
 * {@link ClientSmithyRecipes}, and adds the smithy spawn egg and
 * {@link ModItems#GUILD_COIN} as catalysts.
 */
@JeiPlugin
public class WildHuntJeiPlugin implements IModPlugin {

    /**
     * Plugin identity for JEI, separate from the category id wildhunt:smithy.
     */
    private static final ResourceLocation UID =
            ResourceLocation.fromNamespaceAndPath("wildhunt", "jei");

    @Override public ResourceLocation getPluginUid() { return UID; }

    @Override
    public void registerCategories(IRecipeCategoryRegistration registration) {
        registration.addRecipeCategories(
                new SmithyRecipeCategory(registration.getJeiHelpers().getGuiHelper()));
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        // JEI receives a new ArrayList holding the elements of ClientSmithyRecipes.all() as they
        // are at registration time.
        registration.addRecipes(SmithyRecipeCategory.TYPE,
                new ArrayList<>(ClientSmithyRecipes.all()));
    }

    @Override
    public void registerRecipeCatalysts(IRecipeCatalystRegistration registration) {
        // Adds the spawn egg and the guild coin as smithy catalysts, the same pair the EMI plugin
        // adds as workstations.
        registration.addRecipeCatalysts(SmithyRecipeCategory.TYPE,
                ModItems.SMITHY_SPAWN_EGG.get(),
                ModItems.GUILD_COIN.get());
    }
}
