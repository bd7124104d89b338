// Stand-in for EMI: runs a plugin's register and keeps the categories, workstations and recipes it added.
package dev.emi.emi.registry;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import dev.emi.emi.api.EmiPlugin;
import dev.emi.emi.api.EmiRegistry;
import dev.emi.emi.api.recipe.EmiRecipe;
import dev.emi.emi.api.recipe.EmiRecipeCategory;
import dev.emi.emi.api.stack.EmiIngredient;

public class EmiRegistryImpl implements EmiRegistry {
    private final List<EmiRecipeCategory> categories = new ArrayList<>();
    private final List<EmiRecipe> recipes = new ArrayList<>();
    private final Map<EmiRecipeCategory, List<EmiIngredient>> workstations = new LinkedHashMap<>();

    public void load(EmiPlugin plugin) {
        plugin.register(this);
    }

    @Override
    public void addCategory(EmiRecipeCategory category) {
        categories.add(category);
    }

    @Override
    public void addWorkstation(EmiRecipeCategory category, EmiIngredient workstation) {
        workstations.computeIfAbsent(category, c -> new ArrayList<>()).add(workstation);
    }

    public List<EmiIngredient> getWorkstations(EmiRecipeCategory category) {
        return workstations.getOrDefault(category, List.of());
    }

    @Override
    public void addRecipe(EmiRecipe recipe) {
        recipes.add(recipe);
    }

    public List<EmiRecipeCategory> getCategories() {
        return categories;
    }

    public List<EmiRecipe> getRecipes() {
        return recipes;
    }
}
