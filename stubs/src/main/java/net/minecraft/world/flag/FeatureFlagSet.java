// Stand-in for Minecraft 1.21.1: the enabled feature flags handed to creative tabs when they build their contents (the stand-in has no optional features, so the set is empty).
package net.minecraft.world.flag;

public final class FeatureFlagSet {
    private static final FeatureFlagSet EMPTY = new FeatureFlagSet();

    private FeatureFlagSet() {
    }

    public static FeatureFlagSet of() {
        return EMPTY;
    }
}
