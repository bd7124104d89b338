// Stand-in for EMI: a mod's EMI plugin; EMI calls register once with its registry.
package dev.emi.emi.api;

public interface EmiPlugin {
    void register(EmiRegistry registry);
}
