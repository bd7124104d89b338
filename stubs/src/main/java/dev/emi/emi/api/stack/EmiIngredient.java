// Stand-in for EMI: EmiIngredient.
package dev.emi.emi.api.stack;

public interface EmiIngredient {
}
