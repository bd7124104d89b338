// Stand-in for EMI: EmiPlugin.
package dev.emi.emi.api;

public interface EmiPlugin {
}
