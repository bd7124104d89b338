// Stand-in for EMI: what a slot accepts: one or more stacks.
package dev.emi.emi.api.stack;

public interface EmiIngredient {
}
