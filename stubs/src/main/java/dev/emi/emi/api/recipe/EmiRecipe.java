// Stand-in for EMI: EmiRecipe.
package dev.emi.emi.api.recipe;

public interface EmiRecipe {
}
