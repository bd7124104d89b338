// Stand-in for EMI: EmiRecipeCategory.
package dev.emi.emi.api.recipe;

public class EmiRecipeCategory {
}
