// Stand-in for EMI: EmiStack.
package dev.emi.emi.api.stack;

public abstract class EmiStack implements EmiIngredient {
}
