// Stand-in for EMI: EmiRegistry.
package dev.emi.emi.api;

public interface EmiRegistry {
}
